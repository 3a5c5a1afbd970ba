/*
 * Online-play video resource whose type combines the video base type with a child type; it never
 * supplies a download bean.
 */
package com.qm.cinema.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.service.download.DownloadResouceBean;

/**
 * 奇米视频实体（单个视频）
 */
public class VideoBean extends XbResource {
	private static final long serialVersionUID = -2301895742687702351L;

	/**
	 * @param childType 视频子类型(0~3)，资源类型为0x60|childType
	 */
	public VideoBean(int childType) {
		super(XbResourceType.XBRESTYPE_VIDEO | childType);
	}

	//视频在线播放，不用下载
	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	/**
	 * "播放类型,播放参数"，播放类型见VIDEO_PLAYTYPE_*
	 */
	@Override
	public void parserList13Data(String data) {
		if (data != null) {
			// Only the first two fields are read; e.g. "2,abc" sets play type 2 and params abc,
			// and a non-numeric first field gives play type 0.
			String[] infos = data.split(",");
			setVideoPlayType(StringUtil.toInt(infos[0], 0));
			if (infos.length >= 2) {
				setVideoPlayParams(infos[1]);
			}
		}
	}

	@Override
	public void parserQita(String qInfo) {
		super.filterParserData(qInfo);
	}
}
