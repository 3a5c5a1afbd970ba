/*
 * A User tied to one group by groupId, carrying a role, a level and level name, experience, a
 * next-level value and an icon detail. Most string getters and setters pass through
 * FormatUtil.removeRedundantSpaceAndNewLine, and getuName also maps the cleaned name through
 * AccountInfo.getOtherName. Public fields written directly, as Group.parserQita does with
 * iconDetail, skip the setter cleanup, and the getters then apply it on read.
 */
package com.qm.group.bean;

import com.qm.bean.AccountInfo;
import com.qm.bean.User;
import com.qm.common.FormatUtil;

public class GroupUser extends User {
	public String iconDetail = null;
	private String role = null;
	public String groupId;
	public int groupLevel;
	public String groupLevelName;
	public int groupExperience;
	public int groupNext;

	public GroupUser(String groupId) {
		super();
		this.groupId = groupId;
	}

	/**
	 * This leaves groupId null.
	 */
	public GroupUser() {
	}

	@Override
	public String getuName() {
		String uName = FormatUtil.removeRedundantSpaceAndNewLine(super
				.getuName());
		return AccountInfo.getOtherName(uName);
	}

	public String getRole() {
		return FormatUtil.removeRedundantSpaceAndNewLine(role);
	}

	/**
	 * A value that cleans to null or empty is ignored, so the previous role is kept.
	 */
	public void setRole(String role) {
		String tmp = FormatUtil.removeRedundantSpaceAndNewLine(role);
		if (tmp != null && !"".equals(tmp)) {
			this.role = tmp;
		}
	}

	public int getGroupLevel() {
		return groupLevel;
	}

	public void setGroupLevel(int groupLevel) {
		this.groupLevel = groupLevel;
	}

	public String getGroupLevelName() {
		return FormatUtil.removeRedundantSpaceAndNewLine(groupLevelName);
	}

	public void setGroupLevelName(String groupLevelName) {
		this.groupLevelName = FormatUtil
				.removeRedundantSpaceAndNewLine(groupLevelName);
	}

	public int getGroupExperience() {
		return groupExperience;
	}

	public void setGroupExperience(int groupExperience) {
		this.groupExperience = groupExperience;
	}

	public int getGroupNext() {
		return groupNext;
	}

	public void setGroupNext(int groupNext) {
		this.groupNext = groupNext;
	}

	public String getGroupId() {
		return FormatUtil.removeRedundantSpaceAndNewLine(groupId);
	}

	public void setGroupId(String groupId) {
		this.groupId = FormatUtil.removeRedundantSpaceAndNewLine(groupId);
	}

	public String getIconDetail() {
		return FormatUtil.removeRedundantSpaceAndNewLine(iconDetail);
	}

	public void setIconDetail(String iconDetail) {
		this.iconDetail = FormatUtil
				.removeRedundantSpaceAndNewLine(iconDetail);
	}

}
