/*
 * Feeds a list widget with class rows. setData copies the caller's list into a list the adapter
 * owns and asks the widget to redraw. getView then binds each ECloudGrade to a reusable
 * ECloudGradeListItemView built with the stored horizontal scale.
 */
package com.qm.ecloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qm.ecloud.bean.ECloudGrade;
import com.qm.ecloud.view.ECloudGradeListItemView;

import java.util.ArrayList;

/**
 * 班级列表适配器
 */
public class ECloudGradeAdapter extends BaseAdapter {
	private final Context context;
	private final float uiScaleX;
	/**
	 * This is the adapter's own copy. Later changes to the list passed to setData show up only
	 * when setData is called again.
	 */
	private final ArrayList<ECloudGrade> grades = new ArrayList<ECloudGrade>();

	public ECloudGradeAdapter(Context context, float uiScaleX) {
		this.context = context;
		this.uiScaleX = uiScaleX;
	}

	public void setData(ArrayList<ECloudGrade> data) {
		grades.clear();
		// A null argument just leaves the list empty, so getCount returns 0 and no rows are drawn.
		if (data != null) {
			grades.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return grades.size();
	}

	@Override
	public Object getItem(int position) {
		return grades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is already a grade item view. Otherwise a new one is
		// built with the context and scale given to the constructor.
		ECloudGradeListItemView itemView = convertView instanceof ECloudGradeListItemView ? (ECloudGradeListItemView) convertView
				: new ECloudGradeListItemView(context, uiScaleX);
		itemView.setData(grades.get(position));
		return itemView;
	}
}
