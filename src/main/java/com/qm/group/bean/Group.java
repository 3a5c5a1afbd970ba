/*
 * Holds one group's data: counts, sign-in and join flags, owner and managers, a posting-limit
 * bitmask, and pinned and ordinary topic lists that are created on the first add or get.
 * parserQita fills most fields from a backtick-separated record, and setInfo fills id, join count
 * and point from a comma-separated triple. The owner and managers take this group's orid as their
 * groupId, so the orid should be set before parserQita runs.
 */
package com.qm.group.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.group.common.Constant;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 
 * 圈子数据对象
 * 
 */
public class Group extends XbResource {
	private static final long serialVersionUID = 1L;
	/**
	 * 是否已经签到
	 */
	public boolean isSignIn = false;
	/**
	 * 最后刷新时间戳
	 */
	public long refreshTime;
	/**
	 * 已有多少人加入
	 */
	public int joinNum;
	/**
	 * 置顶帖子列表
	 */
	private ArrayList<Topic> topList;
	/**
	 * 普通帖子列表（非置顶的）
	 */
	private ArrayList<Topic> topicList;

	/**
	 * 帖子发起时限制
	 */
	private int limit;
	/** 主题数 */
	public int topicNum;
	/** 回复数*/
	public int postNum;
	/** 是否已加入 */
	public boolean isJoin;

	/** 群的分类 */
	public String catalog;
	/** 圈子群主 */
	private GroupUser groupOwner;
	/** 圈子管理员 */
	private ArrayList<GroupUser> managers;
	/** 年龄最大值 */
	public int maxAge;
	/** 年龄最小值 */
	public int minAge;
	public long ctime;
	public String location;
	public String summary;

	public Group() {
		// The no-argument constructor fixes the resource type passed to XbResource, while the
		// other constructor lets callers choose it.
		super(176);
	}

	public Group(int restype) {
		super(restype);
	}

	public void addTop(Topic top) {
		if (topList == null) {
			topList = new ArrayList<Topic>();
		}
		topList.add(top);
	}

	public void addTopic(Topic topic) {
		if (topicList == null) {
			topicList = new ArrayList<Topic>();
		}
		topicList.add(topic);
	}

	/**
	 * These getters never return null, and they return the live list, so changes made by callers
	 * alter this group.
	 */
	public ArrayList<Topic> getTopList() {
		if (topList == null) {
			topList = new ArrayList<Topic>();
		}
		return topList;
	}

	public ArrayList<Topic> getTopicList() {
		if (topicList == null) {
			topicList = new ArrayList<Topic>();
		}
		return topicList;
	}

	/**
	 * This may store null, and a later getTopicList then replaces it with an empty list.
	 */
	public void setTopicList(ArrayList<Topic> topicList) {
		this.topicList = topicList;
	}

	/**
	 * Expects at least three comma fields, for example "123,45,6" gives orid "123", joinNum 45 and
	 * point 6; fewer fields throw here uncaught.
	 */
	public void setInfo(String tInfo) {
		String[] tmpInfo = tInfo.split(",");
		setOrid(tmpInfo[0]);
		joinNum = StringUtil.toInt(tmpInfo[1], 0);
		setPoint(StringUtil.toInt(tmpInfo[2], 0));
	}

	public String getUrlIcon() {
		return Constant.FILE_GROUP_ICON_URL.replace("${orid}", getOrid());
	}

	public void addTopics(ArrayList<Topic> list) {
		if (topicList == null) {
			topicList = new ArrayList<Topic>();
		}
		topicList.addAll(list);
	}

	@Override
	public void parserList13Data(String info) {
	}

	/**
	 * Integer division rounds down: hot 9999 gives "9999", and hot 23456 gives 23456/10000*10000,
	 * which is "20000+".
	 */
	public String getViewNumString() {
		StringBuilder viewnum = new StringBuilder();
		if (this.getHot() < 10000) {
			viewnum.append(this.getHot());
		} else {
			viewnum.append(this.getHot() / 10000 * 10000).append("+");
		}
		return viewnum.toString();
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	public GroupUser getGroupOwner() {
		return groupOwner;
	}

	public void setGroupOwner(GroupUser groupOwner) {
		this.groupOwner = groupOwner;
	}

	/**
	 * Unlike the topic getters, this returns null until a manager is added.
	 */
	public ArrayList<GroupUser> getManagers() {
		return managers;
	}

	public void addManager(GroupUser manager) {
		if (managers == null) {
			managers = new ArrayList<GroupUser>(3);
		}
		managers.add(manager);
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	// bits 3-4 of limit
	public int getTopicDefaultLimit() {
		// The result is 0 to 3, for example limit 24 (binary 11000) gives 3 and limit 8 gives 1.
		return (limit >> 3) & 0x3;
	}

	// bit 2 of limit cleared means everyone may publish
	public boolean allowEveryPublish() {
		// The shift binds tighter than &, so this tests (limit>>2)&1; limit 4 gives false and
		// limit 0 gives true.
		return (limit >> 2 & 0x1) == 0;
	}

	@Override
	public void parserQita(String qInfo) {
		qInfo = super.filterParserData(qInfo);
		// Field order is refreshTime, sign-in flag (1 means signed in), limit, topicNum, postNum,
		// joinNum, catalog, owner as "id,icon,name", managers as repeated id,icon,name triples,
		// and location.
		String[] datas = qInfo.split("`");
		try {
			refreshTime = StringUtil.toLong(datas[0], 0l);
			isSignIn = StringUtil.toInt(datas[1], 0) == 1;
			limit = StringUtil.toInt(datas[2], 0);
			topicNum = StringUtil.toInt(datas[3], 0);
			postNum = StringUtil.toInt(datas[4], 0);
			joinNum = StringUtil.toInt(datas[5], 0);
			catalog = datas[6];
			String[] groupOwnerInfo = datas[7].split(",");
			groupOwner = new GroupUser(getOrid());
			groupOwner.setUserId(StringUtil.toLong(groupOwnerInfo[0], 0l));
			groupOwner.iconDetail = groupOwnerInfo[1];
			groupOwner.setuName(groupOwnerInfo[2]);
			String[] managersInfo = datas[8].split(",");
			// len = length/3, so an incomplete trailing triple is ignored: 7 items give 2
			// managers. Managers are appended, so parsing twice duplicates them.
			for (int i = 0, len = managersInfo.length / 3; i < len; i++) {
				int positon = i * 3;
				GroupUser manager = new GroupUser(this.getOrid());
				this.addManager(manager);
				manager.setUserId(StringUtil.toLong(managersInfo[positon], 0l));
				manager.iconDetail = managersInfo[positon + 1];
				manager.setuName(managersInfo[positon + 2]);
			}
			location = datas[9];
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println(e.getMessage());
		}
	}
}
