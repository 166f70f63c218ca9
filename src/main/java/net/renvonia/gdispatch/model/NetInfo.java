package net.renvonia.gdispatch.model;

/**
 * Network state exchanged as JSON: net 0 none, 1 Wi-Fi, 3 mobile; ssid of the Wi-Fi.
 */
public class NetInfo {
	private Integer net;
	private String ssid;

	public Integer getNet() {
		return net;
	}

	public void setNet(Integer net) {
		this.net = net;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
