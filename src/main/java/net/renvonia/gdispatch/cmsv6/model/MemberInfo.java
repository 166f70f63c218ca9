package net.renvonia.gdispatch.cmsv6.model;

/**
 * One member of a dispatch group (element of bd808.MemberGroup), built from MemberLiteEx.
 */
public class MemberInfo {
	private Integer id;
	private Integer status; // 1 在线
	private Integer disId; // 所在分组id
	private String name; // 帐号
	private Integer parentId;
	private Integer userId;
	private Integer vId;
	private String policeName;
	private Integer memType;
	private Integer tempGroup = 0; // 1 临时分组

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getDisId() {
		return disId;
	}

	public void setDisId(Integer disId) {
		this.disId = disId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getvId() {
		return vId;
	}

	public void setvId(Integer vId) {
		this.vId = vId;
	}

	public String getPoliceName() {
		return policeName;
	}

	public void setPoliceName(String policeName) {
		this.policeName = policeName;
	}

	public Integer getMemType() {
		return memType;
	}

	public void setMemType(Integer memType) {
		this.memType = memType;
	}

	public Integer getTempGroup() {
		return tempGroup;
	}

	public void setTempGroup(Integer tempGroup) {
		this.tempGroup = tempGroup;
	}
}
