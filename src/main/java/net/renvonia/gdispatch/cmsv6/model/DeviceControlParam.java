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

	public Integer getTp() {
		return tp;
	}

	public Integer getP1() {
		return p1;
	}

	public Integer getP2() {
		return p2;
	}

	public Integer getP3() {
		return p3;
	}
}
