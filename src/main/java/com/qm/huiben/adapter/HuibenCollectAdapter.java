/*
 * Collected picture-book list. Entry views come from HuibenPHAdapter.getHuibenUI, and onDataChange
 * is empty, so a data change triggers nothing extra here.
 */
package com.qm.huiben.adapter;

import android.app.Activity;

import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;

/**
 * 我收藏的绘本适配器
 */
public class HuibenCollectAdapter extends BasePHAdapter {

	public HuibenCollectAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCall) {
		super(act, loadingMoreCall);
	}

	@Override
	public void onDataChange() {
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean newInstance) {
		return HuibenPHAdapter.getHuibenUI(act, uiScale, resType);
	}
}
