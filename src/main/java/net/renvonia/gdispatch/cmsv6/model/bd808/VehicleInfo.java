package net.renvonia.gdispatch.cmsv6.model.bd808;

import java.util.ArrayList;
import java.util.List;

/**
 * One vehicle (or person: devType 4 or 5) with its devices. Its status is the status of its first
 * device that has one; it is online when any device is.
 */
public class VehicleInfo {
	private Integer id;
	private String vehiIDNO; // 车牌号
	private String vehiName;
	private String pname; // 人员名称
	private String vehiType;
	private Integer devType;
	private Integer companyId; // 所属车队
	private Integer icon;
	private Integer chnCount;
	private String chnName; // 通道名称，逗号分隔
	private Integer tempCount;
	private String tempName; // 温度名称，逗号分隔
	private Integer terminalId;
	private String phone;
	private Integer statusVel = 0; // >0 车辆状态异常
	private Integer pttType = 1;
	private boolean devAdt; // 服务已到期
	private String address;
	private String videoLanIp = "";
	private Integer videoLanPort = 0;
	private List<StandardDeviceInfo> lstDevice = new ArrayList<StandardDeviceInfo>();

	public void addDeviceInfo(StandardDeviceInfo device) {
		lstDevice.add(device);
	}

	public boolean hasDevice(String devIdno) {
		return findDevice(devIdno) != null;
	}

	public StandardDeviceInfo findDevice(String devIdno) {
		for (StandardDeviceInfo device : lstDevice) {
			if (device.getDevIDNO() != null && device.getDevIDNO().equals(devIdno)) {
				return device;
			}
		}
		return null;
	}

	/** Device ids joined with ",". */
	public String getDevIdnos() {
		StringBuilder sb = new StringBuilder();
		for (StandardDeviceInfo device : lstDevice) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(device.getDevIDNO());
		}
		return sb.toString();
	}

	/** The first device with the video module, else the first device. */
	public String getVideoDevIdno() {
		for (StandardDeviceInfo device : lstDevice) {
			if (device.hasModule(StandardDeviceInfo.MODULE_VIDEO)) {
				return device.getDevIDNO();
			}
		}
		return lstDevice.isEmpty() ? null : lstDevice.get(0).getDevIDNO();
	}

	public boolean isVideoDev() {
		return hasModule(StandardDeviceInfo.MODULE_VIDEO);
	}

	public boolean hasOilSensor() {
		return hasModule(StandardDeviceInfo.MODULE_OIL);
	}

	private boolean hasModule(int bit) {
		for (StandardDeviceInfo device : lstDevice) {
			if (device.hasModule(bit)) {
				return true;
			}
		}
		return false;
	}

	public DeviceStatusInfo getStatus() {
		for (StandardDeviceInfo device : lstDevice) {
			if (device.getStatus() != null) {
				return device.getStatus();
			}
		}
		return null;
	}

	public boolean isOnline() {
		for (StandardDeviceInfo device : lstDevice) {
			DeviceStatusInfo status = device.getStatus();
			if (status != null && status.getOnline() != null && status.getOnline() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isGpsValid() {
		DeviceStatusInfo status = getStatus();
		return status != null && status.isGpsValid();
	}

	public boolean isPerson() {
		return devType != null && (devType == 4 || devType == 5);
	}

	/** Factory type reported in the vehicle's status; null when none (0, as the compact status is copied). */
	public Integer getFactoryDevType() {
		DeviceStatusInfo status = getStatus();
		Integer type = status == null ? null : status.getFactoryType();
		return type == null || type == 0 ? null : type;
	}

	/** Case-insensitive search in the shown name (person name for persons), plate and device ids. */
	public boolean matchKey(String filter, boolean isPerson) {
		String key = filter.toLowerCase();
		String name = isPerson ? pname : vehiName;
		return (name != null && name.toLowerCase().contains(key))
				|| (vehiIDNO != null && vehiIDNO.toLowerCase().contains(key))
				|| getDevIdnos().toLowerCase().contains(key);
	}

	public String getChannelName(int chn) {
		return getName(chnName, chn, "CH ");
	}

	public String getChannelName(String devIdno, int chn) {
		return getChannelName(chn);
	}

	public String getTemperatureName(int index) {
		return getName(tempName, index, "T");
	}

	private static String getName(String names, int index, String prefix) {
		if (names != null) {
			String[] arNames = names.split(",");
			if (index >= 0 && index < arNames.length && !arNames[index].isEmpty()) {
				return arNames[index];
			}
		}
		return prefix + (index + 1);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getVehiIDNO() {
		return vehiIDNO;
	}

	public void setVehiIDNO(String vehiIDNO) {
		this.vehiIDNO = vehiIDNO;
	}

	public String getVehiName() {
		return vehiName;
	}

	public void setVehiName(String vehiName) {
		this.vehiName = vehiName;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setVehiType(String vehiType) {
		this.vehiType = vehiType;
	}

	public Integer getDevType() {
		return devType;
	}

	public void setDevType(Integer devType) {
		this.devType = devType;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getIcon() {
		return icon;
	}

	public void setIcon(Integer icon) {
		this.icon = icon;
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

	public void setChnName(String chnName) {
		this.chnName = chnName;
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

	public Integer getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(Integer terminalId) {
		this.terminalId = terminalId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getStatusVel() {
		return statusVel;
	}

	public void setStatusVel(Integer statusVel) {
		this.statusVel = statusVel;
	}

	public Integer getPttType() {
		return pttType;
	}

	public void setPttType(Integer pttType) {
		this.pttType = pttType;
	}

	public boolean getDevAdt() {
		return devAdt;
	}

	public void setDevAdt(boolean devAdt) {
		this.devAdt = devAdt;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getVideoLanIp() {
		return videoLanIp;
	}

	public Integer getVideoLanPort() {
		return videoLanPort;
	}
}
