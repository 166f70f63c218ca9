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

	public String getIdno() { return idno; }
	public void setIdno(String idno) { this.idno = idno; }
	public Integer getDevType() { return devType; }
	public void setDevType(Integer devType) { this.devType = devType; }
	public Integer getDevGroupId() { return devGroupId; }
	public void setDevGroupId(Integer devGroupId) { this.devGroupId = devGroupId; }
	public Integer getIcon() { return icon; }
	public void setIcon(Integer icon) { this.icon = icon; }
	public Integer getChnCount() { return chnCount; }
	public void setChnCount(Integer chnCount) { this.chnCount = chnCount; }
	public String getChnName() { return chnName; }
	public void setChnName(String chnName) { this.chnName = chnName; }
	public Integer getModule() { return module; }
	public void setModule(Integer module) { this.module = module; }
	public Integer getMapValid() { return mapValid; }
	public void setMapValid(Integer mapValid) { this.mapValid = mapValid; }
	public String getDriverName() { return driverName; }
	public void setDriverName(String driverName) { this.driverName = driverName; }
	public String getDriverTele() { return driverTele; }
	public void setDriverTele(String driverTele) { this.driverTele = driverTele; }
	public Integer getTempCount() { return tempCount; }
	public void setTempCount(Integer tempCount) { this.tempCount = tempCount; }
	public String getTempName() { return tempName; }
	public void setTempName(String tempName) { this.tempName = tempName; }
}
