/*
 * Holds one alarm status record as plain fields with getters and setters: device and vehicle ids,
 * the alarm time, a type code with its text, position, description, guid, status, flag, an info
 * code, four numeric parameters and an image file name. Field names start with a capital letter
 * while the accessors use the usual get/set form. Nothing is computed or checked.
 */
package net.renvonia.gdispatch.cmsv6.model;

public class PushAlarmStatus {

	/**
	 * No field has an initializer, so each getter returns null until its setter is called.
	 */
	private String DevIDNO;
	private String VehiIDNO;
	private String ArmTime;
	private Integer ArmType;
	private String ArmTypeStr;
	private String ArmPos;
	
	public String getArmImgFile() {
		return ArmImgFile;
	}

	public void setArmImgFile(String armImgFile) {
		ArmImgFile = armImgFile;
	}

	private String ArmImgFile;
	
	public Integer getP1() {
		return p1;
	}

	public void setP1(Integer p1) {
		this.p1 = p1;
	}

	public Integer getP2() {
		return p2;
	}

	public void setP2(Integer p2) {
		this.p2 = p2;
	}

	public Integer getP3() {
		return p3;
	}

	public void setP3(Integer p3) {
		this.p3 = p3;
	}

	public Integer getP4() {
		return p4;
	}

	public void setP4(Integer p4) {
		this.p4 = p4;
	}

	/**
	 * Four generic parameters, stored and returned unchanged.
	 */
	private Integer p1;
	private Integer p2;
	private Integer p3;
	private Integer p4;
	
	public Integer getArmInfo() {
		return ArmInfo;
	}

	public void setArmInfo(Integer armInfo) {
		ArmInfo = armInfo;
	}

	private Integer ArmInfo;
	
	/**
	 * Its setter, setArmType, is declared near the end of the class.
	 */
	public Integer getArmType() {
		return ArmType;
	}

	private String ArmDesc;
	private String ArmGuid;
	private String ArmStatus;
	/**
	 * Integer flag kept alongside the textual ArmStatus, and the two are set independently.
	 */
	private Integer ArmFlag;

	public Integer getArmFlag() {
		return ArmFlag;
	}

	public void setArmFlag(Integer armFlag) {
		ArmFlag = armFlag;
	}

	public String getArmDesc() {
		return ArmDesc;
	}

	public void setArmDesc(String armDesc) {
		ArmDesc = armDesc;
	}

	public String getArmGuid() {
		return ArmGuid;
	}

	public void setArmGuid(String armGuid) {
		ArmGuid = armGuid;
	}

	public String getArmStatus() {
		return ArmStatus;
	}

	public void setArmStatus(String armStatus) {
		ArmStatus = armStatus;
	}

	public String getArmTime() {
		return ArmTime;
	}

	public void setArmTime(String armTime) {
		ArmTime = armTime;
	}

	public String getArmTypeStr() {
		return ArmTypeStr;
	}

	public void setArmTypeStr(String armTypeStr) {
		ArmTypeStr = armTypeStr;
	}

	public String getDevIDNO() {
		return DevIDNO;
	}

	public void setDevIDNO(String devIDNO) {
		DevIDNO = devIDNO;
	}

	public String getVehiIDNO() {
		return VehiIDNO;
	}

	public void setVehiIDNO(String vehiIDNO) {
		VehiIDNO = vehiIDNO;
	}

	public String getArmPos() {
		return ArmPos;
	}

	public void setArmPos(String armPos) {
		ArmPos = armPos;
	}

	public void setArmType(Integer armType) {
		ArmType = armType;
	}
	
}
