/*
 * Encyclopedia entry that extends XbResource by parsing extra server fields into an expert record,
 * a recommendation flag, an idea post, a note post and related resources. parserGuanlianData sorts
 * the related resources into one book, one video, and lists of audios and topics. expertIdea and
 * note are transient, so they are lost when the object is serialized and must be parsed again.
 */
package com.qm.baike.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XBResourceInfo;
import com.qm.bean.XbResource;
import com.qm.common.Constant;
import com.qm.common.XbResourceType;
import com.qm.group.bean.Post;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 百科条目。点赞数即 point，是否已赞取自"我的"数据中的点赞时间；
 * 第14字段为"推荐(0/1),专家等级,专家名"，其它数据为"专家简介`专家头像`专家观点`笔记"（观点与笔记同帖子内容格式），
 * 关联资源为"类型,id,名称"以分号分隔。
 */
public class BaikeBean extends XbResource {
	private static final long serialVersionUID = 1L;

	private boolean like;
	private boolean recommend;
	private final ExpertBean expert = new ExpertBean();
	private transient Post expertIdea;
	private transient Post note;
	private XBResourceInfo book;
	private XBResourceInfo video;
	private final ArrayList<XBResourceInfo> audios = new ArrayList<XBResourceInfo>();
	private final ArrayList<XBResourceInfo> topics = new ArrayList<XBResourceInfo>();

	public BaikeBean(int resType) {
		super(resType);
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public void addLikeNum() {
		setPoint(getPoint() + 1);
	}

	public void downLikeNum() {
		// Stops at zero, so repeated unlikes never make the count negative.
		if (getPoint() > 0) setPoint(getPoint() - 1);
	}

	public boolean isRecommend() {
		return recommend;
	}

	public boolean hasDetailImg() {
		return getThumb() != null && getThumb().length() > 0;
	}

	public boolean hasExpert() {
		return expert.name != null && expert.name.length() > 0;
	}

	/** 没有专家时为空对象 */
	public ExpertBean getExpert() {
		return expert;
	}

	public boolean hasExpertIdea() {
		return expertIdea != null && !expertIdea.contents.isEmpty();
	}

	public Post getExpertIdea() {
		return expertIdea;
	}

	public boolean hasNote() {
		return note != null && !note.contents.isEmpty();
	}

	public Post getNote() {
		return note;
	}

	public boolean hasRecommend() {
		return book != null || video != null || !audios.isEmpty() || !topics.isEmpty();
	}

	public XBResourceInfo getBook() {
		return book;
	}

	public ArrayList<XBResourceInfo> getAudios() {
		return audios;
	}

	public XBResourceInfo getVideo() {
		return video;
	}

	public ArrayList<XBResourceInfo> getTopics() {
		return topics;
	}

	@Override
	public void parserList13Data(String data) {
		if (data == null) return;
		// Limit 3 keeps any commas in the expert name, so "1,2,A, B" gives recommend true, level 2
		// and name "A, B". Short data sets the earlier fields and skips the rest.
		String[] infos = data.split(",", 3);
		try {
			recommend = "1".equals(infos[0]);
			expert.level = StringUtil.toInt(infos[1], 0);
			expert.name = infos[2];
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Override
	public void parserQita(String qInfo) {
		qInfo = super.filterParserData(qInfo);
		if (qInfo == null) return;
		// Limit -1 keeps trailing empty fields, so the positions stay fixed. A shorter string
		// fills fields in order until an index runs out.
		String[] infos = qInfo.split(SPLITTAG, -1);
		try {
			expert.brief = infos[0];
			String img = infos[1];
			// A relative avatar path gets the server prefix; an empty path or a full URL stays
			// unchanged.
			expert.imgUrlThumb = img.length() == 0 || isFullURL(img) ? img : Constant.SERVER_URL_PREFIX + img;
			expertIdea = new Post();
			expertIdea.setContent(infos[2]);
			note = new Post();
			note.setContent(infos[3]);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	@Override
	public void parserWode(String wInfo) {
		super.parserWode(wInfo);
		// Liked means the last like time parsed by the superclass is positive.
		like = getMyLastLTime() > 0;
	}

	@Override
	public void parserGuanlianData(String glInfo) {
		super.parserGuanlianData(glInfo);
		// Previous relations are cleared first, so parsing again does not append duplicates.
		book = video = null;
		audios.clear();
		topics.clear();
		if (glInfo == null) return;
		for (String ref : glInfo.split(";")) {
			// Each entry is type,id[,name], and entries with fewer than two parts are skipped. For
			// example, an entry of video type with id 12 becomes the video only if no video came
			// earlier.
			String[] infos = ref.split(",", 3);
			if (infos.length < 2) continue;
			int type = XbResourceType.checkOldType(StringUtil.toInt(infos[0], 0));
			XBResourceInfo info = new XBResourceInfo(type);
			info.setOrid(infos[1]);
			if (infos.length > 2) info.setName(infos[2]);
			switch (XbResourceType.getBaseType(type)) {
			case XbResourceType.XBRESTYPE_XINGBOOK:
				if (book == null) book = info;
				break;
			case XbResourceType.XBRESTYPE_ERGE:
			case XbResourceType.XBRESTYPE_TINGTING:
				audios.add(info);
				break;
			case XbResourceType.XBRESTYPE_VIDEO:
				if (video == null) video = info;
				break;
			case XbResourceType.XBRESTYPE_HUATI:
				topics.add(info);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}
}
