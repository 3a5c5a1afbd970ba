/*
 * Keeps list items in an internal list and answers count, item and position-based ids from it.
 * Subclasses supply getView and share act and the uiScale read once from Manager.
 */
package com.qm.paint.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.qm.common.Manager;

import java.util.ArrayList;

/**
 * 作品列表适配器基类
 */
public abstract class BaseAllAdapter extends BaseAdapter {
	protected final Activity act;
	/** UI缩放比 */
	protected final float uiScale;
	protected final ArrayList<Object> data = new ArrayList<Object>();

	public BaseAllAdapter(Activity act) {
		this.act = act;
		this.uiScale = Manager.getUiScale(act);
	}

	/**
	 * Copies the given items instead of keeping the caller's list, so later changes to that list
	 * need another setData; null just empties it.
	 */
	public void setData(ArrayList<Object> datas) {
		data.clear();
		if (datas != null) {
			data.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
