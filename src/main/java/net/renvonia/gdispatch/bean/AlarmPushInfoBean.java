/*
 * Holds one alarm push entry for display: its text, its type as both a number and a string,
 * whether it is being opened for the first time, and whether it is selected. Getters and setters
 * store values as given, with no validation; both flags start false.
 */
package net.renvonia.gdispatch.bean;

public class AlarmPushInfoBean {
	/**
	 * 是否第一次点开该条信息
	 */
	private boolean isFirst = false;
	/**
	 * 报警信息字符串
	 */
	private String alarmStr;
	/**
	 * 报警类型字符串
	 */
	private String alarmTypeStr;
	/**
	 * 报警类型
	 */
	private int alarmType;
	
	/**
	 * 报警信息是否被选择
	 */
	private boolean alarmCheck;

	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean first) {
		isFirst = first;
	}
	public String getAlarmStr() {
		return alarmStr;
	}
	public void setAlarmStr(String alarmStr) {
		this.alarmStr = alarmStr;
	}
	public String getAlarmTypeStr() {
		return alarmTypeStr;
	}
	public int getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
	public void setAlarmTypeStr(String alarmTypeStr) {
		this.alarmTypeStr = alarmTypeStr;
	}
	public boolean isAlarmCheck() {
		return alarmCheck;
	}
	public void setAlarmCheck(boolean alarmCheck) {
		this.alarmCheck = alarmCheck;
	}

}
