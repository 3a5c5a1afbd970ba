/*
 * Plain ViewPager subclass that adds only a context-only constructor.
 */
package com.qm.huiben.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * 绘本翻页控件
 */
public class ViewPagerModify extends ViewPager {

	public ViewPagerModify(Context context) {
		super(context);
	}
}
