/*
 * Shows a dimmed full-screen overlay with a centred white panel asking the user to confirm marking
 * one item of course progress, with a cancel button and an OK button. The uiScale constructor
 * builds the whole tree once, and every base pixel constant is multiplied by uiScale and truncated
 * to int. The view starts GONE. show fills in the item name and the OK label, stores the callback
 * and makes the overlay visible. onClick then sorts taps by view id: OK runs the callback and
 * hides, taps on the panel are absorbed, and any other tap hides without a callback.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;

/**
 * 标记课程进度的确认弹窗
 * 
 */
public class ECloudMarkView extends LinearLayout implements View.OnClickListener {

	/**
	 * Pixel sizes at uiScale 1. For example, at uiScale 1.5 the panel width becomes (int)(695 *
	 * 1.5) = (int)1042.5 = 1042.
	 */
	private final static int BASE_WIDTH = 695;
	private final static int BASE_TITLE_TEXTSIZE = 40;
	private final static int BASE_TITLE_HEIGHT = 74;
	/**
	 * Colours are ARGB ints with full alpha, so these text colours are opaque greys.
	 */
	private final static int BASE_TITLE_TEXTCOLOR = 0xff333333;
	private final static int BASE_CONTENT_TEXTSIZE = 36;
	private final static int BASE_CONTENT_TEXTCOLOR = 0xff666666;
	private final static int BASE_PROMPT_TEXTSIZE = 30;
	private final static int BASE_PROMPT_TEXTCOLOR = 0xff999999;
	private final static int BASE_LINE_MARGINH = 18;
	private final static int BASE_CONTENT_TOP_BOTTOM = 38;
	private final static int BASE_CONTENT_MARGINH = 45;
	private final static int BASE_BTNPANEL_HEIGHT = 115;
	private final static int BASE_BTN_TOP = 16;
	private final static int BASE_BTN_LEFT = 50;
	private final static int BASE_BTN_WIDTH = 280;
	private final static int BASE_BTN_HEIGHT = 80;
	/**
	 * Set once by the uiScale constructor and refilled with the item name by each show call.
	 */
	private TextView contentName;
	/**
	 * The OK button's label is blank until show assigns it. Its id is what onClick tests for.
	 */
	private XbLabelView ok;
	/**
	 * Replaced on every show call and not cleared on hide. It may be null, and onClick checks for
	 * that.
	 */
	private Callback callback;

	/**
	 * Builds no children, so contentName and ok stay null. Only the uiScale constructor produces a
	 * view that show can use.
	 */
	public ECloudMarkView(Context context) {
		super(context);
	}

	public ECloudMarkView(Context context, float uiScale) {
		super(context);
		// Alpha 0x4c is about 30% black over whatever lies beneath.
		setBackgroundColor(0x4c000000);
		setGravity(Gravity.CENTER);
		// Hidden until show is called.
		setVisibility(View.GONE);
		// Taps on the backdrop reach onClick with this view's id, which matches neither OK_ID nor
		// CENTERLAYOUT_ID, so they dismiss the overlay.
		setOnClickListener(this);
		{
			LinearLayout centerLayout = new LinearLayout(context);
			// onClick compares against this id so that taps inside the panel do not dismiss it.
			centerLayout.setId(R.id.CENTERLAYOUT_ID);
			centerLayout.setOrientation(LinearLayout.VERTICAL);
			centerLayout.setBackgroundColor(0xffffffff);
			// A listener on the panel consumes its taps so they never fall through to the
			// backdrop, and onClick ignores this id.
			centerLayout.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (BASE_WIDTH * uiScale),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			centerLayout.setLayoutParams(params);
			addView(centerLayout);
			{
				TextView title = new TextView(context);
				title.setTextColor(BASE_TITLE_TEXTCOLOR);
				// The size is in raw pixels, so it scales only through uiScale and ignores the
				// user's font scale.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
				title.setGravity(Gravity.CENTER);
				title.setText("标记课程进度");
				LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * uiScale));
				title.setLayoutParams(params_title);
				centerLayout.addView(title);
			}
			{
				View v = new View(context);
				v.setBackgroundColor(0xffcccccc);
				LinearLayout.LayoutParams params_v = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params_v.leftMargin = params_v.rightMargin = (int) (BASE_LINE_MARGINH * uiScale);
				v.setLayoutParams(params_v);
				centerLayout.addView(v);
			}
			{
				TextView tv = new TextView(context);
				tv.setTextColor(BASE_CONTENT_TEXTCOLOR);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_CONTENT_TEXTSIZE * uiScale);
				tv.setText("您要标记的内容是：");
				LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params_tv.topMargin = (int) (BASE_CONTENT_TOP_BOTTOM * uiScale);
				params_tv.leftMargin = params_tv.rightMargin = (int) (BASE_CONTENT_MARGINH * uiScale);
				tv.setLayoutParams(params_tv);
				centerLayout.addView(tv);
			}
			{
				// The text is left empty here because show supplies the item name.
				contentName = new TextView(context);
				contentName.setTextColor(BASE_CONTENT_TEXTCOLOR);
				contentName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_CONTENT_TEXTSIZE * uiScale);
				LinearLayout.LayoutParams params_tv2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    params_tv2.leftMargin = params_tv2.rightMargin = (int) (BASE_CONTENT_MARGINH * uiScale);
				contentName.setLayoutParams(params_tv2);
				centerLayout.addView(contentName);
			}
			{
				TextView pro = new TextView(context);
				pro.setTextColor(BASE_PROMPT_TEXTCOLOR);
				pro.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_PROMPT_TEXTSIZE * uiScale);
				pro.setText("说明：标记完成后，将推送至家长！");
				LinearLayout.LayoutParams params_pro = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A small 5 * uiScale gap separates the note from the item name above it.
				params_pro.topMargin = (int) (5 * uiScale);
				params_pro.leftMargin = params_pro.rightMargin = (int) (BASE_CONTENT_MARGINH * uiScale);
				pro.setLayoutParams(params_pro);
				centerLayout.addView(pro);
			}
			{
				// The buttons inside are given explicit pixel bounds through layout() rather than
				// LinearLayout params.
				XbLayout btnPanel = new XbLayout(context);
				btnPanel.setBackgroundColor(0xffeaeaea);
				LinearLayout.LayoutParams params_btnPanel = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (BASE_BTNPANEL_HEIGHT * uiScale));
				params_btnPanel.topMargin = (int) (BASE_CONTENT_TOP_BOTTOM * uiScale);
				btnPanel.setLayoutParams(params_btnPanel);
				centerLayout.addView(btnPanel);
				{
					int btnTop = (int) (BASE_BTN_TOP * uiScale);
					int btnLeft = (int) (BASE_BTN_LEFT * uiScale);
					int btnWidth = (int) (BASE_BTN_WIDTH * uiScale);
					int btnHeight = (int) (BASE_BTN_HEIGHT * uiScale);
					// The cancel button gets no id, so onClick treats its tap like a backdrop tap
					// and only hides the overlay.
					XbLabelView cancle = new XbLabelView(context);
					cancle.bgColor = 0xffc5c5c5;
					cancle.setOnClickListener(this);
					// The corner size and the text size of 39 are hard-coded. Only the text size
					// is multiplied by uiScale.
					cancle.roundCornerSize = 10;
					cancle.text = "暂不标记";
					cancle.textGravity = Gravity.CENTER;
					cancle.textSize = 39 * uiScale;
					cancle.textColor = 0xffffffff;
					cancle.setHilighted(0xffaaaaaa);
					// At uiScale 1 the bounds are left 50, top 16, right 330 and bottom 96.
					cancle.layout(btnLeft, btnTop, btnLeft + btnWidth, btnTop + btnHeight);
					btnPanel.addView(cancle);
					// The OK button's right edge mirrors the cancel button's left margin. At
					// uiScale 1, btnRight is 645, so OK spans 365 to 645.
					int btnRight = (int) ((BASE_WIDTH - BASE_BTN_LEFT) * uiScale);
					ok = new XbLabelView(context);
					ok.setId(R.id.OK_ID);
					ok.bgColor = 0xff3ca0ec;
					ok.setOnClickListener(this);
					ok.roundCornerSize = 10;
					// ok.text is not set here; show assigns it on each call.
					ok.textGravity = Gravity.CENTER;
					ok.textSize = 39 * uiScale;
					ok.textColor = 0xffffffff;
					ok.setHilighted(0xffaaaaaa);
					ok.layout(btnRight - btnWidth, btnTop, btnRight, btnTop + btnHeight);
					btnPanel.addView(ok);
				}
			}

		}
	}

	/**
	 * Sets the item name and OK label, replaces any earlier callback and makes the overlay
	 * visible. Calling it while already visible just overwrites these values.
	 */
	public void show(String contentName, String okText, Callback callback) {
		this.contentName.setText(contentName);
		this.ok.text = okText;
		this.callback = callback;
		setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true only when the view was VISIBLE and has now been set GONE. It returns false for
	 * GONE or INVISIBLE and leaves that state unchanged.
	 */
	public boolean hide() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// The callback runs before the overlay hides. It stays stored afterwards until the next
		// show replaces it.
		if (v.getId() == R.id.OK_ID) {
			if (callback != null) {
				callback.mark();
			}
			setVisibility(View.GONE);
		} else if (v.getId() != R.id.CENTERLAYOUT_ID) {
			setVisibility(View.GONE);
		}
	}

	/**
	 * mark is invoked only from an OK tap and takes no arguments, so the receiver must already
	 * know which item was shown.
	 */
	public interface Callback {
		void mark();
	}

}
