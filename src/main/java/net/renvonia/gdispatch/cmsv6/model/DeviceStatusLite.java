package net.renvonia.gdispatch.cmsv6.model;

import net.renvonia.gdispatch.model.DeviceGpsLite;

/**
 * Short-key device status of the 808 server (dl[].st, status[], track infos[]); id, ol, lat, lng,
 * mlat, mlng and gt come from DeviceGpsLite. SplashActivity.copyStatusLite turns it into a
 * DeviceStatusInfo.
 */
public class DeviceStatusLite extends DeviceGpsLite {
	private static final long serialVersionUID = 1L;
	private Integer s1, s2, s3, s4; // 状态位
	private Integer t1, t2, t3, t4; // 温度
	private Integer sp; // 速度
	private Integer hx; // 方向
	private Integer pk; // 停车时长
	private Integer lc; // 里程
	private Integer pt; // 协议
	private Integer ft; // 厂家类型
	private Integer yl; // 油量
	private Integer lt; // 登录类型

	public Integer getS1() {
		return s1;
	}

	public Integer getS2() {
		return s2;
	}

	public Integer getS3() {
		return s3;
	}

	public Integer getS4() {
		return s4;
	}

	public Integer getT1() {
		return t1;
	}

	public Integer getT2() {
		return t2;
	}

	public Integer getT3() {
		return t3;
	}

	public Integer getT4() {
		return t4;
	}

	public Integer getSp() {
		return sp;
	}

	public Integer getHx() {
		return hx;
	}

	public Integer getPk() {
		return pk;
	}

	public Integer getLc() {
		return lc;
	}

	public Integer getPt() {
		return pt;
	}

	public Integer getFt() {
		return ft;
	}

	public Integer getYl() {
		return yl;
	}

	public Integer getLt() {
		return lt;
	}
}
