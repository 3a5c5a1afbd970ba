/*
 * One entry of a group's star ranking: a GroupUser built for a group id, with per-member counters
 * and a last sign-in time behind accessors.
 */
package com.qm.group.bean;

/**
 * 圈子明星榜中的一项
 */
public class RankItem extends GroupUser {
	public int groupTopicNum;
	public int groupPostNum;
	public int groupSignIns;
	public int groupRecommendNum;
	public int groupQuailtyNum;
	/** 排名 */
	public int groupOd;
	private long groupLastSignIn;

	public RankItem(String groupId) {
		super(groupId);
	}

	public long getGroupLastSignIn() {
		return groupLastSignIn;
	}

	public void setGroupLastSignIn(long groupLastSignIn) {
		this.groupLastSignIn = groupLastSignIn;
	}
}
