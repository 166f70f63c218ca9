package net.renvonia.gdispatch.model;

/**
 * Over-speed settings exchanged as JSON (speedover km/h, duration s).
 */
public class SpeedOverParam {
	private int speedover;
	private int duration;

	public int getSpeedover() {
		return speedover;
	}

	public void setSpeedover(int speedover) {
		this.speedover = speedover;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
