/*
 * Holds the state of one vehicle's pushed alarms: identity and alarm fields, two coordinates,
 * several boolean flags, a running count and a list of PushAlarmMsg entries. Callers fill it
 * through setters, raise the count with addAlarmNum and append messages with addVehiAlarmInfo,
 * which creates the list on first use. alarmSafeType, armInfo and armNum start at 0, while
 * dirverId and alarmType start null.
 */
package net.renvonia.gdispatch.cmsv6.model;

import java.util.ArrayList;
import java.util.List;

public class PushAlarmVehicleInfo {
	
	private Integer dirverId;

	// GPS 信息
	private String address;
	private String armPostion;	// 报警位置
	private Integer alarmSafeType; // 告警安全类型
	private boolean bIsRead;
	private boolean bIsAlarmFile;
	private boolean bIsVehi;
	private boolean bIsReadAlarminfo;
	private boolean bIsAddress ;

	/**
	 * vehiIDNO, alarmGuid, alarmType, alarmTypeStr and time have package access, so code in the
	 * same package can change them without the setters.
	 */
	String vehiIDNO; //(String:'车牌号'),
	String alarmGuid;// :''报警唯一ID''
	Integer alarmType;//:(int:'报警类型'),
	String alarmTypeStr;//:报警类型中文名称
	private String alarmStatus;// 告警状态
	String time;//:(String:'报警时间'),
	private Integer armInfo = 0;//:(Byte:'报警确认标志'),
	private Integer armNum = 0;
	/**
	 * Both coordinates are primitive doubles, so they read 0.0 until set, never null.
	 */
	private double dJingDu;
	private double dWeiDu;
	private String alarmImgFile;
	
	private List<PushAlarmMsg> mListPushAlarmMsg;

	/**
	 * Sets two flags and alarmSafeType explicitly; the other boolean flags default to false, so a
	 * new object reports every flag false.
	 */
	public PushAlarmVehicleInfo() {
		bIsRead = false;
		bIsAddress = false;
		alarmSafeType = 0;
	}

	public String getAlarmImgFile() {
		return alarmImgFile;
	}

	public void setAlarmImgFile(String alarmImgFile) {
		this.alarmImgFile = alarmImgFile;
	}

	public List<PushAlarmMsg> getmListPushAlarmMsg() {
		return mListPushAlarmMsg;
	}

	public void setmListPushAlarmMsg(List<PushAlarmMsg> mListPushAlarmMsg) {
		this.mListPushAlarmMsg = mListPushAlarmMsg;
	}

	public boolean isbIsAddress() {
		return bIsAddress;
	}

	public void setbIsAddress(boolean bIsAddress) {
		this.bIsAddress = bIsAddress;
	}

	public String getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(String alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public Integer getDirverId() {
		return dirverId;
	}

	public void setDirverId(Integer dirverId) {
		this.dirverId = dirverId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArmPostion() {
		return armPostion;
	}

	public void setArmPostion(String armPostion) {
		this.armPostion = armPostion;
	}

	public Integer getAlarmSafeType() {
		return alarmSafeType;
	}

	public void setAlarmSafeType(Integer alarmSafeType) {
		this.alarmSafeType = alarmSafeType;
	}

	public boolean isbIsRead() {
		return bIsRead;
	}

	public void setbIsRead(boolean bIsRead) {
		this.bIsRead = bIsRead;
	}

	public boolean isbIsAlarmFile() {
		return bIsAlarmFile;
	}

	public void setbIsAlarmFile(boolean bIsAlarmFile) {
		this.bIsAlarmFile = bIsAlarmFile;
	}

	public boolean isbIsVehi() {
		return bIsVehi;
	}

	public void setbIsVehi(boolean bIsVehi) {
		this.bIsVehi = bIsVehi;
	}

	public boolean isbIsReadAlarminfo() {
		return bIsReadAlarminfo;
	}

	public void setbIsReadAlarminfo(boolean bIsReadAlarminfo) {
		this.bIsReadAlarminfo = bIsReadAlarminfo;
	}

	public String getVehiIDNO() {
		return vehiIDNO;
	}

	public void setVehiIDNO(String vehiIDNO) {
		this.vehiIDNO = vehiIDNO;
	}

	public String getAlarmGuid() {
		return alarmGuid;
	}

	public void setAlarmGuid(String alarmGuid) {
		this.alarmGuid = alarmGuid;
	}

	public Integer getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(Integer alarmType) {
		this.alarmType = alarmType;
	}

	public Integer getArmInfo() {
		return armInfo;
	}

	public void setArmInfo(Integer armInfo) {
		this.armInfo = armInfo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAlarmTypeStr() {
		return alarmTypeStr;
	}

	public void setAlarmTypeStr(String alarmTypeStr) {
		// String concatenation turns a null argument into the four-character text "null", so the
		// field is never null once the setter has run.
		if(alarmTypeStr == null){
			alarmTypeStr = "" + alarmTypeStr;
		}
		this.alarmTypeStr = alarmTypeStr;
	}

	/**
	 * There is no setter for armNum, so this is the only way the count changes; three calls on a
	 * new object make getAlarmNum return 3.
	 */
	public void addAlarmNum()
	{
		this.armNum ++ ;
	}
	public double getdJingDu() {
		return dJingDu;
	}

	public void setdJingDu(double dJingDu) {
		this.dJingDu = dJingDu;
	}

	public double getdWeiDu() {
		return dWeiDu;
	}

	public void setdWeiDu(double dWeiDu) {
		this.dWeiDu = dWeiDu;
	}

	public Integer getAlarmNum() {
		return armNum;
	}

	/**
	 * The list is made on the first append, so getmListPushAlarmMsg returns null until then unless
	 * a list was set; after a set, appends go into that same list object.
	 */
	public void addVehiAlarmInfo(PushAlarmMsg info)
	{
		if( mListPushAlarmMsg == null) {
			mListPushAlarmMsg =  new  ArrayList<PushAlarmMsg>();
		}
		mListPushAlarmMsg.add(info);
	}


}
