/*
 * Builds a playback control overlay for a picture-book reader: a dark title bar with a back button
 * and a share button, a bottom bar with previous, play/pause and next controls, and a right-side
 * panel from RightRCDUI. Every size is a design-pixel constant multiplied by the uiScale passed to
 * the constructor. Clicks go to the Callback, and its boolean results set each button's selected
 * state. refreshInfo reads the same states back once show(HuibenBean) has stored the book. Each
 * show call, each click and each panel click restarts a four-second timer; when it fires,
 * CtrlHandler sets the overlay to GONE.
 */
package com.qm.huiben.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.huiben.bean.HuibenBean;
import com.qm.park.ui.RightRCDUI;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class HuibenReadingCtrlUI extends RelativeLayout implements View.OnClickListener {
	/**
	 * Hooks into the host; the booleans returned by playOrPause, prevPicture and nextPicture
	 * become the selected state of the matching button, so they must describe the state after the
	 * action.
	 */
	public interface Callback{
		public boolean isPlaying();		// 是否正在播放。
		public boolean playOrPause();	// 播放／暂停切换。返回的是当前播放状态，true表示正在播放。
		public boolean prevPicture();	// 切换到前一页。返回的是切换后是否为第一页。true表示是第一页。
		public boolean nextPicture();	// 切换到后一页。返回的是切换后是否为最后一页。true表示是最后一页。
		public boolean isFirstPicture();// 是否是第一页。
		public boolean isLastPicture();	// 是否是最后一页。
		public boolean back();			// 后退。
		public void share();			// 分享。
		public void showToast(String message);	// toast显示内容。
	}
	
	/**
	 * Design sizes in pixels at uiScale 1; each use multiplies by uiScale and truncates, so at
	 * uiScale 0.5 the title bar is 50 px high with 20.4 px text. The title's horizontal padding of
	 * 130 exceeds the 100-wide back button and the 105-wide share button, so centred text stays
	 * clear of both.
	 */
	private static final int BASE_TITLE_HEIGHT = 100;
	private static final int BASE_TITLE_PADDINGH = 40 + 90;
	private static final float BASE_TITLE_TEXTSIZE = 40.8f;
	private static final int BASE_BACK_WIDTH = 32;
	private static final int BASE_BACK_HEIGHT = 46;
	private static final int BASE_BACK_PADDINGV = 27;
	private static final int BASE_BACK_PADDINGH = 34;
	private static final int BASE_PLAY_WIDTH = 36;
	private static final int BASE_PLAY_HEIGHT = 43;
	private static final int BASE_PLAY_PADDINGV = 30;
	private static final int BASE_PLAY_PADDINGH = 54;
	private static final int BASE_BOTTOM_HEIGHT = 104;
	private static final float BASE_BTN_TEXTSIZE = 30.f;
	private static final int BASE_BTN_PADDINGH = 30;
	/**
	 * ARGB black with alpha 0xcc, about 80% opaque, shared by the title and bottom bars.
	 */
	private static final int COLOR_BG = 0xcc000000;
	private static final int COLOR_TEXTCOLOR = 0xffffffff;
	
	/**
	 * Milliseconds the overlay stays visible after the latest show or click.
	 */
	private static final int HIDE_DELAY = 4000;
	
	private final Callback callback;
	private final TextView titleView;
	private final ImageView playView;
	private final TextView prevView;
	private final TextView nextView;
	private final RightRCDUI rightRCDUI;
	
	private final CtrlHandler ctrlHandler = new CtrlHandler(this);
	
	/**
	 * Holds the view only through a weak reference, so a queued hide message does not keep it
	 * reachable; if the view has been collected, the message is dropped.
	 */
	private static class CtrlHandler extends Handler {
        protected static final int MSG_WHAT_HIDE = 1;	
        
        private final WeakReference<HuibenReadingCtrlUI> ref;

        protected CtrlHandler(HuibenReadingCtrlUI ui) {
        	ref = new WeakReference<HuibenReadingCtrlUI>(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            HuibenReadingCtrlUI ui = ref.get();
            if(ui != null){
            	switch (msg.what) {
				case MSG_WHAT_HIDE:
					ui.setVisibility(View.GONE);
					break;
				}
            }
            super.handleMessage(msg);
        }
    }
	
	@SuppressLint("NewApi")
	public HuibenReadingCtrlUI(Context context, Callback callback, float uiScale) {
		super(context);
		
		this.callback = callback;
		
		titleView = new TextView(context);
		titleView.setId(R.id.huiben_reading_ctrl_title);
		titleView.setOnClickListener(this);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		int ph = (int)(BASE_TITLE_PADDINGH * uiScale);
		titleView.setPadding(ph, 0, ph, 0);
		titleView.setTextColor(COLOR_TEXTCOLOR);
		titleView.setBackgroundColor(COLOR_BG);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				(int)(BASE_TITLE_HEIGHT * uiScale));
		titleView.setLayoutParams(rllp);
		addView(titleView);
		
		// Square button as tall as the title bar; padding of 34 on each side and 27 top and bottom
		// leaves a 32x46 image area at uiScale 1, matching BASE_BACK_WIDTH and BASE_BACK_HEIGHT.
		ImageView backView = new ImageView(context);
		backView.setId(R.id.huiben_reading_ctrl_back);
		backView.setOnClickListener(this);
		backView.setScaleType(ScaleType.FIT_XY);
		backView.setImageResource(R.drawable.park_title_back);
		int pv = (int)(BASE_BACK_PADDINGV * uiScale);
		int phb = (int)(BASE_BACK_PADDINGH * uiScale);
		backView.setPadding(phb, pv, phb, pv);
		rllp = new RelativeLayout.LayoutParams((int)(BASE_TITLE_HEIGHT * uiScale), (int)(BASE_TITLE_HEIGHT * uiScale));
		backView.setLayoutParams(rllp);
		addView(backView);
		
		// Share button box: a 55x50 image plus 25 padding per side, so 105x100 at uiScale 1, the
		// same height as the title bar.
		int p = (int) (25.f * uiScale);
		int width = (int) (55.f * uiScale) + p * 2;
		int height = (int) (50.f * uiScale) + p * 2;
		
		// 分享按钮
		ImageView optionImg = new ImageView(getContext());
		optionImg.setId(R.id.huiben_reading_ctrl_share);
		optionImg.setScaleType(ScaleType.FIT_XY);
		optionImg.setPadding(p, p, p, p);
		optionImg.setImageResource(R.drawable.park_tellstory_detail_share);
		rllp = new RelativeLayout.LayoutParams(width, height);
		rllp.addRule(ALIGN_PARENT_RIGHT);
		optionImg.setLayoutParams(rllp);
		optionImg.setOnClickListener(this);
		addView(optionImg);
		
		// Clickable background strip for the bottom bar; it is added before the play, prev and
		// next views so they draw above it, and tapping it only restarts the hide timer through
		// onClick.
		View bottomBg = new View(context);
		bottomBg.setId(R.id.huiben_reading_ctrl_bottom);
		bottomBg.setOnClickListener(this);
		bottomBg.setBackgroundColor(COLOR_BG);
		rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				(int)(BASE_BOTTOM_HEIGHT * uiScale));
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBg.setLayoutParams(rllp);
		addView(bottomBg);
		
		playView = new ImageView(context);
		playView.setId(R.id.huiben_reading_ctrl_play);
		playView.setOnClickListener(this);
		playView.setScaleType(ScaleType.FIT_XY);
		playView.setImageResource(R.drawable.huiben_play_btn_selector);
		int pvb = (int)(BASE_PLAY_PADDINGV * uiScale);
		int phbb = (int)(BASE_PLAY_PADDINGH * uiScale);
		playView.setPadding(phbb, pvb, phbb, pvb);
		// Width 144 and height 103 at uiScale 1; minus padding of 54 per side and 30 top and
		// bottom, this leaves a 36x43 image area, the BASE_PLAY sizes.
		rllp = new RelativeLayout.LayoutParams((int)(BASE_PLAY_WIDTH * 4 * uiScale), (int)(103.f * uiScale));
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		playView.setLayoutParams(rllp);
		addView(playView);
		
		prevView = new TextView(context);
		prevView.setId(R.id.huiben_reading_ctrl_prev);
		prevView.setOnClickListener(this);
		prevView.setGravity(Gravity.CENTER);
		prevView.setText("上一页");
		prevView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE * uiScale);
		// State order matters: the first matching set wins and the empty set matches every state,
		// so it must come last. Selected (first or last page reached) shows grey; otherwise the
		// text is white.
		int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
		int[] colors = new int[]{0xffcccccc, COLOR_TEXTCOLOR};
		ColorStateList csl = new ColorStateList(states, colors);
		prevView.setTextColor(csl);
		int prevb = (int)(BASE_BTN_PADDINGH * uiScale);
		prevView.setPadding(prevb, 0, prevb, 0);
		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(BASE_BOTTOM_HEIGHT * uiScale));
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Prev and next are placed beside the play view by its id, so the play view must keep
		// R.id.huiben_reading_ctrl_play.
		rllp.addRule(RelativeLayout.LEFT_OF, R.id.huiben_reading_ctrl_play);
		prevView.setLayoutParams(rllp);
		addView(prevView);
		
		nextView = new TextView(context);
		nextView.setId(R.id.huiben_reading_ctrl_next);
		nextView.setOnClickListener(this);
		nextView.setGravity(Gravity.CENTER);
		nextView.setText("下一页");
		nextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE * uiScale);
		nextView.setTextColor(csl);
		prevb = (int)(BASE_BTN_PADDINGH * uiScale);
		nextView.setPadding(prevb, 0, prevb, 0);
		rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(BASE_BOTTOM_HEIGHT * uiScale));
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp.addRule(RelativeLayout.RIGHT_OF, R.id.huiben_reading_ctrl_play);
		nextView.setLayoutParams(rllp);
		addView(nextView);
		
		// Panel clicks only restart the hide timer here.
		rightRCDUI = RightRCDUI.setup(context, this, uiScale, new com.qm.park.ui.RightRCDUI.Callback() {
			@Override
			public boolean onclick(int id) {
				HuibenReadingCtrlUI.this.show();
				return false;
			}
		});

	}
	
	/**
	 * Does nothing until show(HuibenBean) has stored a book; the selected states are read back
	 * from the callback, not tracked in this view.
	 */
	public void refreshInfo(){
		if(huiben != null){
			titleView.setText(huiben.getName());
			if(callback != null){
				playView.setSelected(callback.isPlaying());
				prevView.setSelected(callback.isFirstPicture());
				nextView.setSelected(callback.isLastPicture());
			}
		}
	}
	
	private HuibenBean huiben;
	
	/**
	 * Stores the book for refreshInfo, hands it to the side panel with a flag telling whether its
	 * price is positive, then shows the overlay. Removing the pending hide first makes the four
	 * seconds count from now, so an earlier message cannot hide the overlay sooner.
	 */
	public void show(HuibenBean huiben) {
		this.huiben = huiben;
		rightRCDUI.show(huiben, true, true, false, huiben.getPrice() > 0);
		refreshInfo();
		ctrlHandler.removeMessages(CtrlHandler.MSG_WHAT_HIDE);
		setVisibility(View.VISIBLE);
		ctrlHandler.sendEmptyMessageDelayed(CtrlHandler.MSG_WHAT_HIDE, HIDE_DELAY);
	}
	
	/**
	 * Same timer restart as show(HuibenBean), without touching the book or the panel.
	 */
	public void show(){
		ctrlHandler.removeMessages(CtrlHandler.MSG_WHAT_HIDE);
		setVisibility(View.VISIBLE);
		ctrlHandler.sendEmptyMessageDelayed(CtrlHandler.MSG_WHAT_HIDE, HIDE_DELAY);
	}
	
	/**
	 * Also cancels the timer, so no queued hide is left pending.
	 */
	private void hide(){
		ctrlHandler.removeMessages(CtrlHandler.MSG_WHAT_HIDE);
		setVisibility(View.GONE);
	}
	
	/**
	 * Any state other than VISIBLE, GONE or INVISIBLE alike, leads to show, which also starts the
	 * hide timer.
	 */
	public void changeVisible(){
		if(getVisibility() == View.VISIBLE){
			hide();
		}else{
			show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every click first restarts the hide timer, so tapping anywhere on the bars, the title
		// included, keeps the overlay up.
		show();
		if(id == R.id.huiben_reading_ctrl_back){
			if(callback != null){
				callback.back();
			}
		}else if(id == R.id.huiben_reading_ctrl_title){
			
		}else if(id == R.id.huiben_reading_ctrl_bottom){
			
		}else if(id == R.id.huiben_reading_ctrl_next){
			if(callback != null){
				// Selected means the new page is the last one, which greys the next label.
				nextView.setSelected(callback.nextPicture());
			}
		}else if(id == R.id.huiben_reading_ctrl_play){
			if(callback != null){
				// The selected state mirrors the playing state the callback returns.
				playView.setSelected(callback.playOrPause());
			}
		}else if(id == R.id.huiben_reading_ctrl_prev){
			if(callback != null){
				// Selected means the new page is the first one, which greys the previous label.
				prevView.setSelected(callback.prevPicture());
			}
		}else if(id == R.id.huiben_reading_ctrl_share){
			if(callback != null){
				callback.share();
			}
		}
	}
}
