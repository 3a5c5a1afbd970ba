/*
 * Selected-items adapter that, whatever isLargePic says, builds entries through
 * HuibenPHAdapter.getHuibenUI, so other resource types yield null.
 */
package com.qm.huiben.adapter;

import android.app.Activity;

import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.XbResBlockTitleUI;

/**
 * 绘本精选适配器
 */
public class HuibenJXAdapter extends BaseJXAdapter {

	public HuibenJXAdapter(Activity act, XbResBlockTitleUI.Callback callback) {
		super(act, callback);
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isLargePic) {
		return HuibenPHAdapter.getHuibenUI(act, uiScale, resType);
	}
}
