/*
 * Shows one class detail as a single list: four fixed header rows, then one row per topic. The
 * header views are built once in the constructor and returned again on every getView call with
 * fresh data. Only topic rows are recycled. setData swaps the whole ECloudGradeDetail and redraws.
 * The adapter also receives download callbacks and sends each one to the three book views from the
 * current-lesson and previous/next rows, so book progress can update without rebinding rows;
 * delete and list events only trigger a redraw.
 */
package com.qm.ecloud.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qm.common.Manager;
import com.qm.ecloud.bean.ECloudGradeDetail;
import com.qm.ecloud.view.ECloudGradeDetailCurrentView;
import com.qm.ecloud.view.ECloudGradeDetailGroupTitleView;
import com.qm.ecloud.view.ECloudGradeDetailPrevNextView;
import com.qm.ecloud.view.ECloudGradeDetailTopView;
import com.qm.ecloud.view.ECloudGradeDetailTopicItemView;
import com.qm.ecloud.view.IECloudGradeDetailViewCallBack;
import com.qm.ecloud.view.IECloudViewUpdateDown;
import com.qm.service.download.ViewDownloadListener;

/**
 * 班级详情列表：顶部课程信息、本期课、上期/下期课、课程互动标题，之后是话题
 */
public class ECloudGradeDetailAdapter extends BaseAdapter implements ViewDownloadListener {
	/** 话题之前的固定行数 */
	private static final int FIXED_ROWS = 4;

	private final Activity act;
	private final IECloudGradeDetailViewCallBack callback;
	private final float uiScaleX;
	/**
	 * These header views are single instances, not recycled views. Positions 0 to 3 always return
	 * the same objects after rebinding their data.
	 */
	private final ECloudGradeDetailTopView topView;
	private final ECloudGradeDetailCurrentView currentView;
	private final ECloudGradeDetailPrevNextView prevNextView;
	private final ECloudGradeDetailGroupTitleView groupTitleView;
	/**
	 * Built once in the constructor, in this order: the current lesson's book view, the previous
	 * lesson's view, the next lesson's view. Every download callback walks this array.
	 */
	private final IECloudViewUpdateDown[] bookViews;
	private ECloudGradeDetail detail;

	public ECloudGradeDetailAdapter(Activity act, IECloudGradeDetailViewCallBack callback) {
		this.act = act;
		this.callback = callback;
		this.uiScaleX = Manager.getUiScaleX(act);
		topView = new ECloudGradeDetailTopView(act, uiScaleX, callback);
		currentView = new ECloudGradeDetailCurrentView(act, uiScaleX, callback);
		prevNextView = new ECloudGradeDetailPrevNextView(act, callback, uiScaleX);
		groupTitleView = new ECloudGradeDetailGroupTitleView(act, callback, uiScaleX);
		bookViews = new IECloudViewUpdateDown[] { currentView.getBookView(), prevNextView.getPrev(), prevNextView.getNext() };
	}

	public void setData(ECloudGradeDetail detail) {
		this.detail = detail;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No rows exist until setData gives a non-null detail. For example, 5 topics give 4 + 5 =
		// 9 rows.
		return detail == null ? 0 : FIXED_ROWS + detail.topics.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows 0 to 3 all map to the detail itself; a topic row maps by offset, for example row 6
		// maps to topics[2].
		return position < FIXED_ROWS ? detail : detail.topics.get(position - FIXED_ROWS);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Five types: one for each fixed row plus one shared by all topic rows. This keeps a
		// header view from ever being handed back as convertView for a topic row.
		return FIXED_ROWS + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, position 2 gives type 2, and positions 4, 9 and beyond all give type 4.
		return Math.min(position, FIXED_ROWS);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (position) {
			case 0:
				topView.setData(detail.gradeId, detail.courseId, detail.courseNum, detail.gradeName, detail.courseName,
						detail.iconUrl, detail.teacher);
				return topView;
			case 1:
				currentView.setECloudContent(detail.curContent, detail.teacher);
				return currentView;
			case 2:
				prevNextView.setData(detail.prevContent, detail.nextContent, detail.teacher);
				return prevNextView;
			case 3:
				// The group id here is the one the service parser stored in the detail's own Group
				// object.
				groupTitleView.setData(detail.getGroup().getOrid());
				return groupTitleView;
			default:
				// Topic rows are the only rows that reuse convertView; the fixed rows ignore it.
				ECloudGradeDetailTopicItemView itemView = convertView instanceof ECloudGradeDetailTopicItemView ? (ECloudGradeDetailTopicItemView) convertView
						: new ECloudGradeDetailTopicItemView(act, callback, uiScaleX);
				itemView.setData(detail.topics.get(position - FIXED_ROWS));
				return itemView;
		}
	}

	@Override
	public void onState(String taskId, int state) {
		// Every state event goes to all three book views together with the task id. Matching the
		// id to a view is left to the views; ECloudContent documents the task id as equal to the
		// book id.
		for (IECloudViewUpdateDown view : bookViews) {
			view.updateView(taskId, state);
		}
	}

	@Override
	public void onProgress(String taskId, int percent) {
		for (IECloudViewUpdateDown view : bookViews) {
			view.updateProgress(taskId, percent);
		}
	}

	@Override
	public void onError(String taskId, int code) {
		// An error becomes a state update with the fixed value 6. The error code itself is not
		// passed on.
		onState(taskId, 6);
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		for (IECloudViewUpdateDown view : bookViews) {
			view.onCreateDownloadTask(taskId);
		}
	}

	@Override
	public void onDelete(String taskId) {
		// Unlike the other callbacks, delete and list events are not sent to the book views; they
		// redraw the rows through getView.
		notifyDataSetChanged();
	}

	@Override
	public void onList() {
		notifyDataSetChanged();
	}
}
