/*
 * Base list adapter with a loading-more callback whose item views come from the shared video UI
 * factory with no click callback, so items keep their default click handling.
 */
package com.qm.cinema.adapter;

import android.app.Activity;

import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;

/**
 * 影院全部适配器
 */
public class VideoAllAdapter extends BaseAllAdapter {

	public VideoAllAdapter(Activity act, LoadingMoreUI.Callback callback) {
		super(act, callback);
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		return VideoPhAdapter.getVideoUI(act, uiScale, resType, isAllBlock, null);
	}
}
