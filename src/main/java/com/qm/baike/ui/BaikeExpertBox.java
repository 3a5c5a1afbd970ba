/*
 * Builds an expert info overlay in code: a full-size mask holding a centred white panel with a
 * title and close button, an avatar and name row, and a fixed-height scrolling brief.
 * showExpertBox fills the views and attaches the mask to the parent, and dismissal removes it
 * again. The back key closes the box only if the Activity forwards its key events to onKeyDown.
 * One box per parent is cached through a weak static reference.
 */
package com.qm.baike.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.qm.baike.bean.ExpertBean;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;

/**
 * 专家简介浮层：头像、姓名、等级与简介，点击遮罩、关闭或返回键收起
 */
public class BaikeExpertBox implements View.OnClickListener {
	/**
	 * Base sizes in pixels at scale 1; e.g. uiScale 1.5 gives a 1062 px panel and a 180 px avatar.
	 */
	private static final int BASE_PANEL_WIDTH = 708;
	private static final int BASE_PADDING = 25;
	private static final int BASE_ICON_SIZE = 120;
	private static final int BASE_CLOSE_SIZE = 75;

	private final ViewGroup mainLayout;
	private final RelativeLayout backMaskView;
	private final TextView title;
	private final ImageView icon;
	private final TextView name;
	private final TextView brief;

	/**
	 * Weak, so the cache never keeps a box or its parent alive; a collected box is simply rebuilt
	 * on the next build call.
	 */
	private static WeakReference<BaikeExpertBox> instance;

	/** 同一个父布局重复 build（每次 onResume）时沿用已有的浮层 */
	public static BaikeExpertBox build(ViewGroup parent, Activity act) {
		BaikeExpertBox box = instance == null ? null : instance.get();
		// A different parent always gets a new box, and that box replaces the cached one.
		if (box == null || box.mainLayout != parent) {
			box = new BaikeExpertBox(parent, act);
			instance = new WeakReference<>(box);
		}
		return box;
	}

	private BaikeExpertBox(ViewGroup parent, Activity act) {
		mainLayout = parent;
		// Views are created with the application context; only the UI scale is read from the
		// Activity.
		Context context = act.getApplicationContext();
		float uiScale = Manager.getUiScale(act);
		int padding = (int) (BASE_PADDING * uiScale);

		backMaskView = new RelativeLayout(context);
		backMaskView.setBackgroundColor(0x80000000);
		backMaskView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		backMaskView.setId(R.id.ID_BACKVIEW);
		// The mask is the dismiss target, so taps outside the panel close the box.
		backMaskView.setOnClickListener(this);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(padding, padding, padding, padding);
		// A clickable panel consumes its own taps, so touches inside it never reach the mask and
		// do not close the box.
		panel.setClickable(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (BASE_PANEL_WIDTH * uiScale), -2);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		backMaskView.addView(panel, params);

		RelativeLayout top = new RelativeLayout(context);
		panel.addView(top, new LinearLayout.LayoutParams(-1, -2));
		title = new TextView(context);
		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * uiScale);
		params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		top.addView(title, params);
		ImageView close = new ImageView(context);
		close.setId(R.id.ID_CLOSE);
		close.setScaleType(ImageView.ScaleType.FIT_XY);
		close.setImageResource(R.drawable.close_top_right);
		close.setOnClickListener(this);
		int closeSize = (int) (BASE_CLOSE_SIZE * uiScale);
		params = new RelativeLayout.LayoutParams(closeSize, closeSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		top.addView(close, params);

		LinearLayout info = new LinearLayout(context);
		info.setGravity(Gravity.CENTER_VERTICAL);
		info.setPadding(0, padding, 0, padding);
		panel.addView(info, new LinearLayout.LayoutParams(-1, -2));
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		int iconSize = (int) (BASE_ICON_SIZE * uiScale);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
		lp.rightMargin = padding;
		info.addView(icon, lp);
		name = new TextView(context);
		name.setTextColor(0xfffecd06);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * uiScale);
		info.addView(name);

		ScrollView scroll = new ScrollView(context);
		brief = new TextView(context);
		brief.setTextColor(0xff666666);
		brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
		scroll.addView(brief);
		// The brief area has a fixed height of 400*uiScale px and scrolls when the text is longer.
		panel.addView(scroll, new LinearLayout.LayoutParams(-1, (int) (400 * uiScale)));
	}

	public void showExpertBox(ExpertBean expert) {
		showExpertBox(expert, "专家简介");
	}

	public void showExpertBox(ExpertBean expert, String titleText) {
		title.setText(titleText);
		name.setText(expert.getName());
		brief.setText(expert.getBrief());
		ImageHelper.setImageWithCache(expert.getImgUrlThumb(), icon, R.drawable.default_baike_experticon, true, false, 0);
		// Adding only when detached lets showExpertBox be called again while visible just to
		// refresh the content; adding a view that already has a parent would throw.
		if (backMaskView.getParent() == null) mainLayout.addView(backMaskView);
	}

	public void dismiss() {
		mainLayout.removeView(backMaskView);
	}

	public boolean isShowing() {
		// Showing is judged by whether the mask is attached, not by View visibility.
		return backMaskView.getParent() != null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ID_BACKVIEW || v.getId() == R.id.ID_CLOSE) dismiss();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while showing; otherwise it returns false so the caller
		// handles the key normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
			dismiss();
			return true;
		}
		return false;
	}
}
