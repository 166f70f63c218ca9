package net.renvonia.gdispatch.model;

/**
 * Device network state sent as JSON: ip, netstatus (0 none, 1 Wi-Fi, 3 mobile), netstandard.
 */
public class DevNetInfo {
	private String ip;
	private int netstatus;
	private int netstandard;

	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public int getNetstatus() { return netstatus; }
	public void setNetstatus(int netstatus) { this.netstatus = netstatus; }
	public int getNetstandard() { return netstandard; }
	public void setNetstandard(int netstandard) { this.netstandard = netstandard; }
}
