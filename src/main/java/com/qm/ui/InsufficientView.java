/*
 * Builds a bottom-sheet confirm dialog over the whole screen from XbLabelView children that are
 * positioned once, by explicit layout calls, in screen pixels scaled by uiScaleX. showOptionMenu
 * makes it visible with the confirm label replaced by the given title and slides it up. The
 * confirm button hides the sheet and opens the Xingbi screen through XbResourceType. Cancel or a
 * tap on the full-screen backdrop hides it with a slide-down animation.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.fennovo.qmpark.R;

public class InsufficientView extends ViewGroup{

	final Context context;
	
	XbLabelView backPanel;
	XbLabelView optionPanel;
	XbLabelView optionConfirmBtn;
	XbLabelView optionCancelBtn;
	
	private final float uiScaleX;
	private final int screenWidth;
	private final int screenHeight;
	
	/**
	 * Shared by the backdrop and both buttons, telling them apart by the ids set in
	 * initInsufficientView.
	 */
	final View.OnClickListener optionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.BTN_ID_OPTION_BG
					|| v.getId() == R.id.BTN_ID_OPTION_CANCEL) {
				hideOptionMenu(true);
			} else if (v.getId() == R.id.BTN_ID_OPTION_CONFIRM) {
				hideOptionMenu(false);
				XbResourceType.startXingbiAct(context);
			}
		}
	};
	
	public InsufficientView(Activity act) {
		// The ViewGroup itself uses the application context, while the stored Activity context is
		// used for the children and for starting the next screen.
		super(act.getApplicationContext());
		context = act;
		uiScaleX = Manager.getUiScaleX(act);
		screenWidth = Manager.getScreenWidth(act);
		screenHeight = Manager.getScreenHeight(act);
		initInsufficientView();
		// Slides in from 300 * uiScaleX below its final position, the same offset as the panel
		// height, over 300 ms; aniOut reverses it.
		aniIn = new TranslateAnimation(Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 300 * uiScaleX,
				Animation.ABSOLUTE, 0);
		aniIn.setDuration(300);
		aniOut = new TranslateAnimation(Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 300 * uiScaleX);
		aniOut.setDuration(300);
	}
	
	private final Animation aniIn;
	private final Animation aniOut;
	
	boolean optionMenuShowing = false;
	
	public void showOptionMenu(String title) {
		optionConfirmBtn.text = title;
		setVisibility(View.VISIBLE);
		optionMenuShowing = true;
		startAnimation(aniIn);
	}

	private void hideOptionMenu(boolean useAni) {
		setVisibility(View.GONE);
		optionMenuShowing = false;
		if (useAni) {
			startAnimation(aniOut);
		}
	}

	/**
	 * Example with uiScaleX 1 and screenHeight 1920: the panel spans 1620 to 1920, the confirm
	 * button's top is 1620 + (300 - 220) / 2 = 1660, and cancel runs from 1780 to 1880, centring
	 * both buttons and their gap in the panel.
	 */
	private void initInsufficientView() {
		final int textSizeConfirm = 46;
        final int buttonHeight = Math.round(100*uiScaleX);
        final int buttonPaddingH = Math.round(20*uiScaleX);
        final int buttonPaddingV = Math.round(20*uiScaleX);
        final int panelHeight = Math.round(300*uiScaleX);
		backPanel = new XbLabelView(context);
		backPanel.setId(R.id.BTN_ID_OPTION_BG);
		backPanel.setOnClickListener(optionListener);
		// Full-screen backdrop added first so the panel and buttons draw over it; a tap on it
		// dismisses the menu.
		backPanel.layout(0, 0, screenWidth, screenHeight);
		addView(backPanel);
		optionPanel = new XbLabelView(context);
		optionPanel.holdTouchEvent = true;
		optionPanel.bgColor = 0xFFFFFFFF;
        optionPanel.setBorder(0xFFFF3333, (int)(4*uiScaleX), 0, 1, 0, 0);
		optionPanel.layout(0, screenHeight-panelHeight, screenWidth, screenHeight);
		addView(optionPanel);
		int confirmTop = screenHeight-panelHeight + (panelHeight-(buttonHeight*2+buttonPaddingV))/2;
		optionConfirmBtn = new XbLabelView(context);
		optionConfirmBtn.setOnClickListener(optionListener);
		optionConfirmBtn.setId(R.id.BTN_ID_OPTION_CONFIRM);
		optionConfirmBtn.roundCornerSize = 10;
		optionConfirmBtn.text = "确认";
		optionConfirmBtn.textSize = textSizeConfirm*uiScaleX;
		optionConfirmBtn.textColor = 0xFFFFFFFF;
		optionConfirmBtn.optionText = null;
		optionConfirmBtn.bgColor = Color.rgb(204, 0, 20);
		optionConfirmBtn.textGravity = Gravity.CENTER;
		optionConfirmBtn.setBorder(0, 1, 1, 1, 1);
		optionConfirmBtn.padding = 0;
		optionConfirmBtn.setHilighted(0xFF0066CC);
		optionConfirmBtn.layout(buttonPaddingH, confirmTop, 
				screenWidth-buttonPaddingH, confirmTop+buttonHeight);
		addView(optionConfirmBtn);
		int cancelTop = confirmTop+buttonHeight+buttonPaddingV;
		// Cancel is cloned from the finished confirm button, so it inherits its size, text size,
		// corners and border, and only its listener, id, text and colour are replaced.
		optionCancelBtn = optionConfirmBtn.clone();
		optionCancelBtn.setOnClickListener(optionListener);
		optionCancelBtn.setId(R.id.BTN_ID_OPTION_CANCEL);
		optionCancelBtn.text = "取消";
		optionCancelBtn.bgColor = 0xFF33CC33;
	
		optionConfirmBtn.setHilighted(0xFF0066CC);
		optionCancelBtn.layout(buttonPaddingH, cancelTop, 
				screenWidth-buttonPaddingH, cancelTop+buttonHeight);
		addView(optionCancelBtn);
		
	}

	/**
	 * Left empty because every child already received its bounds from layout() in
	 * initInsufficientView.
	 */
	@Override
	protected void onLayout(boolean c, int l, int t, int r, int b) {
		
	}

}
