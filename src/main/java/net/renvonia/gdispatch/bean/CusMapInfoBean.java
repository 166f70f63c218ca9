/*
 * Plain data record for one user-defined map area, holding name, colour, type codes, owner,
 * company and id values, the strings jingdu and weidu, and a radius. It has no behaviour of its
 * own. BDCusMapInfoBean pairs it with the overlays drawn for it.
 */
package net.renvonia.gdispatch.bean;

public class CusMapInfoBean {
	/**
	 * Starts false, so a new record is unselected until setSelect(true) is called.
	 */
	boolean isSelect = false;
	int areaType;
	/**
	 * Kept as a String, so any numeric use needs the caller to parse it.
	 */
	String jingdu;
	int mapType;
	String name;
	/**
	 * Defaults to 0 rather than being unset, so a record with no assigned radius reports 0.
	 */
	int radius = 0;
	int share;
	int userId;
	String color;
	String weidu;
	int companyId;
	int ggType;
	int id;
	
	public int getAreaType() {
		return areaType;
	}
	public String getColor() {
		return color;
	}
	public int getCompanyId() {
		return companyId;
	}
	public int getGgType() {
		return ggType;
	}
	public int getId() {
		return id;
	}
	public String getJingdu() {
		return jingdu;
	}
	public int getMapType() {
		return mapType;
	}
	public String getName() {
		return name;
	}
	public int getRadius() {
		return radius;
	}
	public int getShare() {
		return share;
	}
	public int getUserId() {
		return userId;
	}
	public String getWeidu() {
		return weidu;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setAreaType(int areaType) {
		this.areaType = areaType;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public void setGgType(int ggType) {
		this.ggType = ggType;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setJingdu(String jingdu) {
		this.jingdu = jingdu;
	}
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public void setShare(int share) {
		this.share = share;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}
	
	
}
