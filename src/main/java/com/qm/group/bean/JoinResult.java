/*
 * The outcome of a join for one group name and id, both fixed at construction, with level,
 * experience figures, level name and an upgrade flag that all start unset.
 */
package com.qm.group.bean;

/**
 * 出冲锋结果
 * 
 */
public class JoinResult {
	/** 是否继续冲锋 */
	public boolean isAgain = false;
	/** 冲锋等级 */
	public int level = 0;
	/** 当前冲锋经验值 */
	public int cExperience = 0;
	/** 下一等级的经验值 */
	public int nExperience = 0;
	public final String groupName;
	public final String leyuanId;
	public String levelName = null;
	public boolean upgrade = false;

	public JoinResult(String groupName, String leyuanId) {
		this.groupName = groupName;
		this.leyuanId = leyuanId;
	}
}
