/*
 * Ranking adapter whose static getHuibenUI is shared by the other picture-book adapters in this
 * package. Each adapter calls it with its own activity and scale.
 */
package com.qm.huiben.adapter;

import android.app.Activity;

import com.qm.common.XbResourceType;
import com.qm.huiben.ui.BlockHuibenListItemUI;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.IXbResUI;

/**
 * 绘本排行适配器
 */
public class HuibenPHAdapter extends BasePHAdapter {

	public HuibenPHAdapter(Activity act) {
		super(act);
	}

	@Override
	public void onDataChange() {
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean newInstance) {
		return getHuibenUI(act, uiScale, resType);
	}

	/**
	 * 单个绘本(基础类型112)的列表项，其他类型返回null
	 */
	static IXbResUI getHuibenUI(Activity act, float uiScale, int resType) {
		// Both checks must hold: the base type matches, and the type is not a series type.
		if (XbResourceType.getBaseType(resType) == XbResourceType.XBRESTYPE_HUIBEN && !XbResourceType.isSeriesType(resType)) {
			return new BlockHuibenListItemUI(act, uiScale);
		}
		return null;
	}
}
