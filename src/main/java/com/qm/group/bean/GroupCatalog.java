/*
 * A catalog's id, name and num string with its groups, which are flagged as joined or not when
 * added.
 */
package com.qm.group.bean;

import com.qm.group.helper.JoinedGroup;

import java.util.ArrayList;

/**
 * 圈子分类
 * 
 */
public class GroupCatalog {
	public int id;
	public String name;
	public String num;
	private final ArrayList<Group> groups = new ArrayList<Group>();

	/**
	 * 给圈子分类添加数据对象
	 * 
	 * @param group
	 */
	public void addGroup(Group group) {
		// This overwrites any isJoin value the group already had.
		group.isJoin = JoinedGroup.isJoined(group.getOrid());
		groups.add(group);
	}

	/**
	 * 获取对应圈子分类下加载的数据
	 */
	public ArrayList<Group> getGroups() {
		return groups;
	}
}
