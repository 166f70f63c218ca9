package net.renvonia.gdispatch.cmsv6.model;

/**
 * Account of a cmsv6 vehicle (vehicles[].userAccount).
 */
public class UserAccountEx {
	private String name;
	private String account;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
