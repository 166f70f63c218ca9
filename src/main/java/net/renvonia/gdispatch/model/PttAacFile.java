package net.renvonia.gdispatch.model;

import java.util.Date;

/**
 * A received PTT voice clip (AAC file) of a group member.
 */
public class PttAacFile {
	private int group;
	private int terminal;
	private Date time;
	private int totalMinSecond;
	private String file;

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setTerminal(int terminal) {
		this.terminal = terminal;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setTotalMinSecond(int totalMinSecond) {
		this.totalMinSecond = totalMinSecond;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
