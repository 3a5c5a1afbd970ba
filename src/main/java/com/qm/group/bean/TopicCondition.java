package com.qm.group.bean;

/**
 * 话题分页查询条件
 */
public class TopicCondition {
	/** 圈子id */
	public String id;
	/** 已显示的话题数 */
	public int start;
	/** 每页数量 */
	public int size = 20;
	/** 0全部 1新鲜 2精华 */
	public int type;
	/** 标签，0为全部 */
	public int tag;
	/** 最后一条话题的发布时间 */
	public long markTime;
	/** 圈子数据刷新时间 */
	public long refreshTime;

	public void update(TopicCondition src) {
		id = src.id;
		start = src.start;
		size = src.size;
		type = src.type;
		tag = src.tag;
		markTime = src.markTime;
		refreshTime = src.refreshTime;
	}
}
