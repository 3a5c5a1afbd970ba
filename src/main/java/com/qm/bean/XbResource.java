/*
 * Holds the summary of one content resource and builds server URLs from it. The parser methods
 * fill instances from backtick-delimited records after unescaping &lt;, &gt; and &amp;. Subclasses
 * supply the list-13 field, the other-info record and the download bean. The static block picks
 * the CDN base once, from Constant.TJ_APPMODE, when the class loads. getThumbUrl, getYclrcThumbUrl
 * and the signed download and play URLs build on that base plus resType. resType passes through
 * XbResourceType.checkOldType both on construction and in the setter, and its masked base type and
 * series bit choose the thumbnail paths.
 */
package com.qm.bean;

import android.util.Log;
import android.util.SparseArray;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;
import com.qm.common.Identify;
import com.qm.common.Manager;
import com.qm.common.MultIntelUtil;
import com.qm.common.XbResourceType;
import com.qm.park.common.NewConstant;
import com.qm.service.download.DownloadResouceBean;
import com.qm.service.download.TaskItem;

import java.io.Serializable;

/**
 * 资源概要类
 */
public abstract class XbResource implements Serializable {
	/**
	 * Fixed serialization id; changing it stops previously serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = -8519349618451564377L;

	/**
	 * Values for videoPlayType; this class stores them but never branches on them.
	 */
	public static final int VIDEO_PLAYTYPE_NORMAL = 0; // 视频正常播放方式，直接调用播放器播放
	public static final int VIDEO_PLAYTYPE_WEB = 1; // 优酷其他视频，调用web播放
	public static final int VIDEO_PLAYTYPE_YOUKU = 2; // 优酷视频，需转换成播放地址
	

	/**
	 * Values for downstate; getDownstateByTaskItemState maps download task states onto them, and
	 * NOEXIST is also the field's starting value.
	 */
	public static final int DOWNSTATE_NOEXIST = -1;	// 数据库不存在该资源
	public static final int DOWNSTATE_UNDOWNLOAD = 0; // 未下载
	public static final int DOWNSTATE_DOWNLOADING = 1; // 下载中
	public static final int DOWNSTATE_DOWNLOAD_PAUSE = 2; // 暂停下载
	public static final int DOWNSTATE_DOWNLOAD_FAILED = 3; // 下载失败
	public static final int DOWNSTATE_DOWNLOADED = 4; // 已下载
	
	/**
	 * Field separator for every record split by parserData, parserExtendData, parserTongji and
	 * parserWode; split reads it as a regex, where a backtick has no special meaning.
	 */
	public static final String SPLITTAG = "`";
	
	/**
	 * Set once by the static block below; in ORI and unrecognised modes the URL and both ports
	 * stay null and only SERVER_CDN_DEFAULT is assigned.
	 */
	public static String SERVER_CDN_URL = null;
	public static String SERVER_CDN_DEFAULT_PORT = null;
	public static String SERVER_CDN_DOWNLOAD_PORT = null;
	public static String SERVER_CDN_DEFAULT = null;	// 除ORI模式外格式为[SERVER_CDN_URL + ":" + SERVER_CDN_DEFAULT_PORT]

	static {
		// DEV, PRO, PRO_DEMO and ALI all produce the same base, host and port joined by ':' with
		// no trailing slash, e.g. host "h" and port "80" give "h:80"; getThumbUrl therefore
		// inserts '/' before "sto/" in those modes.
		switch (Constant.TJ_APPMODE) {
		case ENUM_APPMODE_DEV:
			SERVER_CDN_URL = Constant.SERVER_URL_HOST;
			SERVER_CDN_DEFAULT_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DOWNLOAD_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DEFAULT = new StringBuffer(SERVER_CDN_URL).append(":")
					.append(SERVER_CDN_DEFAULT_PORT).toString();
			break;
		case ENUM_APPMODE_PRO:
			SERVER_CDN_URL = Constant.SERVER_URL_HOST;
			SERVER_CDN_DEFAULT_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DOWNLOAD_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DEFAULT = new StringBuffer(SERVER_CDN_URL).append(":")
					.append(SERVER_CDN_DEFAULT_PORT).toString();
			break;
		case ENUM_APPMODE_PRO_DEMO:
			SERVER_CDN_URL = Constant.SERVER_URL_HOST;
			SERVER_CDN_DEFAULT_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DOWNLOAD_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DEFAULT = new StringBuffer(SERVER_CDN_URL).append(":")
					.append(SERVER_CDN_DEFAULT_PORT).toString();
			break;
		case ENUM_APPMODE_ORI:
			// The ORI base ends in "i/", so getThumbUrl appends its path nodes directly after it
			// without a separator.
			SERVER_CDN_DEFAULT = Constant.SERVER_URL_PREFIX + "i/";
			break;
		case ENUM_APPMODE_ALI:
			SERVER_CDN_URL = Constant.SERVER_URL_HOST;
			SERVER_CDN_DEFAULT_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DOWNLOAD_PORT = Constant.SERVER_URL_PORT;
			SERVER_CDN_DEFAULT = new StringBuffer(SERVER_CDN_URL).append(":")
					.append(SERVER_CDN_DEFAULT_PORT).toString();
			break;
		default:
			SERVER_CDN_DEFAULT = Constant.SERVER_URL_PREFIX + "i/";
			break;
		}
	}

	/**
	 * Old type codes are converted as XbResourceType.checkOldType decides before being stored, so
	 * the masks used by getThumbUrl see the converted value.
	 */
	public XbResource(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
	}

	/**
	 * 获得缩略图网络URL，big为true时取大图，否则取小图
	 * @param big
	 * @return
	 */
	public String getThumbUrl(boolean big) {
		// A thumb that already contains an http, https or ftp scheme is returned untouched;
		// otherwise the URL is assembled from the CDN base, type nodes and the thumb id.
		String thumb = "";
		if (isFullURL(getThumb())) {
			thumb = getThumb();
		} else {
			// Logs the thumb id at warn level each time a URL has to be assembled rather than
			// passed through.
			Log.w("+++使用原有逻辑拼接图片url,thumb为", getThumb());
			String resTypeNode = "", imgTypeNode = "";
			// 0x8000位表示集合资源
			boolean isSeries = (resType & XbResourceType.XBRESTYPE_MARK_SERIES) == XbResourceType.XBRESTYPE_MARK_SERIES ? true
					: false;
			// 内容资源主类型
			final int filterType = (resType & XbResourceType.XBRESTYPE_MARK_BASE);

			// 生成资源分类缩略图相关的路径节点字符串
			if (isQualityThumb) {	// 使用优质缩略图
				// Quality thumbnails use only the jx/ node; imgTypeNode stays empty whatever big
				// and the series bit are.
				resTypeNode = "jx/";
			} else {
				// Every listed base type picks the size node the same way: series gives xd/ (big)
				// or xx/ (small), single gives sd/ or sx/; only the type node differs. Unlisted
				// types leave both nodes empty, so their URL is base plus thumb plus ".jpg".
				switch (filterType) {
				case XbResourceType.XBRESTYPE_XINGBOOK:
					resTypeNode = "xb/";
					if (isSeries) {
						if (big) {
							imgTypeNode = "xd/";
						} else {
							imgTypeNode = "xx/";
						}
					} else {
						if (big) {
							imgTypeNode = "sd/";
						} else {
							imgTypeNode = "sx/";
						}
					}
					break;
				case XbResourceType.XBRESTYPE_ERGE:
				case XbResourceType.XBRESTYPE_TINGTING:
					resTypeNode = "tt/";
					if (isSeries) {
						if (big) {
							imgTypeNode = "xd/";
						} else {
							imgTypeNode = "xx/";
						}
					} else {
						if (big) {
							imgTypeNode = "sd/";
						} else {
							imgTypeNode = "sx/";
						}
					}
					break;
				case XbResourceType.XBRESTYPE_VIDEO:
					resTypeNode = "yy/";
					if (isSeries) {
						if (big) {
							imgTypeNode = "xd/";
						} else {
							imgTypeNode = "xx/";
						}
					} else {
						if (big) {
							imgTypeNode = "sd/";
						} else {
							imgTypeNode = "sx/";
						}
					}
					break;
				case XbResourceType.XBRESTYPE_HUIBEN: // 海报
					resTypeNode = "hb/";
					if (isSeries) {
						if (big) {
							imgTypeNode = "xd/";
						} else {
							imgTypeNode = "xx/";
						}
					} else {
						if (big) {
							imgTypeNode = "sd/";
						} else {
							imgTypeNode = "sx/";
						}
					}
					break;
				case XbResourceType.XBRESTYPE_BAIKE: // 百科
					resTypeNode = "bk/";
					if (isSeries) {
						if (big) {
							imgTypeNode = "xd/";
						} else {
							imgTypeNode = "xx/";
						}
					} else {
						if (big) {
							imgTypeNode = "sd/";
						} else {
							imgTypeNode = "sx/";
						}
					}
					break;
				case XbResourceType.XBRESTYPE_HUODONG:
					resTypeNode = "hd/";
					if (isSeries) {
						if (big) {
							imgTypeNode = "xd/";
						} else {
							imgTypeNode = "xx/";
						}
					} else {
						if (big) {
							imgTypeNode = "sd/";
						} else {
							imgTypeNode = "sx/";
						}
					}
					break;
				default:
					break;
				}
			}

			// 生成url拼接字符串
			if(isQualityThumb){
				// In server modes the quality URL is base + "/sto/i/jx/" + thumb + ".jpg"; ORI and
				// other modes give base + "jx/" + thumb + ".jpg".
				switch (Constant.TJ_APPMODE) {
				case ENUM_APPMODE_DEV:
				case ENUM_APPMODE_PRO:
				case ENUM_APPMODE_PRO_DEMO:
				case ENUM_APPMODE_ALI:
					thumb = new StringBuffer(SERVER_CDN_DEFAULT).append("/")
							.append("sto/i/").append(resTypeNode).append(getThumb())
							.append(".jpg").toString();
					break;
				case ENUM_APPMODE_ORI:
					thumb = new StringBuffer(SERVER_CDN_DEFAULT)
							.append(resTypeNode).append(imgTypeNode).append(getThumb())
							.append(".jpg").toString();
					break;
				default:
					thumb = new StringBuffer(SERVER_CDN_DEFAULT)
							.append(resTypeNode).append(imgTypeNode).append(getThumb())
							.append(".jpg").toString();
					break;
				}
			}else{
				switch (Constant.TJ_APPMODE) {
				case ENUM_APPMODE_DEV:
				case ENUM_APPMODE_PRO:
				case ENUM_APPMODE_PRO_DEMO:
				case ENUM_APPMODE_ALI:
					// Server modes use fixed paths for books, audio and video, ignoring the nodes
					// computed above, e.g. base "h:80", thumb "abc": single book gives
					// "h:80/sto/i/abc.jpg", series small gives "h:80/sto/i/xb/xl/abc.jpg".
					switch (filterType) {
					case XbResourceType.XBRESTYPE_XINGBOOK:
						if (isSeries) {
							if (big) {
								thumb = new StringBuffer(SERVER_CDN_DEFAULT).append("/sto/i/xb/xx/").append(getThumb()).append(".jpg").toString();
							} else {
								thumb = new StringBuffer(SERVER_CDN_DEFAULT)
										.append("/").append("sto/i/xb/xl/")
										.append(getThumb()).append(".jpg")
										.toString();
							}
						} else {
							thumb = new StringBuffer(SERVER_CDN_DEFAULT).append("/")
									.append("sto/i/").append(getThumb())
									.append(".jpg").toString();
						}
						break;
					case XbResourceType.XBRESTYPE_ERGE:
					case XbResourceType.XBRESTYPE_TINGTING: // 歌词文件
						// Audio types get a lyric file URL ending in ".yclrc" rather than an
						// image, whatever big is.
						thumb = new StringBuffer(SERVER_CDN_DEFAULT).append("/")
								.append("sto/audiocontent/lrc/")
								.append(getThumb()).append(".yclrc").toString();
						break;
					case XbResourceType.XBRESTYPE_VIDEO: // 视频封面
						thumb = new StringBuffer(SERVER_CDN_DEFAULT).append("/")
								.append("sto/video/cover").append("/")
								.append(getThumb()).append(".jpg").toString();
						break;
					default:
						// Remaining types join base, type node, size node and thumb directly.
						thumb = new StringBuffer(SERVER_CDN_DEFAULT)
								.append(resTypeNode).append(imgTypeNode).append(getThumb())
								.append(".jpg").toString();
						break;
					}
					break;
				case ENUM_APPMODE_ORI:
					// ORI example with base P+"i/", a single book, big true and thumb "abc": the
					// result is P+"i/xb/sd/abc.jpg".
					thumb = new StringBuffer(SERVER_CDN_DEFAULT)
							.append(resTypeNode).append(imgTypeNode).append(getThumb())
							.append(".jpg").toString();
					break;
				default:
					thumb = new StringBuffer(SERVER_CDN_DEFAULT)
							.append(resTypeNode).append(imgTypeNode).append(getThumb())
							.append(".jpg").toString();
					break;
				}
			}
		}
		return thumb;
	}
	
	/**
	 * 获取音库歌词thumbUrl
	 * @param big
	 * @param oriId
	 * @return
	 */
	public String getYclrcThumbUrl(boolean big, String oriId){
		// Stays null for every type except ERGE and TINGTING; the background image is keyed by the
		// caller's oriId, not by this resource's thumb.
		String thumb = null;
		
		final int filterType = (resType & XbResourceType.XBRESTYPE_MARK_BASE);
		switch (filterType) {
		case XbResourceType.XBRESTYPE_ERGE: 
		case XbResourceType.XBRESTYPE_TINGTING:
			thumb = new StringBuffer(SERVER_CDN_DEFAULT)
					.append("/").append("sto/audiocontent/bg/").append(oriId)
					.append(".jpg").toString();
			break;
		default:
			break;
		}
		
		return thumb;
	}

	/**
	 * 判断是否为完整URL
	 * 
	 * @return
	 */
	public boolean isFullURL(String urlString) {
		// Substring test anywhere in the string, not only at its start; a null argument throws
		// NullPointerException.
		return (urlString.contains("http://") || urlString.contains("https://") || urlString
				.contains("ftp://"));
	}

	/**
	 * 获得下载的网络路径
	 * 
	 * @return
	 */
	public String getDownUrl() {
		// The signature is MD5 over time, orid, resType and POST_SIGN_KEY concatenated as text in
		// that order; because a long plus a String concatenates, time 1000, orid "a1" and type 5
		// hash "1000a15" followed by the key. The tm, i and t parameters carry those same values.
		long time = System.currentTimeMillis();
		String code = StringUtil.MD5(time + getOrid() + getResType()
				+ Constant.POST_SIGN_KEY);
		return new StringBuilder(NewConstant.SERVER_PARK_XZ_URL)
				.append("?fs=0&t=").append(getResType()).append("&i=")
				.append(getOrid()).append("&tm=").append(time).append("&code=")
				.append(code).toString();
	}

	/**
	 * 获取视频播放的网络路径
	 * 
	 * @return
	 */
	public String getPlayUrl() {
		// Same signed query as getDownUrl, differing only in fs=1 instead of fs=0.
		long time = System.currentTimeMillis();
		String code = StringUtil.MD5(time + getOrid() + getResType()
				+ Constant.POST_SIGN_KEY);
		return new StringBuilder(NewConstant.SERVER_PARK_XZ_URL)
				.append("?fs=1&t=").append(getResType()).append("&i=")
				.append(getOrid()).append("&tm=").append(time).append("&code=")
				.append(code).toString();
	}

	/**
	 * 获取网页打开的播放地址，附带身份信息
	 */
	public String getWebOpenUrl() {
		long time = System.currentTimeMillis();
		// Without an identity the URL ends at the code parameter; with one, '&' plus the
		// identity's extra query text is appended.
		Identify identify = Manager.getIdentify();
		String addInfo = null;
		if (identify != null) {
			addInfo = identify.getUrlAddInfo();
		}
		String code = StringUtil.MD5(time + getOrid() + getResType()
				+ Constant.POST_SIGN_KEY);
		return new StringBuilder(NewConstant.SERVER_PARK_XZ_URL)
				.append("?fs=1&t=").append(getResType()).append("&i=")
				.append(getOrid()).append("&tm=").append(time).append("&code=")
				.append(code).append(addInfo != null ? "&" : "")
				.append(addInfo != null ? addInfo : "").toString();
	}

	public String getOrid() {
		return orid;
	}

	public void setOrid(String orid) {
		this.orid = orid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		// A null, empty or "-" thumb falls back to orid, so thumbnail URLs use the resource id
		// when no separate thumb id was parsed.
		return (thumb == null || "".equals(thumb) || "-".equals(thumb)) ? orid
				: thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public long getMi() {
		return mi;
	}

	public void setMi(long mi) {
		this.mi = mi;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getPointStr() {
		return StringUtil.getViewNumString(this.point);
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public long getPtime() {
		return ptime;
	}

	public void setPtime(long ptime) {
		this.ptime = ptime;
	}

	public int getMinAge() {
		return minAge;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getSprice() {
		// When Constant.pricetype is 1 the stored original price is hidden and 0 is returned;
		// setSprice still stores the value.
		if (Constant.pricetype == 1) {
			return 0;
		}
		return sprice;
	}

	public void setSprice(int sprice) {
		this.sprice = sprice;
	}

	public boolean isQualityThumb() {
		return isQualityThumb;
	}

	public void setQualityThumb(boolean isQualityThumb) {
		this.isQualityThumb = isQualityThumb;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getTags() {
		return tags;
	}

	public SparseArray<String> getSparseTags() {
		// Null or empty tags give null, not an empty array, so callers must check.
		if (this.tags == null || "".equals(this.tags)) {
			return null;
		}

		SparseArray<String> sparseTags = new SparseArray<String>();
		String[] infos = this.tags.split(",");
		int len = infos.length;
		// Parts pair up as id,name: "3,story,7,song,9" gives 3 to story and 7 to song, and the
		// unpaired trailing "9" is dropped because i+1 must stay in range. Keys go through
		// StringUtil.toInt with 0 passed as the default.
		for (int i = 0; i + 1 < len; i += 2) {
			sparseTags.append(StringUtil.toInt(infos[i], 0), infos[i + 1]);
		}

		return sparseTags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getMaker() {
		return maker;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRefResInfos() {
		return refResInfos;
	}

	public void setRefResInfos(String refResInfos) {
		this.refResInfos = refResInfos;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}

	public int getDownNum() {
		return downNum;
	}

	public void setDownNum(int downNum) {
		this.downNum = downNum;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public long getMyLastLTime() {
		return myLastLTime;
	}

	public void setMyLastLTime(long myLastLTime) {
		this.myLastLTime = myLastLTime;
	}

	public long getMyLastCTime() {
		return myLastCTime;
	}

	public void setMyLastCTime(long myLastCTime) {
		this.myLastCTime = myLastCTime;
	}

	public long getMyLastDTime() {
		return myLastDTime;
	}

	public void setMyLastDTime(long myLastDTime) {
		this.myLastDTime = myLastDTime;
	}

	public long getMyLastPTime() {
		return myLastPTime;
	}

	public void setMyLastPTime(long myLastPTime) {
		this.myLastPTime = myLastPTime;
	}

	/**
	 * 获取Download类型 作为下载时的taskType
	 * 
	 * @return
	 */
	public int getDownTaskType() {
		// Compares the whole resType, so only an exact ERGE value yields TASK_TYPE_TINGMUSIC;
		// TINGTING and every other value, series-flagged ERGE included, keep TASK_TYPE_TINGSTORY.
		int downTaskType = TaskItem.TASK_TYPE_TINGSTORY;
		if (resType == XbResourceType.XBRESTYPE_ERGE) {
			downTaskType = TaskItem.TASK_TYPE_TINGMUSIC;
		} else if (resType == XbResourceType.XBRESTYPE_TINGTING) {
			// 沿用默认下载类型
		}

		return downTaskType;
	}

	public int getSeriesType() {
		// Sets the series bit; a type that already carries it comes back unchanged.
		return resType | XbResourceType.XBRESTYPE_MARK_SERIES;
	}

	public void parserData(String data) {
		data = filterParserData(data);

		// Parts are positional: orid, name, thumb, mi, point, hot, ptime, minAge, maxAge, sprice,
		// then optional owner, brief, duration and the list-13 field. split drops trailing empty
		// parts, and a short record stops at the first missing index, keeping fields already set
		// while the exception is swallowed.
		String[] infos = data.split(SPLITTAG);
		try {
			setOrid(infos[0]);
			setName(infos[1]);
			setThumb(infos[2]);
			setMi(StringUtil.toLong(infos[3], 0));
			setPoint(StringUtil.toInt(infos[4], 0));
			setHot(StringUtil.toInt(infos[5], 0));
			setPtime(StringUtil.toLong(infos[6], 0));
			setMinAge(StringUtil.toInt(infos[7], 0));
			setMaxAge(StringUtil.toInt(infos[8], 0));
			setSprice(StringUtil.toInt(infos[9], 0));
			// 扩展字段，数据较长时才存在
			if (infos.length > 10) {
				setOwner(infos[10]);
				setBrief(infos[11]);
				setDuration(StringUtil.toInt(infos[12], 0));
				parserList13Data(infos[13]);
			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	public void parserExtendData(String edata) {
		edata = filterParserData(edata);

		// Positional: language, gender, price, member, tags, owner, then index 6 passed to
		// setMember after index 3; missing trailing parts leave the earlier setters applied.
		String[] infos = edata.split(SPLITTAG);
		try {
			setLanguage(infos[0]);
			setGender(StringUtil.toInt(infos[1], 0));
			setPrice(StringUtil.toInt(infos[2], 0));
			setMember(infos[3]);
			setTags(infos[4]);
			setOwner(infos[5]);
			setMember(infos[6]);
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Subclasses build the bean handed to the download service; XbResourceArray returns null.
	 */
	public abstract DownloadResouceBean getDownloadResouceBean();

	public void parserJianjieData(String Info) {
		Info = filterParserData(Info);
		setSummary(Info);
	}

	public void parserGuanlianData(String glInfo) {
		glInfo = filterParserData(glInfo);
		setRefResInfos(glInfo);
	}

	/**
	 * Receives the fourteenth part of a long parserData record, unfiltered.
	 */
	public abstract void parserList13Data(String data);

	public abstract void parserQita(String qInfo);

	/**
	 * Order is like, collect, download and play counts; missing parts keep their previous values.
	 */
	public void parserTongji(String tInfo) {
		tInfo = filterParserData(tInfo);

		String[] infos = tInfo.split(SPLITTAG);
		try {
			setLikeNum(StringUtil.toInt(infos[0], 0));
			setCollectNum(StringUtil.toInt(infos[1], 0));
			setDownNum(StringUtil.toInt(infos[2], 0));
			setPlayNum(StringUtil.toInt(infos[3], 0));
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	/**
	 * Order is my last like, collect, download and play times; missing parts keep their previous
	 * values.
	 */
	public void parserWode(String wInfo) {
		wInfo = filterParserData(wInfo);

		String[] infos = wInfo.split(SPLITTAG);
		try {
			setMyLastLTime(StringUtil.toLong(infos[0], 0));
			setMyLastCTime(StringUtil.toLong(infos[1], 0));
			setMyLastDTime(StringUtil.toLong(infos[2], 0));
			setMyLastPTime(StringUtil.toLong(infos[3], 0));
		} catch (ArrayIndexOutOfBoundsException e) {

		}
	}

	public String filterParserData(String data) {
		if (data != null) {
			// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<"; null comes back as
			// null.
			data = data.replace("&lt;", "<").replace("&gt;", ">")
					.replace("&amp;", "&");
		}
		return data;
	}

	/**
	 * 获取资源类型
	 * 
	 * @return
	 */
	public int getResType() {
		return this.resType;
	}

	/**
	 * 设置资源类型
	 * 
	 * @param resType
	 *            资源类型，如果为旧类型，需要转换成新类型后保存，详见{@link XbResourceType#checkOldType(int)}
	 */
	public void setResType(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
	}

	public String getFirstIntelName() {
		// Derives the display name from the directory number mi.
		return MultIntelUtil.getFirstIntelName(mi);
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getVideoPlayType() {
		return videoPlayType;
	}

	public void setVideoPlayType(int videoPlayType) {
		this.videoPlayType = videoPlayType;
	}

	public String getVideoPlayParams() {
		return videoPlayParams;
	}

	public void setVideoPlayParams(String videoPlayParams) {
		this.videoPlayParams = videoPlayParams;
	}

	public int getOd() {
		return od;
	}

	public void setOd(int od) {
		this.od = od;
	}

	public int getDownstate() {
		return downstate;
	}

	public void setDownstate(int downstate) {
		this.downstate = downstate;
	}

	/**
	 * 将下载任务状态转换为资源下载状态
	 */
	public static int getDownstateByTaskItemState(int state) {
		// Unrecognised task states fall through to DOWNLOAD_FAILED; DELETE maps to NOEXIST, the
		// same value a fresh resource starts with.
		int downstate = DOWNSTATE_DOWNLOAD_FAILED;
		switch (state) {
		case TaskItem.TASK_STATE_NEW:
		case TaskItem.TASK_STATE_WAIT:
		case TaskItem.TASK_STATE_PREPARE:
		case TaskItem.TASK_STATE_RUNNING:
			downstate = DOWNSTATE_DOWNLOADING;
			break;
		case TaskItem.TASK_STATE_PAUSED:
			downstate = DOWNSTATE_DOWNLOAD_PAUSE;
			break;
		case TaskItem.TASK_STATE_DONE:
			downstate = DOWNSTATE_DOWNLOADED;
			break;
		case TaskItem.TASK_STATE_DELETE:
			downstate = DOWNSTATE_NOEXIST;
			break;
		}

		return downstate;
	}

	/**
	 * -1 holds only until the constructor runs, and the constructor always overwrites it.
	 */
	private int resType = -1; // XbResourceType类型

	private String orid; // ORID标识号
	private String name; // ORID名称
	private String thumb; // 缩略图orid，为空或"-"时用orid表示
	/**
	 * When true, getThumbUrl builds the jx/ quality path instead of the per-type nodes.
	 */
	private boolean isQualityThumb = false;
	/**
	 * Width and height start at -1 until set; nothing in this class reads them.
	 */
	private int thumbWidth = -1;
	private int thumbHeight = -1;

	private long mi; // 目录编号
	private int point; // 资源星级/数量级
	private int hot; // 资源热度星级
	private long ptime; // 最后一次修改的时间

	private int minAge; // 最小适合年龄
	private int maxAge; // 最大适合年龄
	private int sprice; // 原价

	private String language; // 语言代码
	private int gender; // 性别代码
	private int price; // 当前价格
	private String member; // VIP编号

	private String tags; // 标签数据，逗号分隔，编号与名称交替排列
	private String maker; // 内容提供者
	private String summary; // 简介
	private String refResInfos; // 关联资源信息

	private int likeNum; // 点赞数
	private int collectNum; // 收藏数
	private int downNum; // 下载数
	private int playNum; // 播放数

	private long myLastLTime; // 我的最后一次点赞时间
	private long myLastCTime; // 我的最后一次收藏时间
	private long myLastDTime; // 我的最后一次下载时间
	private long myLastPTime; // 我的最后一次播放时间

	private String owner; // 作者
	private String brief; // 简注
	private long duration; // 时长
	private int videoPlayType; // 网络视频播放类型，见VIDEO_PLAYTYPE_*
	private String videoPlayParams; // 视频播放地址，可能需转换播放url地址
	private int od = -1; // 预约优先级
	private int downstate = DOWNSTATE_NOEXIST; // 下载状态，见DOWNSTATE_*
}
