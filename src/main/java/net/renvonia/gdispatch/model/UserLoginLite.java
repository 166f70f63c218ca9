package net.renvonia.gdispatch.model;

/**
 * A saved login (account, password, server).
 */
public class UserLoginLite {
	private String account;
	private String password;
	private String serverip;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}
}
