/*
 * Hosts one ECloudCourseCurrentBookView on a white background, sized to the card's scaled width
 * and height and centred horizontally. setECloudContent is passed straight to that card, which
 * needs the three-argument constructor to exist.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qm.ecloud.bean.ECloudContent;

public class ECloudGradeDetailCurrentView extends RelativeLayout {
	private ECloudCourseCurrentBookView bookView;

	public ECloudGradeDetailCurrentView(Context context) {
		super(context);
	}

	public ECloudGradeDetailCurrentView(Context context, float uiScaleX,
			IECloudGradeDetailViewCallBack callback) {
		super(context);
		setBackgroundColor(0xFFFFFFFF);

		bookView = new ECloudCourseCurrentBookView(context, uiScaleX, callback);
		// The card's real size is fixed at its construction, so these params match its scaled
		// dimensions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bookView.getRealWidth(),
				bookView.getRealHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bookView.setLayoutParams(params);
		addView(bookView);
	}
	
	public ECloudCourseCurrentBookView getBookView() {
		return bookView;
	}

	public void setECloudContent(ECloudContent content,boolean isTeacher) {
		bookView.setECloudContent(content,isTeacher);
	}
}
