package net.renvonia.gdispatch.bean;

/**
 * A resolved position ("lat,lng") and its address, waiting to be saved to vehi_gps_log.
 */
public class DevGpsParseInfoBean {
	private String position;
	private String address;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
