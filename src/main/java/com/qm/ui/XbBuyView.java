/*
 * Bottom purchase bar with three XbLabelView buttons, sized and placed by direct layout() calls
 * instead of measure and layout passes. setChildVisibility fills the buttons from an
 * XbBuyViewInfo: a button is shown only when its id is positive, and its view id becomes that id
 * plus 1000. Child clicks are forwarded to the single listener stored by setOnClickListener.
 */
package com.qm.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.qm.common.Manager;
import com.fennovo.qmpark.R;

public class XbBuyView extends ViewGroup implements View.OnClickListener {
	private XbLabelView leftView;
	private XbLabelView centerView;
	private XbLabelView rightView;
	private final int BASE_VIEW_HEIGHT = 120;
	private final int bg = 0xff333333;
	private final int btnBg = 0xff0099ff;
	private final int btnHilightedBg = 0x22999999;
	private final Bitmap vipIcon;
	private View.OnClickListener listener;

	public XbBuyView(Activity act) {
		super(act.getApplicationContext());
		vipIcon = Manager.decodeBitmap(act.getResources(),
				R.drawable.buy_vip_icon);
		// Positions itself as a full-width strip at the screen bottom. At scale 1 it is 120 px
		// tall and its buttons span 20 to 100 px vertically.
		initView(act);
	}

	private void initView(Activity act) {
		this.setBackgroundColor(bg);
		float uiScale = Manager.getUiScale(act);
		int sHeight = Manager.getScreenHeight(act);
		int width = Manager.getScreenWidth(act);
		int height = Math.round(BASE_VIEW_HEIGHT * uiScale);
		this.layout(0, sHeight - height, width, sHeight);
		// each button spans 18/40 of the width, starting at 1/40, 11/40 or 21/40

		leftView = new XbLabelView(act);
		leftView.setOnClickListener(this);
		leftView.textSize = 46 * uiScale;
		leftView.textColor = Color.WHITE;
		leftView.optionIcon = vipIcon;
		leftView.optionIconGravity = Gravity.TOP;
		leftView.bgColor = btnBg;
		leftView.roundCornerSize = 10;
		leftView.textGravity = Gravity.CENTER;
		leftView.setBorder(0xff888888, 1, 1, 1, 1);
		leftView.padding = 0;
		leftView.setHilighted(btnHilightedBg);
		// width/40 is integer-divided before multiplying; on a 1080 px screen the left button
		// spans 27 to 513. The centre button overlaps both side buttons.
		leftView.layout(width / 40, height / 6, width / 40 * 19,
				height / 6 * 5);
		leftView.setVisibility(GONE);
		addView(leftView);

		// Clones copy the left button's styling. The click listener and layout are set again on
		// each clone, and the right button drops the VIP icon.
		centerView = leftView.clone();
		centerView.setOnClickListener(this);
		centerView.layout(width / 40 * 11, height / 6, width / 40 * 29,
				height / 6 * 5);
		centerView.setVisibility(GONE);
		addView(centerView);

		rightView = leftView.clone();
		rightView.optionIcon = null;
		rightView.setOnClickListener(this);
		rightView.layout(width / 40 * 21, height / 6, width / 40 * 39,
				height / 6 * 5);
		rightView.setVisibility(GONE);
		addView(rightView);
	}

	/**
	 * Empty on purpose, so children keep the bounds set in initView.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	/**
	 * Stores the listener without passing it to super, so only child buttons report clicks; taps
	 * on the bar itself are not reported.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.listener = l;
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onClick(v);
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
	}

	public void setChildVisibility(XbBuyViewInfo vInfo) {
		// An id of zero or less hides the button. The view id is still set to id + 1000, so the
		// listener tells buttons apart by that offset id.
		leftView.setVisibility(vInfo.leftId > 0 ? View.VISIBLE : View.GONE);
		leftView.setId(vInfo.leftId + 1000);
		leftView.text = vInfo.leftText;
		leftView.optionIcon = vInfo.leftVip ? vipIcon : null;
		centerView
				.setVisibility(vInfo.centerId > 0 ? View.VISIBLE : View.GONE);
		centerView.setId(vInfo.centerId + 1000);
		centerView.text = vInfo.centerText;
		centerView.optionIcon = vInfo.centerVip ? vipIcon : null;
		rightView.setVisibility(vInfo.rightId > 0 ? View.VISIBLE : View.GONE);
		rightView.setId(vInfo.rightId + 1000);
		rightView.text = vInfo.rightText;
		rightView.optionIcon = vInfo.rightVip ? vipIcon : null;
		leftView.invalidate();
		rightView.invalidate();
		centerView.invalidate();
	}
}
