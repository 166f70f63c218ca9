package net.renvonia.gdispatch.model;

/**
 * A received text-to-speech message and its time.
 */
public class TtsMessage {
	private String message;
	private String time;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
