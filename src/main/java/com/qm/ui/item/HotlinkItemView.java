/*
 * Adds nothing to the base item view, so the item is an area with only the base view's own
 * behaviour.
 */
package com.qm.ui.item;

import android.content.Context;

import cn.tallenix.xbook.item.BaseItem;

import com.qm.common.DisplayHelper;
import com.qm.ui.page.BasePageView;

/**
 * 热区：透明的点击区域
 */
public class HotlinkItemView extends BaseItemView {

	public HotlinkItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context, pageView, item, displayHelper);
	}
}
