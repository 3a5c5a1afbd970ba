/*
 * Base list adapter whose item views come from the shared video UI factory. Film and short-video
 * items are wired to a callback that starts playback with this adapter's series type and series
 * id.
 */
package com.qm.cinema.adapter;

import android.app.Activity;

import com.qm.cinema.bean.VideoBean;
import com.qm.cinema.ui.BlockVideoItemUI_Callback;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;

/**
 * 剧集详情中的分集列表，点击分集带着剧集信息播放
 */
public class SeriesVideoAdapter extends BaseAllAdapter {
	private final int seriesType;
	private final String seriesId;

	private final BlockVideoItemUI_Callback videoCallback = new BlockVideoItemUI_Callback() {
		@Override
		public boolean clickVideo(VideoBean video) {
			XbResourceType.startVideo(act, video, seriesType, seriesId);
			// Returning true tells the item view the click is handled, so it skips its default
			// resource page.
			return true;
		}
	};

	public SeriesVideoAdapter(Activity act, int seriesType, String seriesId) {
		super(act, null);
		this.seriesType = seriesType;
		this.seriesId = seriesId;
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		return VideoPhAdapter.getVideoUI(act, uiScale, resType, isAllBlock, videoCallback);
	}
}
