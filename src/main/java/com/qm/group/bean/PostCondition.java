/*
 * Holds the paging state for loading one topic's replies; update copies all four fields from
 * another condition, so one instance can be reused.
 */
package com.qm.group.bean;

/**
 * 回复分页查询条件
 */
public class PostCondition {
	/** 话题id */
	public String id;
	/** 已加载的最后一楼 */
	public int floor;
	public int size;
	public int type;

	public PostCondition(String topicId, int size) {
		this.id = topicId;
		this.size = size;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public void update(PostCondition src) {
		id = src.id;
		floor = src.floor;
		size = src.size;
		type = src.type;
	}
}
