/*
 * Models one node of a display tree with a fixed parent link, a lazily created child list, an
 * expanded flag that chooses between two icons, and a member group id. Depth is derived by walking
 * the parent chain. The parent is set only in the constructor and addChildNode only appends. A
 * caller therefore builds the tree by passing the parent into the child's constructor and then
 * adding the child to that parent.
 */
package net.renvonia.gdispatch.cmsv6.model;

import java.util.ArrayList;
import java.util.List;

public class ListNodePtt {
	private String letter;

	private String name;
	private String pinYinFirst;//首字母大写
	private ListNodePtt parent = null;

	/**
	 * Null until the first addChildNode, so getChildren returns null for a node that had no
	 * children added.
	 */
	private List<ListNodePtt> children = null;

	private String oid = null;

	private String value = null;

	private boolean isLeaf = false;

	private boolean isExpanded = true;

	private int icon = -1;//非文件夹的图标
	private int iconForExpandedOrFolded = -1;//非叶子结点的图标
	private int iconForExpanding = -1;//展开图标
	private int iconForFolding = -1;//缩回图标

	private boolean tableItemOrNot = false;
	/**
	 * The initial -1 is always replaced by the constructor argument.
	 */
	private int membergroupId = -1;
	public ListNodePtt(ListNodePtt parent, String descn, String oid,
					   boolean isLeaf, int icon, int iconForExpanding,
					   int iconForFolding, int membergroupId
	) {
		this.parent = parent;
		this.oid = oid;
		// Stored as given, so a null description leaves getName and getDescription returning null.
		name = descn;
		this.isLeaf = isLeaf;
		this.icon = icon;
		this.iconForExpanding = iconForExpanding;
		this.iconForFolding = iconForFolding;
		this.membergroupId = membergroupId;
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
		// Recursive depth: a root is 0, its child is 1 and a grandchild is 2.
		return ((parent == null) ? 0 : (parent.getLevel() + 1));
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean getExpanded() {
		return isExpanded;
	}

	public void addChildNode(ListNodePtt node) {
		if (children == null) {
			children = new ArrayList<ListNodePtt>();
		}
		children.add(node);
	}

	public void clearChildren() {
		// Clears in place, so an existing list stays and is now empty.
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

	/**
	 * Picks the icon by the expanded flag, which starts true, so the expanding icon is returned
	 * until setExpanded(false) is called.
	 */
	public int getExpandOrFoldIcon() {
		return isExpanded ? iconForExpanding : iconForFolding;
	}

	public List<ListNodePtt> getChildren() {
		return children;
	}

	public void setMemberGroupId(int membergroupId) {
		this.membergroupId = membergroupId;
	}

	public int getMemberGroupId() {
		return membergroupId;
	}


}
