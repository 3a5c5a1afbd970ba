/*
 * Collects the group module's server endpoints and image address templates as constants built on
 * the inherited SERVER_URL_PREFIX. Because the class extends com.qm.common.Constant, callers reach
 * both the shared constants and the group ones through this single class name. Each endpoint is
 * the prefix plus "group/<name>.do". The three image templates share the prefix and a group/img/
 * folder and differ in subfolder and extension.
 */
package com.qm.group.common;

/**
 * 圈子模块常量：接口地址都是 SERVER_URL_PREFIX 下的相对路径，图片地址模板中的 ${orid} 由调用方替换。
 */
public class Constant extends com.qm.common.Constant {

	/** 资源外链点击广播，附带 int "type" 与 String "id" */
	public static final String ACTION_XBRES_OUTLINK = "com.xingpark.group.common.ACTION_XBRES_OUTLINK";

	/**
	 * Every address here is concatenated from the inherited prefix, so changing that prefix moves
	 * all group endpoints and image templates together.
	 */
	public static final String SERVER_LISTGROUPBYCATALOG_URL = SERVER_URL_PREFIX + "group/listGroupByCatalog.do";
	public static final String SERVER_JOINGROUP_URL = SERVER_URL_PREFIX + "group/joinGroup.do";
	public static final String SERVER_SIGNIN_URL = SERVER_URL_PREFIX + "group/signIn.do";
	public static final String SERVER_LISTRANK_URL = SERVER_URL_PREFIX + "group/listRank.do";
	public static final String SERVER_GETGROUPDETAIL_URL = SERVER_URL_PREFIX + "group/getGroupDetail.do";
	public static final String SERVER_LISTTOPICBYPAGE_URL = SERVER_URL_PREFIX + "group/listTopicByPage.do";
	public static final String SERVER_TOPICDETAIL_URL = SERVER_URL_PREFIX + "group/topicDetail.do";
	public static final String SERVER_LISTPOSTBYPAGE_URL = SERVER_URL_PREFIX + "group/listPostByPage.do";
	public static final String SERVER_DELTOPIC_URL = SERVER_URL_PREFIX + "group/delTopic.do";
	public static final String SERVER_LIKETOPIC_URL = SERVER_URL_PREFIX + "group/likeTopic.do";
	public static final String SERVER_COLLECTTOPIC_URL = SERVER_URL_PREFIX + "group/collectTopic.do";
	public static final String SERVER_PUBLISHPOST_URL = SERVER_URL_PREFIX + "group/publishPost.do";
	public static final String SERVER_DELPOST_URL = SERVER_URL_PREFIX + "group/delPost.do";
	public static final String SERVER_HIDEPOST_URL = SERVER_URL_PREFIX + "group/hidePost.do";
	public static final String SERVER_SETTOPICLIMIT_URL = SERVER_URL_PREFIX + "group/setTopicLimit.do";
	public static final String SERVER_REPORT_URL = SERVER_URL_PREFIX + "group/report.do";
	public static final String SERVER_ATTENTION_URL = SERVER_URL_PREFIX + "group/attention.do";
	public static final String SERVER_MYTOPICS_URL = SERVER_URL_PREFIX + "group/myTopics.do";
	public static final String SERVER_MYPOSTS_URL = SERVER_URL_PREFIX + "group/myPosts.do";
	public static final String SERVER_COLLECTTOPICS_URL = SERVER_URL_PREFIX + "group/collectTopics.do";
	public static final String SERVER_POSTME_URL = SERVER_URL_PREFIX + "group/postMe.do";
	public static final String SERVER_MYTOPICSINFO_URL = SERVER_URL_PREFIX + "group/myTopicsInfo.do";
	public static final String SERVER_JOINEDIDS_URL = SERVER_URL_PREFIX + "group/joinedIds.do";

	/** 圈子图标，${orid} 为圈子id */
	public static final String FILE_GROUP_ICON_URL = SERVER_URL_PREFIX + "group/img/icon/${orid}.png";
	/** 圈内用户头像，${orid} 为 iconDetail */
	public static final String FILE_USER_ICON_GROUP = SERVER_URL_PREFIX + "group/img/user/${orid}.png";
	/** 帖子图片，${orid} 为文件id */
	public static final String FILE_TOPICDETAIL_IMG_URL = SERVER_URL_PREFIX + "group/img/post/${orid}";
}
