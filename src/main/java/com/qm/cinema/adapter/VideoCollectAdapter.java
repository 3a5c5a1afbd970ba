/*
 * BasePHAdapter subclass whose item views come from the shared video UI factory; the boolean it
 * receives is forwarded as the padding flag, and data changes need no extra work.
 */
package com.qm.cinema.adapter;

import android.app.Activity;

import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;

/**
 * 我的影院（收藏）适配器
 */
public class VideoCollectAdapter extends BasePHAdapter {

	public VideoCollectAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCall) {
		super(act, loadingMoreCall);
	}

	@Override
	public void onDataChange() {
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean newInstance) {
		return VideoPhAdapter.getVideoUI(act, uiScale, resType, newInstance, null);
	}
}
