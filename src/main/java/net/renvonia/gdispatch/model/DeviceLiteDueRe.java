package net.renvonia.gdispatch.model;

/**
 * One due reminder of a vehicle (infos[] of the reminder reply).
 */
public class DeviceLiteDueRe {
	private Integer type;
	private String dateStr;
	private String vehiIdno;
	private String company;

	public Integer getType() {
		return type;
	}

	public String getDateStr() {
		return dateStr;
	}

	public String getVehiIdno() {
		return vehiIdno;
	}

	public String getCompany() {
		return company;
	}
}
