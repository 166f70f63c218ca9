/*
 * Represents one node in a tree of groups, with its own id and parentId, a list of MemberInfo
 * entries, a list of child groups and a vehicle count. Members are found by matching their name
 * against the given string without regard to case, and removing one also lowers the count. The
 * count is kept by hand, so it follows the list size only if callers pair addMemberInfo with
 * addVehiCount.
 */
package net.renvonia.gdispatch.cmsv6.model.bd808;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.gdispatch.cmsv6.model.MemberInfo;

public class MemberGroup {
	public static final int TEAM_TYPE_MEMBER_GROUP = 3;
	private Integer id; // 自身Id
	private Integer parentId; // 父亲的id
	private boolean isTempGroup; // 是否为临时的分组

	private Integer userId; // 用户id

	private String companyName; // 组织名称
	private Integer vehiCount = 0; // 该组内成员车辆总数量

	private String name; // 分组名称

	/**
	 * Both lists start empty; setLstMember may store null, which getMemberInfoSize reports as 0
	 * while addMemberInfo would then throw.
	 */
	private List<MemberInfo> lstMemberInfo = new ArrayList<MemberInfo>();

	private List<MemberGroup> lstChildGroup = new ArrayList<MemberGroup>(); // 子分组

	public boolean isTempGroup() {
		return isTempGroup;
	}

	public void setTempGroup(boolean tempTeam) {
		isTempGroup = tempTeam;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVehiCount() {
		return vehiCount;
	}

	public void setVehiCount(Integer vehiCount) {
		this.vehiCount = vehiCount;
	}

	public void addVehiCount() {

		vehiCount = vehiCount + 1;
	}

	/**
	 * @return 成员信息
	 */
	public List<MemberInfo> getLstMember() {
		return lstMemberInfo;
	}

	public void setLstMember(List<MemberInfo> memberInfo) {
		lstMemberInfo = memberInfo;
	}

	public void addMemberInfo(MemberInfo memberInfo) {
		lstMemberInfo.add(memberInfo);
	}

	/**
	 * Removes only the first member whose name matches mac ignoring case, then lowers vehiCount by
	 * one; with names "AA" and "bb" and a count of 2, removeMemberInfo("BB") leaves ["AA"] and 1.
	 * When nothing matches, nothing changes, and a member with a null name throws.
	 */
	public void removeMemberInfo(String mac) {

		int nCount = getMemberInfoSize();
		MemberInfo memberInfo = null;
		boolean isHasDevice = false;
		for (int i = 0; i < nCount; i++) {
			memberInfo = lstMemberInfo.get(i);

			if (memberInfo.getName().equalsIgnoreCase(mac)) {
				isHasDevice = true;
				break;
			}
		}

		if (isHasDevice) {
			lstMemberInfo.remove(memberInfo);

			vehiCount = vehiCount - 1;
		}
	}

	public int getMemberInfoSize() {
		if (lstMemberInfo != null) {
			return lstMemberInfo.size();
		}
		return 0;
	}

	/**
	 * Returns the first member whose name equals mac ignoring case, or null when none matches or
	 * the list is null or empty.
	 */
	public MemberInfo findDevice(String mac) {

		int nCount = getMemberInfoSize();
		MemberInfo deviceRecord = null;
		for (int i = 0; i < nCount; i++) {
			deviceRecord = lstMemberInfo.get(i);

			if (deviceRecord.getName().equalsIgnoreCase(mac)) {
				return deviceRecord;
			}
		}

		return null;
	}

	public List<MemberGroup> getLstChildTeam() {
		return lstChildGroup;
	}

	public void setLstChildTeam(List<MemberGroup> lstChildTeam) {
		this.lstChildGroup = lstChildTeam;
	}

}
