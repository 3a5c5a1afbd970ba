/*
 * Models a group topic as an XbResource and fills it from server strings. setInfo and
 * parserList13Data each split a comma-separated record by position, and setImgs and
 * setGroupManagerIds parse id lists. Likes are kept in two index-aligned comma lists, whoLikeId
 * and whoLike, next to the inherited point counter. The up/down like methods change the counter
 * and the name lists separately, so a caller that toggles a like updates both.
 */
package com.qm.group.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.AccountInfo;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.group.common.GroupUtils;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 圈子话题数据对象，点赞数记在 point 中
 */
public class Topic extends XbResource {
	private static final long serialVersionUID = 1L;

	/** 发布者 */
	public GroupUser publisher;
	/** 发布时间 */
	public long ctime;
	/** 最后回复时间 */
	public long lastPostTime;
	/** 回复数 */
	public int postNum;
	public int type;
	/**
	 * Each flag parsed from a record is true only when its field is exactly "1"; any other text
	 * gives false.
	 */
	public boolean isTop, isHot, isQuality, isRecommend, hasImage, isCollect, isLike;
	public String groupId;
	public String groupName;
	/** 点赞人昵称，逗号分隔 */
	public String whoLike;
	/** 点赞人id，逗号分隔，与 whoLike 一一对应 */
	public String whoLikeId;
	/** 帖子列表，第一条为主题正文 */
	public ArrayList<Post> posts = new ArrayList<Post>();

	private String[] imgs;
	/** 标签名 */
	private String filter;
	/** 回复权限 0完全开放 1只有楼主能看到回复 2不允许回复 */
	private int limit;
	private long groupOwnerId;
	/**
	 * Starts as an empty array rather than null, so callers can iterate it before
	 * setGroupManagerIds has run.
	 */
	private long[] groupManagerIds = new long[0];

	public Topic() {
		super(192);
	}

	/**
	 * Maps a reply limit to its label; any value other than 1 or 2, including 0 or a negative
	 * number, gets the fully-open label.
	 */
	public static String getLimitName(int limit) {
		switch (limit) {
		case 1:
			return "允许发言，但只有我能看到";
		case 2:
			return "不允许发言";
		default:
			return "完全开放";
		}
	}

	/**
	 * "orid,ctime,lastPostTime,postNum,point,isTop,isHot,isQuality,isRecommend,hasImage,publisherIcon,tagName"，
	 * 标志位为 0/1，缺少的尾部字段保留原值。
	 */
	public void setInfo(String tInfo) {
		// The catch below lets short records through: parsing stops at the first missing index,
		// e.g. a 6-field record sets orid through isTop only. split also drops trailing empty
		// fields, so they count as missing.
		String[] infos = tInfo.split(",");
		try {
			setOrid(infos[0]);
			ctime = StringUtil.toLong(infos[1], 0);
			lastPostTime = StringUtil.toLong(infos[2], 0);
			postNum = StringUtil.toInt(infos[3], 0);
			setPoint(StringUtil.toInt(infos[4], 0));
			isTop = "1".equals(infos[5]);
			isHot = "1".equals(infos[6]);
			isQuality = "1".equals(infos[7]);
			isRecommend = "1".equals(infos[8]);
			hasImage = "1".equals(infos[9]);
			// The new GroupUser takes whatever groupId holds at this moment, which may still be
			// null.
			if (publisher == null) {
				publisher = new GroupUser(groupId);
			}
			publisher.iconDetail = infos[10];
			filter = infos[11];
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	/** 图片文件id，逗号分隔 */
	public void setImgs(String ids) {
		// Blank input clears imgs to null but leaves hasImage unchanged; non-blank input always
		// sets hasImage true.
		if (ids == null || ids.trim().length() == 0) {
			imgs = null;
			return;
		}
		// Each entry is trimmed and passed to GroupUtils.getUrl_TopicContentImg, so "a, b" yields
		// two addresses; an inner empty entry such as in "a,,b" is still passed through.
		String[] fileIds = ids.split(",");
		imgs = new String[fileIds.length];
		for (int i = 0; i < fileIds.length; i++) {
			imgs[i] = GroupUtils.getUrl_TopicContentImg(fileIds[i].trim());
		}
		hasImage = true;
	}

	/** 图片完整地址，没有图片时为null */
	public String[] getImgs() {
		return imgs;
	}

	public String getFilter() {
		return filter;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public long getGroupOwnerId() {
		return groupOwnerId;
	}

	public void setGroupOwnerId(long groupOwnerId) {
		this.groupOwnerId = groupOwnerId;
	}

	public long[] getGroupManagerIds() {
		return groupManagerIds;
	}

	/** 管理员id，逗号分隔 */
	public void setGroupManagerIds(String ids) {
		// Entries whose parsed value is 0, the fallback given to toLong, are skipped, so null
		// input or "0" yields an empty array.
		ArrayList<Long> list = new ArrayList<Long>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				long v = StringUtil.toLong(id.trim(), 0);
				if (v != 0) list.add(v);
			}
		}
		groupManagerIds = new long[list.size()];
		for (int i = 0; i < groupManagerIds.length; i++) {
			groupManagerIds[i] = list.get(i);
		}
	}

	public void addPost(Post post) {
		posts.add(post);
	}

	public String getLikeNumStr() {
		return getPointStr();
	}

	/**
	 * The like count is the inherited point value; downLikeNum never takes it below zero.
	 */
	public void upLikeNum() {
		setPoint(getPoint() + 1);
	}

	public void downLikeNum() {
		if (getPoint() > 0) setPoint(getPoint() - 1);
	}

	/** 把当前用户加入点赞名单 */
	public void upWhoLikeBySelf(String suberId) {
		// Adding is a no-op if the id is already listed. The new liker goes to the front of both
		// lists, so the positions in whoLikeId and whoLike stay aligned; the name falls back to
		// "-" when no account name is available.
		if (indexOfLiker(suberId) >= 0) return;
		String name = Manager.accountInfo == null || Manager.accountInfo.userName == null ? "-" : Manager.accountInfo.userName;
		whoLikeId = empty(whoLikeId) ? suberId : suberId + "," + whoLikeId;
		whoLike = empty(whoLike) ? name : name + "," + whoLike;
	}

	/** 把当前用户移出点赞名单 */
	public void downWhoLikeBySelf(String suberId) {
		// Removes the same position from both lists, which depends on them staying index-aligned.
		int index = indexOfLiker(suberId);
		if (index < 0) return;
		whoLikeId = remove(whoLikeId, index);
		whoLike = remove(whoLike, index);
	}

	/**
	 * Joins names with 、 after passing each through AccountInfo.getOtherName; a null or empty
	 * whoLike gives an empty string.
	 */
	public CharSequence getWhoLikeNameString() {
		if (empty(whoLike)) return "";
		StringBuilder sb = new StringBuilder();
		for (String name : whoLike.split(",")) {
			if (sb.length() > 0) sb.append("、");
			sb.append(AccountInfo.getOtherName(name));
		}
		return sb.toString();
	}

	/**
	 * Formats the point value, the like count here, through GroupUtils.getViewNumString.
	 */
	public String getViewNumString() {
		return GroupUtils.getViewNumString(getPoint());
	}

	/**
	 * Returns the position of suberId in whoLikeId, or -1 when it is absent or the list is empty.
	 */
	private int indexOfLiker(String suberId) {
		if (empty(whoLikeId)) return -1;
		String[] ids = whoLikeId.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(suberId)) return i;
		}
		return -1;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * split with limit -1 keeps empty items, so positions match the other list; e.g.
	 * remove("3,2,1", 1) gives "3,1".
	 */
	private static String remove(String list, int index) {
		if (empty(list)) return list;
		StringBuilder sb = new StringBuilder();
		String[] items = list.split(",", -1);
		for (int i = 0; i < items.length; i++) {
			if (i == index) continue;
			if (sb.length() > 0) sb.append(",");
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * 列表项第14字段："groupId,ctime,groupName,postNum,hasImage,isHot,isQuality,isRecommend"
	 */
	@Override
	public void parserList13Data(String info) {
		// Same positional parsing as setInfo for the list-item layout: null is ignored, and a
		// short record stops at its first missing field.
		if (info == null) return;
		String[] infos = info.split(",");
		try {
			groupId = infos[0];
			ctime = StringUtil.toLong(infos[1], 0);
			groupName = infos[2];
			postNum = StringUtil.toInt(infos[3], 0);
			hasImage = "1".equals(infos[4]);
			isHot = "1".equals(infos[5]);
			isQuality = "1".equals(infos[6]);
			isRecommend = "1".equals(infos[7]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Override
	public void parserQita(String qInfo) {
		// Only the inherited filtering runs; its return value is discarded, so no further fields
		// are parsed here.
		super.filterParserData(qInfo);
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		// No download bean is provided for topics.
		return null;
	}
}
