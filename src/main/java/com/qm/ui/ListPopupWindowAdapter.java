/*
 * Turns a list of strings into rows of centered TextViews for a drop-down list. The row height and
 * text size are scaled through CommonFun, and a recycled row is reused by resetting only its text.
 */
package com.qm.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovo.qmpark.common.CommonFun;

import java.util.List;

/**
 * DropListView 下拉列表的适配器：每项一行文本
 */
public class ListPopupWindowAdapter extends BaseAdapter {

	private final List<String> data;
	private final Context context;

	public ListPopupWindowAdapter(List<String> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is shown as having zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter has one row type, so any view handed back for reuse
		// is a TextView it created.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonFun.getRealSizeByAutoLayout(80)));
			tv.setGravity(Gravity.CENTER);
			// Set in pixels because getRealSizeByAutoLayout already returns a value scaled for the
			// screen.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonFun.getRealSizeByAutoLayout(30));
			tv.setTextColor(0xFF333333);
		}
		// Set on every call, because a reused row still shows its previous text.
		tv.setText(data.get(position));
		return tv;
	}
}
