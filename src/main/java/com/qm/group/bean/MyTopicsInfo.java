package com.qm.group.bean;

/**
 * 个人中心圈子相关信息统计
 * 
 */
public class MyTopicsInfo {
	/** 回复的主题数 */
	public int myReplyNum;
	/** 有收藏的回复的话题数 */
	public int collectNum;
	/** 自己主题里有新回复数 */
	public int newReplyNum;
	/** 自己主题数 */
	public int topicNum;
	/** 自己回复数 */
	public int postNum;
}
