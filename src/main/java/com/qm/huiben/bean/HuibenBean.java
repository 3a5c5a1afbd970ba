/*
 * Parses a picture book's extra-info string into a screen orientation, an audio address, and
 * paired page start times and image addresses. The lists are final and returned as they are, so
 * callers holding them see the results of later parses.
 */
package com.qm.huiben.bean;

import android.content.pm.ActivityInfo;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 绘本实体：一条音频和若干页图片，每页有其在音频中的开始时间
 */
public class HuibenBean extends XbResource {
	private static final long serialVersionUID = 4471289305170734718L;

	private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private String audioUrl;
	private final ArrayList<String> imgs = new ArrayList<String>();
	private final ArrayList<Integer> offsets = new ArrayList<Integer>();

	public HuibenBean(int resType) {
		super(resType);
	}

	public int getOrientation() {
		return orientation;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	/** 各页图片地址 */
	public ArrayList<String> getImgs() {
		return imgs;
	}

	/** 各页在音频中的开始时间(ms)，与getImgs()一一对应 */
	public ArrayList<Integer> getOffsets() {
		return offsets;
	}

	//绘本在线播放，不用下载
	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	@Override
	public void parserList13Data(String data) {
	}

	/**
	 * 其他信息：屏幕方向`音频地址`第1页开始时间`第1页图片地址`第2页开始时间`第2页图片地址...
	 */
	@Override
	public void parserQita(String qInfo) {
		qInfo = super.filterParserData(qInfo);
		if (qInfo == null) {
			return;
		}
		String[] infos = qInfo.split(SPLITTAG);
		// When the first field does not parse, the orientation falls back to unspecified, the
		// default passed to toInt.
		orientation = StringUtil.toInt(infos[0], ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (infos.length > 1) {
			audioUrl = infos[1];
		}
		// Both lists are cleared before refilling, so parsing again does not append duplicates.
		imgs.clear();
		offsets.clear();
		// Pairs start at index 2, and a trailing unpaired field is ignored, e.g. 7 fields give
		// pairs (2,3) and (4,5) and drop index 6.
		for (int i = 2; i + 1 < infos.length; i += 2) {
			offsets.add(StringUtil.toInt(infos[i], 0));
			imgs.add(infos[i + 1]);
		}
	}
}
