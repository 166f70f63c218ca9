package net.renvonia.gdispatch.cmsv6.model;

/**
 * A device found by the LAN device search: its id and the address of its web page.
 */
public class DeviceSearch {
	private String devIdno;
	private String ipAddr;
	private int webPort;
	private String webUrl;

	public String getDevIdno() { return devIdno; }
	public void setDevIdno(String devIdno) { this.devIdno = devIdno; }
	public String getIpAddr() { return ipAddr; }
	public void setIpAddr(String ipAddr) { this.ipAddr = ipAddr; }
	public int getWebPort() { return webPort; }
	public void setWebPort(int webPort) { this.webPort = webPort; }
	public String getWebUrl() { return webUrl; }
	public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
}
