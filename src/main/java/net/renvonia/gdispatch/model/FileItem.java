package net.renvonia.gdispatch.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the file grid: up to a few (file, time) cells.
 */
public class FileItem {
	private List<String> mListImg = new ArrayList<String>();
	private List<String> mListTime = new ArrayList<String>();

	public void addItem(String file, String time) {
		mListImg.add(file);
		mListTime.add(time);
	}

	/** File of cell index, or null past the last cell. */
	public String getImg(int index) {
		return index < mListImg.size() ? mListImg.get(index) : null;
	}

	public String getTime(int index) {
		return index < mListTime.size() ? mListTime.get(index) : null;
	}
}
