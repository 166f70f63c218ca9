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

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getStatus() { return status; }
	public void setStatus(Integer status) { this.status = status; }
	public Integer getDisId() { return disId; }
	public void setDisId(Integer disId) { this.disId = disId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getParentId() { return parentId; }
	public void setParentId(Integer parentId) { this.parentId = parentId; }
	public Integer getUserId() { return userId; }
	public void setUserId(Integer userId) { this.userId = userId; }
	public Integer getvId() { return vId; }
	public void setVId(Integer vId) { this.vId = vId; }
	public String getAbbr() { return abbr; }
	public void setAbbr(String abbr) { this.abbr = abbr; }
	public Integer getType() { return type; }
	public void setType(Integer type) { this.type = type; }
}
