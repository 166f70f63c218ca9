package net.renvonia.gdispatch.cmsv6.model;

import net.renvonia.gdispatch.R;

/**
 * One recording found by the file search. Filled from a ';'-separated search record, whose raw
 * bytes are kept for starting playback or download.
 */
public class SearchFile {
	private byte[] orginalFile;
	private int orginalLen;
	private String fileInfo;
	private String name;
	private int year;
	private int month;
	private int day;
	private int beginTime; // 当天秒数
	private int endTime;
	private String devIdno;
	private Integer chn;
	private int fileLength;
	private int fileType; // 0 常规 1 报警
	private int location;
	private int svrId;
	private Integer chnMask;
	private int alarmInfo;
	private int fileOffset;
	private boolean recording;
	private boolean stream;
	private boolean isPlaying;

	/** String resource of a file type: -1 all, 1 alarm, otherwise normal. */
	public static Integer sGetFileTypeRsID(int fileType) {
		if (fileType == -1) {
			return R.string.playback_file_all;
		} else if (fileType == 1) {
			return R.string.playback_file_alarm;
		}
		return R.string.playback_file_normal;
	}

	public void setOrginalFileInfo(byte[] buf, int len) {
		orginalFile = new byte[len];
		System.arraycopy(buf, 0, orginalFile, 0, len);
		orginalLen = len;
	}

	public byte[] getOrginalFile() {
		return orginalFile;
	}

	public int getOrginalLen() {
		return orginalLen;
	}

	/** "HH:mm:ss-HH:mm:ss" of the begin and end seconds. */
	public String getFileTime() {
		return formatSecond(beginTime) + "-" + formatSecond(endTime);
	}

	private static String formatSecond(int second) {
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	/** Number of channel slots the mask covers: its highest set bit + 1, at least 1. */
	public int getChnCountByMask() {
		int mask = chnMask == null ? 0 : chnMask.intValue();
		return Math.max(1, 32 - Integer.numberOfLeadingZeros(mask));
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public String getDevIdno() {
		return devIdno;
	}

	public void setDevIdno(String devIdno) {
		this.devIdno = devIdno;
	}

	public Integer getChn() {
		return chn;
	}

	public void setChn(Integer chn) {
		this.chn = chn;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setSvrId(int svrId) {
		this.svrId = svrId;
	}

	public Integer getChnMask() {
		return chnMask;
	}

	public void setChnMask(Integer chnMask) {
		this.chnMask = chnMask;
	}

	public void setAlarmInfo(int alarmInfo) {
		this.alarmInfo = alarmInfo;
	}

	public void setFileOffset(int fileOffset) {
		this.fileOffset = fileOffset;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isStream() {
		return stream;
	}

	public void setStream(boolean stream) {
		this.stream = stream;
	}

	public boolean getIsPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
