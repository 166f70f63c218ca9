package net.renvonia.gdispatch.cmsv6.model;

/**
 * One vehicle of the 808 "Ex" reply (vehicles[], coopVehi[]), short JSON keys.
 */
public class VehicleLiteEx {
	private String nm; // 车牌号
	private Integer pid; // 公司/车队id
	private Integer ic; // 图标
	private String vtp; // 车辆类型
	private String phone;
	private String abbr; // 人员名称
	private String adt; // 服务到期时间(毫秒)
	private Integer st; // 车辆状态

	public String getNm() {
		return nm;
	}

	public Integer getPid() {
		return pid;
	}

	public Integer getIc() {
		return ic;
	}

	public String getVtp() {
		return vtp;
	}

	public String getPhone() {
		return phone;
	}

	public String getAbbr() {
		return abbr;
	}

	public String getAdt() {
		return adt;
	}

	public Integer getSt() {
		return st;
	}
}
