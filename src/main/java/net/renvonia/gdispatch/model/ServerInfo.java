package net.renvonia.gdispatch.model;

/**
 * Terminal server settings exchanged as JSON (devid, ipaddress, port).
 */
public class ServerInfo {
	private String devid;
	private String ipaddress;
	private int port;

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
