package net.renvonia.gdispatch.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A title-only tab of CommonTabLayout (no icons).
 */
public class TabEntityEx implements CustomTabEntity {
	private String title;

	public TabEntityEx(String title) {
		this.title = title;
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	@Override
	public int getTabSelectedIcon() {
		return 0;
	}

	@Override
	public int getTabUnselectedIcon() {
		return 0;
	}
}
