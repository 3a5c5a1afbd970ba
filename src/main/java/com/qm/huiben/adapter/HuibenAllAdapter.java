/*
 * Supplies the all-items list's entry views through HuibenPHAdapter.getHuibenUI, ignoring
 * isAllBlock, so other resource types get null.
 */
package com.qm.huiben.adapter;

import android.app.Activity;

import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;

/**
 * 绘本全部适配器
 */
public class HuibenAllAdapter extends BaseAllAdapter {

	public HuibenAllAdapter(Activity act, LoadingMoreUI.Callback callback) {
		super(act, callback);
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		return HuibenPHAdapter.getHuibenUI(act, uiScale, resType);
	}
}
