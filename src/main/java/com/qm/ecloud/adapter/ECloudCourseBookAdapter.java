/*
 * Backs the list of lessons in a course detail view and relays download events to the row views it
 * created. getView reuses ECloudCourseBookItemView rows and registers each newly created one in
 * downViewRefs. Download callbacks walk that list and forward state, progress and task creation to
 * each live row. Deletion and list refresh rebind every row through notifyDataSetChanged.
 */
package com.qm.ecloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.qm.ecloud.bean.ECloudContent;
import com.qm.ecloud.view.ECloudCourseBookItemView;
import com.qm.ecloud.view.IECloudGradeDetailViewCallBack;
import com.qm.ecloud.view.IECloudViewUpdateDown;
import com.qm.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 课程详情中全部课的适配器，并把下载进度转给各个课的界面
 */
public class ECloudCourseBookAdapter extends BaseAdapter implements ViewDownloadListener {
	private final Context context;
	private final IECloudGradeDetailViewCallBack callback;
	private final float uiScaleX;
	private final ArrayList<ECloudContent> contents = new ArrayList<ECloudContent>();
	private boolean isTeacher;
	/** 弱引用持有行界面 */
	private final ArrayList<WeakReference<IECloudViewUpdateDown>> downViewRefs = new ArrayList<WeakReference<IECloudViewUpdateDown>>();

	public ECloudCourseBookAdapter(Context context, IECloudGradeDetailViewCallBack callback, float uiScaleX) {
		this.context = context;
		this.callback = callback;
		this.uiScaleX = uiScaleX;
	}

	public void setData(ArrayList<ECloudContent> data, boolean isTeacher) {
		this.isTeacher = isTeacher;
		// The data is copied into the adapter's own list, so later changes to the caller's list
		// are not seen until setData is called again. A null argument yields an empty list.
		contents.clear();
		if (data != null) {
			contents.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ECloudCourseBookItemView itemView;
		if (convertView instanceof ECloudCourseBookItemView) {
			itemView = (ECloudCourseBookItemView) convertView;
		} else {
			itemView = new ECloudCourseBookItemView(context, uiScaleX, callback);
			// Only new views are registered, so each row view appears once in the list however
			// often it is recycled.
			itemView.setLayoutParams(new AbsListView.LayoutParams(itemView.getRealWidth(), itemView.getRealHeight()));
			downViewRefs.add(new WeakReference<IECloudViewUpdateDown>(itemView));
		}
		itemView.setECloudContent(contents.get(position), isTeacher);
		return itemView;
	}

	/**
	 * 转给仍存活的行界面，已回收的引用同时清除
	 */
	private void dispatch(int what, String taskId, int value) {
		Iterator<WeakReference<IECloudViewUpdateDown>> it = downViewRefs.iterator();
		// Every live row receives every event, whatever content it currently shows. The what value
		// selects the call: 0 for state, 1 for progress, any other value for task creation.
		while (it.hasNext()) {
			IECloudViewUpdateDown view = it.next().get();
			if (view == null) {
				it.remove();
			} else if (what == 0) {
				view.updateView(taskId, value);
			} else if (what == 1) {
				view.updateProgress(taskId, value);
			} else {
				view.onCreateDownloadTask(taskId);
			}
		}
	}

	@Override
	public void onState(String taskId, int state) {
		dispatch(0, taskId, state);
	}

	@Override
	public void onProgress(String taskId, int percent) {
		dispatch(1, taskId, percent);
	}

	@Override
	public void onError(String taskId, int code) {
		// Errors are forwarded as state value 6 through the same path as onState, and the error
		// code is not passed on.
		dispatch(0, taskId, 6);
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		dispatch(2, taskId, 0);
	}

	@Override
	public void onDelete(String taskId) {
		// Rebinds all visible rows rather than updating one.
		notifyDataSetChanged();
	}

	@Override
	public void onList() {
		notifyDataSetChanged();
	}
}
