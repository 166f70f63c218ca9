package net.renvonia.gdispatch.model;

/**
 * One due reminder of a vehicle (infos[] of the reminder reply).
 */
public class DeviceLiteDueRe {
	private Integer type;
	private String dateStr;
	private String vehiIdno;
	private String company;

	public Integer getType() { return type; }
	public void setType(Integer type) { this.type = type; }
	public String getDateStr() { return dateStr; }
	public void setDateStr(String dateStr) { this.dateStr = dateStr; }
	public String getVehiIdno() { return vehiIdno; }
	public void setVehiIdno(String vehiIdno) { this.vehiIdno = vehiIdno; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
}
