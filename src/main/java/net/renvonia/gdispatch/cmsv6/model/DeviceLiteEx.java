package net.renvonia.gdispatch.cmsv6.model;

/**
 * One device of an 808 vehicle (vehicles[].dl[]), short JSON keys.
 */
public class DeviceLiteEx {
	private String id; // 设备号
	private Integer md; // 模块
	private Integer tc; // 温度传感器数
	private String tn; // 温度名称
	private Integer dId; // 终端id
	private String cn; // 通道名称
	private Integer cc; // 通道数
	private Integer ptt;

	public String getId() {
		return id;
	}

	public Integer getMd() {
		return md;
	}

	public Integer getTc() {
		return tc;
	}

	public String getTn() {
		return tn;
	}

	public Integer getDId() {
		return dId;
	}

	public String getCn() {
		return cn;
	}

	public Integer getCc() {
		return cc;
	}

	public Integer getPtt() {
		return ptt;
	}
}
