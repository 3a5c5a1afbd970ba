/*
 * BaseJXAdapter subclass that builds item views through the shared video UI factory; the
 * large-picture flag it receives is forwarded as the horizontal padding flag, with no click
 * callback.
 */
package com.qm.cinema.adapter;

import android.app.Activity;

import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.XbResBlockTitleUI;

/**
 * 影院精选适配器
 */
public class VideoJXAdapter extends BaseJXAdapter {

	public VideoJXAdapter(Activity act, XbResBlockTitleUI.Callback callback) {
		super(act, callback);
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isLargePic) {
		return VideoPhAdapter.getVideoUI(act, uiScale, resType, isLargePic, null);
	}
}
