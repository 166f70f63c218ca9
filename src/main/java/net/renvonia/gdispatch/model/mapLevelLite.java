package net.renvonia.gdispatch.model;

/**
 * One entry of the map-level list: its name and whether it is selected.
 */
public class mapLevelLite {
	private String name;
	private boolean select;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
