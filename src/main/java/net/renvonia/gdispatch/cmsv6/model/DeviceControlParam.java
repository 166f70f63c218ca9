package net.renvonia.gdispatch.cmsv6.model;

/**
 * One custom control parameter (lstParm[]): tp type 1-3, p1 duration (s), p2 enabled, p3 prompt
 * duration.
 */
public class DeviceControlParam {
	private Integer tp;
	private Integer p1;
	private Integer p2;
	private Integer p3;

	public Integer getTp() { return tp; }
	public void setTp(Integer tp) { this.tp = tp; }
	public Integer getP1() { return p1; }
	public void setP1(Integer p1) { this.p1 = p1; }
	public Integer getP2() { return p2; }
	public void setP2(Integer p2) { this.p2 = p2; }
	public Integer getP3() { return p3; }
	public void setP3(Integer p3) { this.p3 = p3; }
}
