package com.qm.group.activity;

/**
 * 话题详情：应用各处以此类名打开话题（extra INTENT_TOPICID），界面即 GroupTopicDetail_New
 */
public class GroupTopicDetail extends GroupTopicDetail_New {
}
