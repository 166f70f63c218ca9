package net.renvonia.gdispatch.cmsv6.model.bd808;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the vehicle group (team) tree, in the shape of MemberGroup: its own vehicle counts and
 * its child teams.
 */
public class VehicleTeam {
	private Integer id;
	private Integer parentId;
	private String name;
	private Integer level; // 2: cmsv6 分组
	private Integer vehiCount = 0;
	private Integer vehiOnlineCount = 0;
	private List<VehicleTeam> lstChildTeam = new ArrayList<VehicleTeam>();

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

	public void setLevel(Integer level) {
		this.level = level;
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

	public Integer getVehiOnlineCount() {
		return vehiOnlineCount;
	}

	public void setVehiOnlineCount(Integer vehiOnlineCount) {
		this.vehiOnlineCount = vehiOnlineCount;
	}

	public void addVehiOnlineCount() {
		vehiOnlineCount = vehiOnlineCount + 1;
	}

	public List<VehicleTeam> getLstChildTeam() {
		return lstChildTeam;
	}

	public void addChildTeam(VehicleTeam team) {
		lstChildTeam.add(team);
	}
}
