/*
 * Builds a full-screen dimmed overlay whose white bottom panel holds five icon share items, three
 * on the first row and two on the second, followed by a wide cancel button. Every scaled size
 * comes from Manager.getUiScaleX, and each child is placed by calling layout() directly with
 * running left and top offsets. The overlay, the five items and the cancel button all share one
 * click listener, the activity when it implements OnClickListener, which tells them apart by their
 * view ids.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.qm.common.Manager;
import com.fennovo.qmpark.R;

public class XbShareView extends RelativeLayout {

	/**
	 * The view is built on the application context, but the activity is still passed on so
	 * initView can use it as the listener and for screen scaling.
	 */
	public XbShareView(Activity act) {
		super(act.getApplicationContext());
		initView(act);
	}

	/**
	 * When inflated with a non-activity context, initView gets null, so no click listener is
	 * attached anywhere.
	 */
	public XbShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) {
			initView((Activity)context);
		}else{
			initView(null);
		}
	}

	public XbShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof Activity) {
			initView((Activity)context);
		}else{
			initView(null);
		}
	}


	public static final int BASE_TEXT_SIZE = 46;
	private static final int COLOR_CANCEL_H = 0xFF9A9A9A,
			COLOR_CANCEL = 0xFFC6C6C6, BTN_COLOR_HILIGHTED = 0xFFFF6600,
			COLOR_CANCEL_BORDER = 0xFFB5B5B5;
	/**
	 * Base sizes in unscaled units; initView multiplies each by the UI scale.
	 */
	private static final int BASE_ITEM_TEXTSIZE = 30, BASE_ITEM_WIDTH = 215,
			BASE_ITEM_HEIGHT = 165, BASE_BOTTOM_HEIGHT = 510,
			BASE_ITEM_PADDING = 6

	;

	private XbLayout bottom;
	
	/**
	 * Builds the whole tree at once; calling it again would add a second bottom panel on top of
	 * the first.
	 */
	public void initView(Activity act){
		OnClickListener li=null;
		if (act instanceof OnClickListener) {
			li=(OnClickListener) act;
		}
		// The overlay also gets the listener and its own id, so a tap on the dimmed area outside
		// the panel reports BTN_ID_THIS.
		setOnClickListener(li);
		setId(R.id.BTN_ID_THIS);
		setBackgroundColor(0x7f000000);
		Context ct = getContext();
		float scale = Manager.getUiScaleX(act);
		int lm = 0, tm = 0;
		final int btn_h = Math.round(100 * scale);
		final int item_h = Math.round(BASE_ITEM_HEIGHT * scale);
		final int item_w = Math.round(BASE_ITEM_WIDTH * scale);
		final int item_lm = Math.round(20 * scale);
		final int item_tm = Math.round(20 * scale);
		final int item_ts = Math.round(BASE_ITEM_TEXTSIZE * scale);
		final int item_padding = Math.round(BASE_ITEM_PADDING * scale);

		bottom = new XbLayout(ct);

		// Panel height is truncated by the cast, while the item sizes are rounded.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (BASE_BOTTOM_HEIGHT * scale));

		param.addRule(ALIGN_PARENT_BOTTOM);

		bottom.setBackgroundColor(0xFFFFFFFF);

		bottom.setId(R.id.BTN_ID_BOTTOM);
		// consume touches so they don't reach the dimmed background
		bottom.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bottom.setLayoutParams(param);

		addView(bottom);

		// lm and tm are the running left and top offsets inside the panel; each item is placed at
		// them and they are then advanced.
		tm += item_tm;
		lm += item_lm;

		XbLabelView item1 = new XbLabelView(ct);// wx
		item1.isVertical = true;
		item1.roundCornerSize = 10f;
		item1.textSize = item_ts;
		item1.textColor = 0xffaaaaaa;
		item1.textGravity = Gravity.CENTER_HORIZONTAL;
		item1.padding = item_padding;
		item1.setHilighted(BTN_COLOR_HILIGHTED);
		item1.iconCenter = true;
		item1.setId(R.id.BTN_ID_WEIXIN);
		item1.setOnClickListener(li);
		item1.icon = Manager.decodeBitmap(ct.getResources(), R.drawable.share_weixin);
		item1.layout(lm, tm, lm + item_w, tm + item_h);

		bottom.addView(item1);

		// Next column: with scale 1, item x ranges are 20–235, 255–470 and 490–705.
		lm += item_lm + item_w;
		// The other items start as clones of item1's styling and then get their own id, listener,
		// icon and bounds.
		XbLabelView item2 = item1.clone();
		item2.setId(R.id.BTN_ID_PENGYOUQUAN);
		item2.setOnClickListener(li);
		item2.icon = Manager.decodeBitmap(ct.getResources(), R.drawable.share_wxgroup);
		item2.layout(lm, tm, lm + item_w, tm + item_h);
		bottom.addView(item2);

		lm += item_lm + item_w;
		XbLabelView item3 = item1.clone();
		item3.setId(R.id.BTN_ID_SINA);
		item3.setOnClickListener(li);
		item3.icon = Manager.decodeBitmap(ct.getResources(), R.drawable.share_sina);
		item3.layout(lm, tm, lm + item_w, tm + item_h);
		bottom.addView(item3);

		// New row: tm moves down by gap plus item height, so 20 becomes 205 at scale 1, and lm
		// returns to the left margin.
		tm += item_tm + item_h;
		lm = item_lm;
		XbLabelView item4 = item1.clone();
		item4.setId(R.id.BTN_ID_QQ);
		item4.setOnClickListener(li);
		item4.icon = Manager.decodeBitmap(ct.getResources(), R.drawable.share_qq);
		item4.layout(lm, tm, lm + item_w, tm + item_h);
		bottom.addView(item4);

		lm += item_lm + item_w;
		XbLabelView item5 = item1.clone();
		item5.setId(R.id.BTN_ID_QZONE);
		item5.setOnClickListener(li);
		item5.icon = Manager.decodeBitmap(ct.getResources(), R.drawable.share_qzone);
		item5.layout(lm, tm, lm + item_w, tm + item_h);
		bottom.addView(item5);

		tm += item_tm + item_h;
		lm = item_lm;

		// The corner radius uses getUiScale rather than the X scale used elsewhere.
		float borderSize = 10 * Manager.getUiScale(act);

		XbLabelView cancle = new XbLabelView(ct);
		cancle.setOnClickListener(li);
		cancle.text = "取消";
		cancle.roundCornerSize = borderSize;
		cancle.textSize = BASE_TEXT_SIZE * scale;
		cancle.textColor = 0xFFFFFFFF;
		cancle.optionText = null;
		cancle.bgColor = COLOR_CANCEL;
		cancle.setHilighted(COLOR_CANCEL_H);
		cancle.textGravity = Gravity.CENTER;
		cancle.setBorder(COLOR_CANCEL_BORDER, 1, 1, 1, 1);
		cancle.padding = 0;
		// Cancel spans from the left margin to the screen width minus the same margin; at scale 1
		// its top is 390 and its bottom 490, inside the 510-high panel.
		cancle.layout(lm, tm, Manager.getScreenWidth(act) - item_lm, tm + btn_h);
		cancle.setId(R.id.BTN_ID_CANCLE);
		bottom.addView(cancle);

		View divLine = new View(ct);
		tm += item_tm + item_h;
		divLine.layout(lm, tm, lm + 1, tm);
	}

}
