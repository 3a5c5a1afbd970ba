/*
 * Shows a bottom-anchored action sheet over a half-transparent full-screen backdrop: the backdrop
 * and six stacked label rows are built once, hidden, and later shown or hidden as a set. Because
 * onLayout is empty, each child is placed by explicit layout() calls, first in initView from the
 * screen height and again in changeHeight for a new height. showImageView reveals the backdrop,
 * the two rows just above cancel and the cancel row, and records the shown type that hideOption
 * later checks. Taps on the backdrop or cancel dismiss the sheet; any other tap passes the view id
 * to the registered listener.
 */
package com.qm.group.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.ui.XbLabelView;
import com.fennovo.qmpark.R;

public class TopicPopupView extends ViewGroup implements View.OnClickListener {

	/**
	 * Id given to the backdrop, so onClick treats a tap outside the rows the same as cancel.
	 */
	private static final int BTN_ID_OPTION_BG = 0;

	public static final int BTN_ID_OPTION_REPORT = 4;

	public static final int BTN_ID_OPTION_REPORT_SEQING= 6;

	public static final int BTN_ID_OPTION_REPORT_GUANGGAO = 5;

	public static final int BTN_ID_OPTION_REPORT_RENSHEN = 7;

	public static final int BTN_ID_OPTION_REPORT_WUGUAN = 8;

	public static final int BTN_ID_OPTION_COPY = 9;

	/**
	 * Base sizes in unscaled units; each is multiplied by uiScale and rounded before use, e.g. a
	 * height of 100 at uiScale 1.5 becomes 150.
	 */
	public static final int BASE_TEXT_SIZE = 46;

	public static final int BASE_BUTTON_HEIGHT = 100;

	public static final int BASE_BUTTON_PADDING_H = 20;

	public static final int BASE_BUTTON_PADDING_V = 20;

	private static final int SHOW_TYPE_NONE = 0;

	/**
	 * Black at about half alpha (0x7F).
	 */
	private static final int BG_COLOR = 0x7F000000;

	private static final int SHOW_TYPE_IMAGE = 1;

	private static final int COLOR_OPTION_BORDER = 0xFF2287D3;

	private static final int COLOR_CANCEL = 0xFFD3CCC2;

	private static final int COLOR_CANCEL_H = 0xFFAAAAAA;

	private static final int COLOR_OPTION = 0xFF3CA0EC;

	private static final int COLOR_OPTION_H = 0xFF2A7AB7;

	public interface PopupOptionClickListener {
		public void optionClick(int optionId);
	}

	private XbLabelView option_1, option_2, option_3, option_4, option_5;

	private XbLabelView option_cancel;

	private XbLabelView backPanel;

	/**
	 * Which option set is on screen; hideOption hides views only when this is SHOW_TYPE_IMAGE.
	 */
	private int currentShowType = SHOW_TYPE_NONE;

	private PopupOptionClickListener listener;

	private final int screenWidth, screenHeight;

	final float uiScale;

	/**
	 * Screen size and scale come from the activity, while the view itself is bound to the
	 * application context.
	 */
	public TopicPopupView(Activity act) {
		super(act.getApplicationContext());
		this.screenWidth  = Manager.getScreenWidth(act);
		this.screenHeight = Manager.getScreenHeight(act);
		uiScale = Manager.getUiScale(act);
		initView();
	}

	/**
	 * When the inflating context is not an Activity, null is passed to the Manager lookups.
	 */
	public TopicPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Activity act = null;
		if (context instanceof Activity) {
			act = (Activity) context;
		}
		this.screenWidth  = Manager.getScreenWidth(act);
		this.screenHeight = Manager.getScreenHeight(act);
		uiScale = Manager.getUiScale(act);
		initView();
	}

	public void setListener(PopupOptionClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Left empty, so children keep the bounds from the explicit layout() calls in initView and
	 * changeHeight.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}
	
	private void initView() {
		Context context = getContext();

		// back panel
		backPanel = new XbLabelView(context);
		backPanel.setId(BTN_ID_OPTION_BG);
		backPanel.setOnClickListener(this);
		backPanel.layout(0, 0, screenWidth, screenHeight);
		backPanel.setVisibility(View.GONE);
		backPanel.bgColor = BG_COLOR;
		addView(backPanel);

		// add options
		int option_h = Math.round(BASE_BUTTON_HEIGHT * uiScale);
		int option_pad_h = Math.round(BASE_BUTTON_PADDING_H * uiScale);
		int option_pad_v = Math.round(BASE_BUTTON_PADDING_V * uiScale);

		float corner = 10f * uiScale;

		// Top of the highest of six rows, so the stack ends one vertical pad above the bottom.
		// With uiScale 1.5 and screenHeight 1920, each row step is 150 + 30 = 180, the top is 1920
		// - 1080 = 840, and cancel spans 1740 to 1890.
		int option_top = screenHeight - (option_h + option_pad_v) * 6;
		this.option_5 = new XbLabelView(context);
		this.option_5.setOnClickListener(this);
		this.option_5.text = "";
		this.option_5.roundCornerSize = corner;
		this.option_5.textSize = BASE_TEXT_SIZE * uiScale;
		this.option_5.textColor = 0xFFFFFFFF;
		this.option_5.optionText = null;
		this.option_5.bgColor = COLOR_OPTION;
		this.option_5.setHilighted(COLOR_OPTION_H);
		this.option_5.textGravity = Gravity.CENTER;
		this.option_5.setBorder(COLOR_OPTION_BORDER, 1, 1, 1, 1);
		this.option_5.padding = 0;
		this.option_5.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
		this.option_5.setVisibility(View.GONE);
		addView(this.option_5);

		option_top = option_top + option_h + option_pad_v;
		// The other rows start as clones of option_5 and each gets its own listener, bounds and
		// visibility; every row sits option_h + option_pad_v below the one before.
		this.option_4 = this.option_5.clone();
		this.option_4.setOnClickListener(this);
		this.option_4.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
		this.option_4.setVisibility(View.GONE);
		addView(this.option_4);

		option_top = option_top + option_h + option_pad_v;
		this.option_3 = this.option_5.clone();
		this.option_3.setOnClickListener(this);
		this.option_3.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
		this.option_3.setVisibility(View.GONE);
		addView(this.option_3);

		option_top = option_top + option_h + option_pad_v;
		this.option_2 = this.option_5.clone();
		this.option_2.setOnClickListener(this);
		this.option_2.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
		this.option_2.setVisibility(View.GONE);
		addView(this.option_2);

		option_top = option_top + option_h + option_pad_v;
		this.option_1 = this.option_5.clone();
		this.option_1.setOnClickListener(this);
		this.option_1.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
		this.option_1.setVisibility(View.GONE);
		addView(this.option_1);

		option_top = option_top + option_h + option_pad_v;
		// Cancel is the lowest row, with its own colors and the fixed id that onClick checks to
		// dismiss.
		this.option_cancel = this.option_5.clone();
		this.option_cancel.setOnClickListener(this);
		this.option_cancel.bgColor = COLOR_CANCEL;
		this.option_cancel.setHilighted(COLOR_CANCEL_H);
		this.option_cancel.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
		this.option_cancel.setVisibility(View.GONE);
		this.option_cancel.setId(R.id.BTN_ID_OPTION_CANCEL);
		this.option_cancel.text = "取消";
		addView(this.option_cancel);
	}

	/**
	 * Uses option_1 and option_2, the two rows right above cancel, so no empty row sits between
	 * them and cancel; the ids set here are what the listener receives.
	 */
	public void showImageView() {
		currentShowType   = SHOW_TYPE_IMAGE;
		backPanel.setVisibility(View.VISIBLE);
		option_cancel.setVisibility(View.VISIBLE);
		option_1.text = "从相册选择";
		option_1.setId(R.id.BTN_ID_OPTION_PHOTO);
		option_1.setVisibility(View.VISIBLE);
		option_2.text = "拍照";
		option_2.setId(R.id.BTN_ID_OPTION_CAMERA);
		option_2.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when an image sheet was open and got hidden; the type is reset either way,
	 * so a second call returns false.
	 */
	public boolean hideOption() {
		boolean reuslt = true;
		if (currentShowType == SHOW_TYPE_IMAGE) {
			backPanel.setVisibility(View.GONE);
			option_1.setVisibility(View.GONE);
			option_2.setVisibility(View.GONE);
			option_cancel.setVisibility(View.GONE);
		} else {
			reuslt = false;
		}

		currentShowType = SHOW_TYPE_NONE;

		return reuslt;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// Backdrop and cancel are handled here and never reach the listener; other ids are
		// forwarded, with a short error toast when no listener is set.
		if (id == BTN_ID_OPTION_BG
				|| id == R.id.BTN_ID_OPTION_CANCEL) {
			hideOption();
		} else {
			if (this.listener != null) {
				this.listener.optionClick(id);
			} else {
				Toast.makeText(getContext(), "未知错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Repeats the initView stacking against the given height instead of the screen height; row
	 * size and width are unchanged, so the stack only shifts. At uiScale 1.5, height 1200 puts
	 * option_5 at 120 and cancel at 1020.
	 */
	public void changeHeight(int height) {
		// lay out the back panel and options for the new height
		backPanel.layout(0, 0, screenWidth, height);
		int option_h = Math.round(BASE_BUTTON_HEIGHT * uiScale);
		int option_pad_h = Math.round(BASE_BUTTON_PADDING_H * uiScale);
		int option_pad_v = Math.round(BASE_BUTTON_PADDING_V * uiScale);

		int option_top = height - (option_h + option_pad_v) * 6;
		this.option_5.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);

		option_top = option_top + option_h + option_pad_v;
		this.option_4.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);

		option_top = option_top + option_h + option_pad_v;
		this.option_3.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);

		option_top = option_top + option_h + option_pad_v;
		this.option_2.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);

		option_top = option_top + option_h + option_pad_v;
		this.option_1.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);

		option_top = option_top + option_h + option_pad_v;
		this.option_cancel.layout(
				option_pad_h,
				option_top,
				screenWidth - option_pad_h,
				option_top + option_h);
	}
}
