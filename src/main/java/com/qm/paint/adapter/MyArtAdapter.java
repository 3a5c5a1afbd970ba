/*
 * Adapter whose items are image path strings, each shown by a MyArtListItemUI row that receives
 * the one shared callback.
 */
package com.qm.paint.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qm.paint.ui.MyArtListItemUI;

/**
 * 我的作品列表，数据为图片的绝对路径
 */
public class MyArtAdapter extends BaseAllAdapter {
	private final MyArtListItemUI.Callback callback;

	public MyArtAdapter(Activity act, MyArtListItemUI.Callback callback) {
		super(act);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyArtListItemUI itemUI;
		// Reuses a recycled row only when it is a MyArtListItemUI; otherwise it builds one with
		// full-width, wrap-content list params.
		if (convertView instanceof MyArtListItemUI) {
			itemUI = (MyArtListItemUI) convertView;
		} else {
			itemUI = new MyArtListItemUI(act, uiScale, callback);
			itemUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		// Items must be Strings, or this cast fails.
		itemUI.setData((String) getItem(position));
		return itemUI;
	}
}
