package net.renvonia.gdispatch.cmsv6.model;

/**
 * One dispatch member of the group reply (lstMember[]); property names are the JSON keys.
 */
public class MemberLiteEx {
	private Integer id;
	private Integer status;
	private Integer disId;
	private String name;
	private Integer parentId;
	private Integer userId;
	private Integer vId;
	private String abbr;
	private Integer type;

	public Integer getId() {
		return id;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getDisId() {
		return disId;
	}

	public String getName() {
		return name;
	}

	public Integer getParentId() {
		return parentId;
	}

	public Integer getUserId() {
		return userId;
	}

	public Integer getvId() {
		return vId;
	}

	public String getAbbr() {
		return abbr;
	}

	public Integer getType() {
		return type;
	}
}
