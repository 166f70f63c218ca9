package net.renvonia.gdispatch.model;

/**
 * Encoding parameters of one camera stream (resolution index, quality level, frame rate, kbps).
 */
public class VideoParam {
	public int width;
	public int height;
	public int framerate;
	public int bitrate;
	public int resolution;
	public int quality;
}
