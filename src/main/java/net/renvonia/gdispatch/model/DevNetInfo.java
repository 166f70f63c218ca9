package net.renvonia.gdispatch.model;

/**
 * Device network state sent as JSON: ip, netstatus (0 none, 1 Wi-Fi, 3 mobile), netstandard.
 */
public class DevNetInfo {
	private String ip;
	private int netstatus;
	private int netstandard;

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setNetstatus(int netstatus) {
		this.netstatus = netstatus;
	}

	public void setNetstandard(int netstandard) {
		this.netstandard = netstandard;
	}
}
