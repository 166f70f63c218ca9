/*
 * Holds one vehicle alarm record as short-named fields with getters and setters and no logic of
 * its own. Every numeric field except t is an Integer, so an unset one stays null. t is a
 * primitive long and reads 0 when unset.
 */
package net.renvonia.gdispatch.cmsv6.model;

public class VehicleAlarmDetail {
	
	private String a;
	private Integer arm;
	private String d;
	private String dv;
	private String g;
	
	
	
	public String getA() {
		return a;
	}
	public Integer getArm() {
		return arm;
	}
	public String getD() {
		return d;
	}
	public String getDv() {
		return dv;
	}
	public String getG() {
		return g;
	}
	public String getGu() {
		return gu;
	}
	public Integer getH() {
		return h;
	}
	
	public Integer getHasHp() {
		return hasHp;
	}
	public Integer getHasTTs() {
		return hasTTs;
	}
	public Integer getS() {
		return s;
	}
	public long getT() {
		return t;
	}
	public Integer getUnit() {
		return unit;
	}
	public String getV() {
		return v;
	}
	public void setA(String a) {
		this.a = a;
	}
	public void setArm(Integer arm) {
		this.arm = arm;
	}
	public void setD(String d) {
		this.d = d;
	}
	public void setDv(String dv) {
		this.dv = dv;
	}
	public void setG(String g) {
		this.g = g;
	}
	public void setGu(String gu) {
		this.gu = gu;
	}
	public void setH(Integer h) {
		this.h = h;
	}
	public void setHasHp(Integer hasHp) {
		this.hasHp = hasHp;
	}
	public void setHasTTs(Integer hasTTs) {
		this.hasTTs = hasTTs;
	}
	public void setS(Integer s) {
		this.s = s;
	}
	public void setT(long t) {
		this.t = t;
	}
	public void setUnit(Integer unit) {
		this.unit = unit;
	}
	public void setV(String v) {
		this.v = v;
	}
	/**
	 * These fields back the accessors above; declaring them after the methods does not change
	 * behaviour.
	 */
	private String gu;
	private Integer h;
	private Integer hasHp;
	private Integer hasTTs;
	private Integer s;
	/**
	 * Only long field; because it is primitive, getT can never return null.
	 */
	private long t;
	private Integer unit;
	private String v;
	
	
	
}
