package net.renvonia.gdispatch.model;

/**
 * Wi-Fi settings exchanged as JSON (ssid, pwd).
 */
public class WifiParam {
	private String ssid;
	private String pwd;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
