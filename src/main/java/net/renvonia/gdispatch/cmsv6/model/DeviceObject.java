package net.renvonia.gdispatch.cmsv6.model;

/**
 * Device fields of the cmsv6 vehicle reply (vehicles[]); property names are the JSON keys.
 */
public class DeviceObject {
	protected String idno;
	protected Integer devType;
	protected Integer devGroupId;
	protected Integer icon;
	protected Integer chnCount;
	protected String chnName; // 通道名称，逗号分隔
	protected Integer module;
	protected Integer mapValid;
	protected String driverName;
	protected String driverTele;
	protected Integer tempCount;
	protected String tempName; // 温度名称，逗号分隔

	public String getIdno() {
		return idno;
	}

	public Integer getDevType() {
		return devType;
	}

	public Integer getDevGroupId() {
		return devGroupId;
	}

	public Integer getIcon() {
		return icon;
	}

	public Integer getChnCount() {
		return chnCount;
	}

	public void setChnCount(Integer chnCount) {
		this.chnCount = chnCount;
	}

	public String getChnName() {
		return chnName;
	}

	public Integer getModule() {
		return module;
	}

	public Integer getMapValid() {
		return mapValid;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverTele() {
		return driverTele;
	}

	public Integer getTempCount() {
		return tempCount;
	}

	public String getTempName() {
		return tempName;
	}
}
