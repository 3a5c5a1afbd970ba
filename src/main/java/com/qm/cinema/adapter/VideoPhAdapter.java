/*
 * Holds the factory that picks a video item view by resource type, which every cinema adapter here
 * calls. It is also a BasePHAdapter subclass that uses that factory without a callback. Whatever
 * boolean an adapter passes in becomes the view's horizontal padding flag.
 */
package com.qm.cinema.adapter;

import android.app.Activity;

import com.qm.cinema.ui.BlockVideoItemUI_Callback;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.cinema.ui.BlockVideoItemUI_Series;
import com.qm.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.IXbResUI;

/**
 * 影院排行适配器
 */
public class VideoPhAdapter extends BasePHAdapter {

	public VideoPhAdapter(Activity act) {
		super(act);
	}

	@Override
	public void onDataChange() {
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean needPaddingH) {
		return getVideoUI(act, uiScale, resType, needPaddingH, null);
	}

	/**
	 * 视频(基础类型96)的UI：剧集→Series，97电影→DianYing，99小视频→XiaoShiPin，其他→DianYing；非视频返回null
	 */
	static IXbResUI getVideoUI(Activity act, float uiScale, int resType, boolean needPaddingH, BlockVideoItemUI_Callback callback) {
		if (XbResourceType.getBaseType(resType) != XbResourceType.XBRESTYPE_VIDEO) {
			return null;
		}
		// Series types are tested before the short-video type, and the callback is not passed to
		// the series view, so only film and short-video items can report clicks to the caller.
		if (XbResourceType.isSeriesType(resType)) {
			return new BlockVideoItemUI_Series(act, uiScale, needPaddingH);
		} else if (resType == XbResourceType.XBRESTYPE_VIDEO_XIAOSHIPIN) {
			return new BlockVideoItemUI_XiaoShiPin(act, uiScale, callback, needPaddingH);
		}
		return new BlockVideoItemUI_DianYing(act, uiScale, callback, needPaddingH);
	}
}
