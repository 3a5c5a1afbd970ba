/*
 * Shows a book's short description in a block inflated from a layout resource. setup builds the
 * view and applies the given layout params; bindData fills in the text, and hideBottomLine hides
 * the divider image.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * @ClassName XingBookBriefIntroductionUI
 * @Description 星书的简洁介绍
 */
public class XingBookBriefIntroductionUI extends AutoRelativeLayout {

	private float uiScale;
	private TextView txtView;
	private AutoRelativeLayout mainLayout;

	@SuppressLint("NewApi")
	public XingBookBriefIntroductionUI(Context context, float _uiScale, LayoutParams params) {
		super(context);
		uiScale = _uiScale;
		// The layout is inflated without a parent, and only its main layout is added as this
		// view's child.
		AutoRelativeLayout view = (AutoRelativeLayout) View.inflate(context, R.layout.ui_xingbook_brief_introduction, null);
		mainLayout = (AutoRelativeLayout) view.findViewById(R.id.ui_xingbook_brief_introduction_main_layout);
		txtView = (TextView) mainLayout.findViewById(R.id.ui_xingbook_brief_introduction_txt);
		addView(mainLayout);
	}

	public static XingBookBriefIntroductionUI setup(Context context, float uiScale, LayoutParams params) {
		XingBookBriefIntroductionUI view = new XingBookBriefIntroductionUI(context, uiScale, params);
		view.setLayoutParams(params);
		return view;
	}

	public void bindData(XingBookStoreBean bookStoreBean) {
		// A null bean or a null brief leaves whatever text is already shown.
		if (bookStoreBean == null || bookStoreBean.getBrief() == null)
			return;
		txtView.setText(bookStoreBean.getBrief());
	}

	public void hideBottomLine() {
		ImageView imageView = (ImageView) mainLayout.findViewById(R.id.ui_xingbook_brief_introduction_bottom_line);
		// INVISIBLE rather than GONE, so the line still takes its space and the block's height
		// does not change.
		imageView.setVisibility(INVISIBLE);
	}

}
