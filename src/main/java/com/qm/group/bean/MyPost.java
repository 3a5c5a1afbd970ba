/*
 * Extends Post with an int targetType, for which TARGET_TYPE_TOPIC (0) and TARGET_TYPE_POST (1)
 * are defined, plus topic and group details.
 */
package com.qm.group.bean;

/**
 * 圈子话题回复、转发、评论等对象
 * 
 */
public class MyPost extends Post {
	/** 圈子类型 主题回复 */
	public static final int TARGET_TYPE_TOPIC = 0;
	/** 圈子类型 回复回复 */
	public static final int TARGET_TYPE_POST = 1;
	public int targetType;//0.主题回复,1.回复回复
	public String topicId;
	public int postNum;
	
	
	public String topicTitle;
	public String groupId;
	public String groupName;	
	

	
	
}
