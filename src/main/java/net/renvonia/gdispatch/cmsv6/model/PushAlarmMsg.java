/*
 * Holds one pushed alarm as plain fields with getters and setters: vehicle and device ids, the
 * alarm time as text, a numeric type with its display string and description, and four numeric
 * parameters. It also keeps handling and read state, location text and an image file name. No
 * method computes or validates anything, so each value is exactly what a caller set.
 */
package net.renvonia.gdispatch.cmsv6.model;

/**
 * alarm msg body
 */
public class PushAlarmMsg {

	

	/**
	 * These boxed and text fields start null, so readers must check for null before unboxing the
	 * Integer ones.
	 */
	private String vehiIDNO;
	private String time;
	private String alarmGuid;
	private Integer alarmType;
	private String alarmTypeStr;
	private String alarmDesc;
	/**
	 * The four generic parameters are kept as received, and nothing in this class interprets them.
	 */
	private Integer p1;
	private Integer p2;
	private Integer p3;
	private Integer p4;
	private Integer handelStatus;
	/**
	 * This Integer read marker is kept separately from the boolean isRead below, and setting one
	 * never updates the other.
	 */
	private Integer nIsRead;
	private String armAddress;

	public String getAlarmImgFile() {
		return alarmImgFile;
	}

	public void setAlarmImgFile(String alarmImgFile) {
		this.alarmImgFile = alarmImgFile;
	}

	/**
	 * Holds the image file name as text only; no file is opened here.
	 */
	private String alarmImgFile;
	
	public String getArmAddress() {
		return armAddress;
	}

	public void setArmAddress(String armAddress) {
		this.armAddress = armAddress;
	}

	public Integer getnIsRead() {
		return nIsRead;
	}

	public void setnIsRead(Integer nIsRead) {
		this.nIsRead = nIsRead;
	}
	/**
	 * Unlike the other Integer fields, alarmSafeType and armInfo start at 0, so their getters
	 * return 0 rather than null before any setter call.
	 */
	private Integer alarmSafeType=0;

	private Integer armInfo=0;
	
	public Integer getAlarmSafeType() {
		return alarmSafeType;
	}

	public void setAlarmSafeType(Integer alarmSafeType) {
		this.alarmSafeType = alarmSafeType;
	}

	public Integer getArmInfo() {
		return armInfo;
	}

	public void setArmInfo(Integer armInfo) {
		this.armInfo = armInfo;
	}

	private String driverName;
	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public Integer getSpecialType() {
		return specialType;
	}

	public void setSpecialType(Integer specialType) {
		this.specialType = specialType;
	}

	private Integer specialType;

	/**
	 * Under JavaBeans naming this accessor pair exposes a property called read, which is separate
	 * from the nIsRead property of getnIsRead.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean read) {
		isRead = read;
	}

	/**
	 * Primitive flag that stays false until setRead(true) is called.
	 */
	private boolean isRead;//是否已读

	private String devId;//设备id

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getArmPostion() {
		return armPostion;
	}

	public void setArmPostion(String armPostion) {
		this.armPostion = armPostion;
	}

	private String armPostion;

	public Integer getHandelStatus() {
		return handelStatus;
	}

	public void setHandelStatus(Integer handelStatus) {
		this.handelStatus = handelStatus;
	}

	public String getVehiIDNO() {
		return vehiIDNO;
	}
	public void setVehiIDNO(String vehiIDNO) {
		this.vehiIDNO = vehiIDNO;
	}
	public String getAlarmStatus() {
		return alarmStatus;
	}
	public void setAlarmStatus(String alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public Integer getListType() {
		return listType;
	}
	public void setListType(Integer listType) {
		this.listType = listType;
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
	public String getAlarmDesc() {
		return alarmDesc;
	}
	public void setAlarmDesc(String alarmDesc) {
		this.alarmDesc = alarmDesc;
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
		this.alarmTypeStr = alarmTypeStr;
	}

	/**
	 * Declared last but usable throughout the class; both fields start null.
	 */
	private String alarmStatus;
	private Integer listType;

}
