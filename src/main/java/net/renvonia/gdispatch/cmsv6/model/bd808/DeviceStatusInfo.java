package net.renvonia.gdispatch.cmsv6.model.bd808;

import net.renvonia.gdispatch.cmsv6.model.DeviceStatus;

/**
 * Full (long-key) status of one device; online, status1 and tempSensor1..4 come from DeviceStatus.
 * Jing/WeiDu are degrees x 1e6.
 */
public class DeviceStatusInfo extends DeviceStatus {
	private String devIdno;
	private Integer status2;
	private Integer status3;
	private Integer status4;
	private Integer speed;
	private Integer huangXiang; // 方向
	private Integer jingDu; // 经度
	private Integer weiDu; // 纬度
	private String mapJingDu; // 地图经度
	private String mapWeiDu; // 地图纬度
	private Integer parkTime; // 停车时长(秒)
	private Integer liCheng; // 里程
	private Integer youLiang; // 油量
	private Integer loginType;
	private Integer protocol;
	private Integer factoryType;
	private Integer netType;
	private String gpsTime;
	private String addressPos; // "纬度,经度"，地址缓存键

	/** GPS time as "yyyy-MM-dd HH:mm:ss": a longer value (milliseconds) is cut to 19 characters. */
	public void formatGpsTime() {
		if (gpsTime != null && gpsTime.length() > 19) {
			gpsTime = gpsTime.substring(0, 19);
		}
	}

	public boolean isGpsValid() {
		return status1 != null && (status1 & 0x01) == 1;
	}

	/** A device on the 808 protocol (protocol 1) reports GPS only: no disk or network state. */
	public boolean isGpsDevice() {
		return protocol != null && protocol == 1;
	}

	public String getDevIdno() {
		return devIdno;
	}

	public void setDevIdno(String devIdno) {
		this.devIdno = devIdno;
	}

	public Integer getStatus2() {
		return status2;
	}

	public void setStatus2(Integer status2) {
		this.status2 = status2;
	}

	public Integer getStatus3() {
		return status3;
	}

	public void setStatus3(Integer status3) {
		this.status3 = status3;
	}

	public Integer getStatus4() {
		return status4;
	}

	public void setStatus4(Integer status4) {
		this.status4 = status4;
	}

	public Integer getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}

	public Integer getHuangXiang() {
		return huangXiang;
	}

	public void setHuangXiang(Integer huangXiang) {
		this.huangXiang = huangXiang;
	}

	public Integer getJingDu() {
		return jingDu;
	}

	public void setJingDu(Integer jingDu) {
		this.jingDu = jingDu;
	}

	public Integer getWeiDu() {
		return weiDu;
	}

	public void setWeiDu(Integer weiDu) {
		this.weiDu = weiDu;
	}

	public String getMapJingDu() {
		return mapJingDu;
	}

	public void setMapJingDu(String mapJingDu) {
		this.mapJingDu = mapJingDu;
	}

	public String getMapWeiDu() {
		return mapWeiDu;
	}

	public void setMapWeiDu(String mapWeiDu) {
		this.mapWeiDu = mapWeiDu;
	}

	public Integer getParkTime() {
		return parkTime;
	}

	public void setParkTime(Integer parkTime) {
		this.parkTime = parkTime;
	}

	public Integer getLiCheng() {
		return liCheng;
	}

	public void setLiCheng(Integer liCheng) {
		this.liCheng = liCheng;
	}

	public Integer getYouLiang() {
		return youLiang;
	}

	public void setYouLiang(Integer youLiang) {
		this.youLiang = youLiang;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}

	public Integer getFactoryType() {
		return factoryType;
	}

	public void setFactoryType(Integer factoryType) {
		this.factoryType = factoryType;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getAddressPos() {
		return addressPos;
	}

	public void setAddressPos(String addressPos) {
		this.addressPos = addressPos;
	}
}
