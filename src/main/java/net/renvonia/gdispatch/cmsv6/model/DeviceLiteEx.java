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

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public Integer getMd() { return md; }
	public void setMd(Integer md) { this.md = md; }
	public Integer getTc() { return tc; }
	public void setTc(Integer tc) { this.tc = tc; }
	public String getTn() { return tn; }
	public void setTn(String tn) { this.tn = tn; }
	public Integer getDId() { return dId; }
	public void setDId(Integer dId) { this.dId = dId; }
	public String getCn() { return cn; }
	public void setCn(String cn) { this.cn = cn; }
	public Integer getCc() { return cc; }
	public void setCc(Integer cc) { this.cc = cc; }
	public Integer getPtt() { return ptt; }
	public void setPtt(Integer ptt) { this.ptt = ptt; }
}
