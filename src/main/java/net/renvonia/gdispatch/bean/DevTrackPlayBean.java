/*
 * Carries one point of track playback: GPS time, speed, mileage and oil as display strings, two
 * numeric oil values, and a flag set through setDBOil. It is a passive holder that does no checks.
 */
package net.renvonia.gdispatch.bean;

public class DevTrackPlayBean {

	private boolean isDBOil;
	/**
	 * The setters assign these capitalised fields without this., because the parameter names
	 * differ in case.
	 */
	private String StrMile;
	private String StrMileTotal;
	private String StrOil;
	private String strSpeed;
	private String gpsTime;
	/**
	 * Both oil values default to 0.0 when never set, so a missing reading looks like zero.
	 */
	private double oil;
	private double oil2;
	public String getGpsTime() {
		return gpsTime;
	}
	public double getOil() {
		return oil;
	}
	public double getOil2() {
		return oil2;
	}
	public String getStrMile() {
		return StrMile;
	}
	public String getStrMileTotal() {
		return StrMileTotal;
	}
	public String getStrOil() {
		return StrOil;
	}
	public String getStrSpeed() {
		return strSpeed;
	}
	public boolean isDBOil() {
		return isDBOil;
	}
	public void setDBOil(boolean isDBOil) {
		this.isDBOil = isDBOil;
	}
	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}
	public void setOil(double oil) {
		this.oil = oil;
	}
	public void setOil2(double oil2) {
		this.oil2 = oil2;
	}
	public void setStrMile(String strMile) {
		StrMile = strMile;
	}
	public void setStrMileTotal(String strMileTotal) {
		StrMileTotal = strMileTotal;
	}
	public void setStrOil(String strOil) {
		StrOil = strOil;
	}
	public void setStrSpeed(String strSpeed) {
		this.strSpeed = strSpeed;
	}
	
	
}
