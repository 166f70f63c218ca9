package net.renvonia.gdispatch.bean;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.gdispatch.cmsv6.model.PushAlarmMsg;

/**
 * The alarms of one date.
 */
public class AlarminfoBean {
	private String alarmDate;
	private List<PushAlarmMsg> lstAlarmInfo = new ArrayList<PushAlarmMsg>();

	public String getAlarmDate() {
		return alarmDate;
	}

	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	public List<PushAlarmMsg> getLstAlarmInfo() {
		return lstAlarmInfo;
	}

	public void addAlarmInfo(PushAlarmMsg msg) {
		lstAlarmInfo.add(msg);
	}
}
