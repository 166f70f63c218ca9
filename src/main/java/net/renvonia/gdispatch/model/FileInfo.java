package net.renvonia.gdispatch.model;

/**
 * A local snapshot or recording file found by a folder scan.
 */
public class FileInfo {
	public String file; // 全路径
	public String time; // 文件名(不含后缀)
	public long modifyTime;
	public int totalSecond;
	public String beginTime;
	public boolean isPlaying;
}
