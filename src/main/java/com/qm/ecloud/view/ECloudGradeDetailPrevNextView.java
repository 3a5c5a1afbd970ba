/*
 * Places two course book item views on a white strip, one against the left edge and one against
 * the right. Each child is sized by its own getRealWidth and getRealHeight. setData gives the
 * previous content to the left view with marker 1 and the next content to the right view with
 * marker 2. Both children share the caller's callback, and getPrev and getNext expose them to the
 * host.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.qm.ecloud.bean.ECloudContent;

/**
 * 绘本内容浏览前后分页--上一页、下一页
 * 
 */
public class ECloudGradeDetailPrevNextView extends RelativeLayout {
	private static final int BASE_ITEM_TOP = 16;// 页间距
	private static final int BASE_ITEM_BOTTOM = 34;
	private static final int BASE_H_MARGIN = 13;// 左右边距

	public ECloudGradeDetailPrevNextView(Context context) {
		super(context);
	}

	private ECloudCourseBookItemView prev;
	private ECloudCourseBookItemView next;

	public ECloudGradeDetailPrevNextView(Context context,
			final IECloudGradeDetailViewCallBack callback, float uiScaleX) {
		super(context);
		setBackgroundColor(Color.WHITE);
		final int bottom = (int) (BASE_ITEM_BOTTOM * uiScaleX);
		// Bottom padding keeps 34 px of white below the items at scale 1, while the top gap comes
		// from each child's topMargin.
		setPadding(0, 0, 0, bottom);
		final int top = (int) (BASE_ITEM_TOP * uiScaleX);
		final int margin_h = (int) (BASE_H_MARGIN * uiScaleX);

		prev = new ECloudCourseBookItemView(context, uiScaleX, callback);
		next = new ECloudCourseBookItemView(context, uiScaleX, callback);

		// The layout size comes from the item view itself, so changing its size logic changes this
		// strip without edits here.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				prev.getRealWidth(), prev.getRealHeight());
		params.topMargin = top;
		params.leftMargin = margin_h;
		prev.setLayoutParams(params);
		addView(prev);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				next.getRealWidth(), next.getRealHeight());
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.topMargin = top;
		params1.rightMargin = margin_h;
		next.setLayoutParams(params1);
		addView(next);

	}

	/**
	 * 
	 * @param prevContent
	 *            上一页
	 * @param nextContent
	 *            下一页
	 */
	public void setData(ECloudContent prevContent, ECloudContent nextContent,
			boolean isTeacher) {
		// Only the three-argument constructor creates prev and next; after the one-argument
		// constructor these calls have no views to act on.
		prev.setECloudContent(prevContent, isTeacher, 1);
		next.setECloudContent(nextContent, isTeacher, 2);

	}

	public ECloudCourseBookItemView getPrev() {
		return prev;
	}

	public ECloudCourseBookItemView getNext() {
		return next;
	}

}
