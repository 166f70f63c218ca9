/*
 * Models one node of a display tree with a fixed parent link, a lazily created child list, an
 * expanded flag that chooses between two icons, and online and total counts. Depth is worked out
 * on demand by walking up the parent chain. The parent is set only in the constructor, and
 * addChildNode just appends. A caller building a tree therefore passes the parent into the child's
 * constructor and also adds the child to that parent.
 */
package net.renvonia.gdispatch.cmsv6.model;

import java.util.ArrayList;
import java.util.List;

public class ListNodeEx {
	private String letter;

	private String name;
	private String pinYinFirst;//首字母大写
	private ListNodeEx parent = null;

	/**
	 * Stays null until the first addChildNode, so getChildren returns null for a node that was
	 * never given children.
	 */
	private List<ListNodeEx> children = null;

	private String oid = null;

	private String value = null;

	private boolean isLeaf = false;

	/**
	 * Starts expanded, so getExpandOrFoldIcon returns the expanding icon until setExpanded(false)
	 * is called.
	 */
	private boolean isExpanded = true;

	private int icon = -1;//非文件夹的图标
	private int iconForExpandedOrFolded = -1;//非叶子结点的图标
	private int iconForExpanding = -1;//展开图标
	private int iconForFolding = -1;//缩回图标

	private boolean tableItemOrNot = false;
	private int onlineNum = 0;
	private int allNum = 0;
	public ListNodeEx(ListNodeEx parent, String descn, String oid,
                      boolean isLeaf, int icon, int iconForExpanding,
                      int iconForFolding
    ) {
		this.parent = parent;
		this.oid = oid;
		// A null description is stored as an empty string, so right after construction getName and
		// getDescription never return null.
		name = ((descn == null) ? "" : descn);
		this.isLeaf = isLeaf;
		this.icon = icon;
		this.iconForExpanding = iconForExpanding;
		this.iconForFolding = iconForFolding;
	}

	public int getOnlineNum() {
		return onlineNum;
	}

	public void setOnlineNum(int onlineNum) {
		this.onlineNum = onlineNum;
	}

	public int getAllNum() {
		return allNum;
	}

	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}
	public String getPinYinFirst(){
		return pinYinFirst;
	}
	public void setPinYinFirst(String pinYinFirst){this.pinYinFirst = pinYinFirst;}

	public void setTableItemOrNot(boolean isTableItem) {
		this.tableItemOrNot = isTableItem;
	}

	public boolean getTableItemOrNot() {
		return this.tableItemOrNot;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public String getDescription() {
		return name;
	}

	public String getOid() {
		return oid;
	}

	public boolean isLeafOrNot() {
		return isLeaf;
	}

	public int getLevel() {
		// Recurses through the parents: a root is 0, its child is 1 and a grandchild is 2.
		return ((parent == null) ? 0 : (parent.getLevel() + 1));
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean getExpanded() {
		return isExpanded;
	}

	public void addChildNode(ListNodeEx node) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(node);
	}

	public void clearChildren() {
		// Empties the list but keeps it, so afterwards getChildren returns an empty list rather
		// than null.
		if (children != null) {
			children.clear();
		}
	}

	public boolean isRoot() {
		return parent == null;
	}

	public void setExpandIcon(int iconForExpanding) {
		this.iconForExpanding = iconForExpanding;
	}

	public void setFoldIcon(int iconForFolding) {
		this.iconForFolding = iconForFolding;
	}

	public int getExpandOrFoldIcon() {
		return isExpanded ? iconForExpanding : iconForFolding;
	}

	public List<ListNodeEx> getChildren() {
		return children;
	}
}
