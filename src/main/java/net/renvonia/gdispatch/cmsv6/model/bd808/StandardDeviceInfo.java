package net.renvonia.gdispatch.cmsv6.model.bd808;

/**
 * One device of a vehicle: id, module bits (bit 0 video, bit 4 oil sensor) and its status.
 */
public class StandardDeviceInfo {
	public static final int MODULE_VIDEO = 0x01;
	public static final int MODULE_OIL = 0x10;
	private String devIDNO;
	private Integer module;
	private DeviceStatusInfo status;
	private Integer tempCount;
	private String tempName;

	public boolean hasModule(int bit) {
		return module != null && (module & bit) != 0;
	}

	public String getDevIDNO() {
		return devIDNO;
	}

	public void setDevIDNO(String devIDNO) {
		this.devIDNO = devIDNO;
	}

	public Integer getModule() {
		return module;
	}

	public void setModule(Integer module) {
		this.module = module;
	}

	public DeviceStatusInfo getStatus() {
		return status;
	}

	public void setStatus(DeviceStatusInfo status) {
		this.status = status;
	}

	public Integer getTempCount() {
		return tempCount;
	}

	public void setTempCount(Integer tempCount) {
		this.tempCount = tempCount;
	}

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}
}
