/*
 * Shows a sequence of full-screen guide images that the user pages through with arrow buttons or
 * horizontal flings, then leaves through an enter button on the last page. onCreate builds two
 * stacked layers with matching image and button sets. The front layer shows the current page,
 * while the back layer stays hidden except during a slide, when it carries the outgoing page.
 * showNextGuide and showPrevGuide decode the new page, animate the two layers past each other, and
 * when the animation ends they bring the back layer in line with the front and recycle the old
 * bitmap. The inChangeing flag blocks clicks and further page changes until that end callback
 * runs.
 */
package com.qm.park.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.qm.common.Manager;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

/**
 * Acts as its own gesture listener and click listener, so flings and arrow taps both end in the
 * same page-change methods.
 */
public class GuideAct extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener {

	/**
	 * Thresholds for onFling: a swipe counts only if it moves more than 20 px horizontally and its
	 * horizontal speed exceeds 20.
	 */
	private final static int FLING_MIN_DISTANCE = 20, FLING_MIN_VELOCITY = 20;

	/**
	 * Page images in display order, indexed by guideIndex; a length of 1 skips the arrow buttons
	 * and shows the enter button at once.
	 */
	private static final int[] guideBitmaps = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private static final boolean hasNoShowBtn = false;

	/**
	 * Current page, kept between 0 and guideBitmaps.length - 1 by the bounds checks in the
	 * page-change methods.
	 */
	int guideIndex = 0;
	/**
	 * True from the start of a slide until its animation ends; while it is set, clicks and page
	 * changes are ignored.
	 */
	private boolean inChangeing = false;

	/**
	 * Bitmap of the current page; it is replaced on each page change and recycled in onDestroy.
	 */
	Bitmap guideBitmap;
	ImageView guideImgView;
	ImageView guideImgViewNext;

	XbLayout mainLayout, guideContent, guideContentNext;
	XbLabelView btnLeft, btnLeftCopy;
	XbLabelView btnRight, btnRightCopy;
	XbLabelView noShowBtn, noShowBtnCopy;
	XbLabelView enterBtn, enterBtnCopy;
	private GestureDetector mygesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final int screenHeight = Manager.getScreenHeight(this);
		final int screenWidth = Manager.getScreenWidth(this);

		mygesture = new GestureDetector(this, this);

		Resources res = getResources();
		// Only the first page is decoded up front, and its size fixes the bounds that every later
		// page is drawn in.
		guideBitmap = Manager.decodeBitmap(res, guideBitmaps[0]);

		mainLayout = new XbLayout(this);
		mainLayout.layout(0, 0, screenWidth, screenHeight);
		mainLayout.setBackgroundColor(0xFF0A9AE1);
		guideContent = new XbLayout(this);
		guideContent.layout(0, 0, screenWidth, screenHeight);
		mainLayout.addView(guideContent);

		// The back layer starts hidden and is shown only while a slide is running.
		guideContentNext = new XbLayout(this);
		guideContentNext.layout(0, 0, screenWidth, screenHeight);
		guideContentNext.setVisibility(View.GONE);
		mainLayout.addView(guideContentNext);

		float scale = Manager.getUiScale(this);
		// Centres the image: for example, a 1920 px tall screen and a 1600 px bitmap give top 160
		// and bottom 1760.
		int guideTop = (screenHeight - guideBitmap.getHeight()) / 2, guideBottom = guideTop + guideBitmap.getHeight();
		int guideLeft = (screenWidth - guideBitmap.getWidth()) / 2, guideRight = guideLeft + guideBitmap.getWidth();

		// Design sizes are multiplied by the UI scale; at scale 1.5 the arrow touch area is 180 by
		// 300 px.
		int arrowAreaWidth = Math.round(120f * scale);
		int arrowAreaHeight = Math.round(200f * scale);
		int marginLeft = Math.round(20f * scale);
		int marginRight = Math.round(20f * scale);
		int btnPadding = Math.round(20f * scale);

		guideImgView = new ImageView(this);
		guideImgView.setImageBitmap(guideBitmap);
		guideImgView.layout(guideLeft, guideTop, guideRight, guideBottom);
		guideContent.addView(guideImgView);

		guideImgViewNext = new ImageView(this);
		// Both layers start with the same bitmap instance, so the back layer matches the front
		// until the first slide.
		guideImgViewNext.setImageBitmap(guideBitmap);
		guideImgViewNext.layout(guideLeft, guideTop, guideRight, guideBottom);
		guideContentNext.addView(guideImgViewNext);

		if (guideBitmaps.length > 1) {
			int arrowTop, arrowBottom;
			arrowTop = (screenHeight - arrowAreaHeight) / 2;
			arrowBottom = arrowTop + arrowAreaHeight;
			// The left arrow starts hidden because the first page has no predecessor.
			btnLeft = new XbLabelView(this);
			btnLeft.setId(R.id.ID_LEFT);
			btnLeft.setOnClickListener(this);
			btnLeft.bgColor = 0x33FFFFFF;
			btnLeft.setHilighted(0x99FFFFFF);
			btnLeft.padding = btnPadding;
			btnLeft.icon = Manager.decodeBitmap(res, R.drawable.slide_left);
			btnLeft.layout(0, arrowTop, arrowAreaWidth, arrowBottom);
			btnLeft.setVisibility(View.GONE);
			guideContent.addView(btnLeft);
			// Every front button has a copy at the same spot on the back layer, so the outgoing
			// page keeps its own buttons while it slides away.
			btnLeftCopy = btnLeft.clone();
			btnLeftCopy.layout(0, arrowTop, arrowAreaWidth, arrowBottom);
			btnLeftCopy.setVisibility(View.GONE);
			guideContentNext.addView(btnLeftCopy);

			// The right arrow is cloned from the left one and then given its own id, listener and
			// icon, with the image placed in optionIcon.
			btnRight = btnLeft.clone();
			btnRight.setId(R.id.ID_RIGHT);
			btnRight.setOnClickListener(this);
			btnRight.icon = null;
			btnRight.optionIcon = Manager.decodeBitmap(res, R.drawable.slide_right);
			btnRight.layout(screenWidth - arrowAreaWidth, arrowTop, screenWidth, arrowBottom);
			guideContent.addView(btnRight);
			btnRightCopy = btnRight.clone();
			btnRightCopy.layout(screenWidth - arrowAreaWidth, arrowTop, screenWidth, arrowBottom);
			guideContentNext.addView(btnRightCopy);
		}

		final int btnHeight = Math.round(100f * scale);
		final int btnWidth = Math.round(515f * scale);
		// The enter button ends 70 scaled units above the screen bottom; at scale 1 on a 1080 px
		// wide screen its 515 px width spans x 282 to 797.
		final int btnBottom = screenHeight - Math.round(70f * scale);
		final int roundCornerSize = (int) (20f * scale);

		final int btnTop = btnBottom - btnHeight;

		enterBtn = new XbLabelView(this);
		enterBtn.setId(R.id.ID_ENTER);
		enterBtn.setOnClickListener(this);
		enterBtn.text = "立即体验";
		enterBtn.textSize = 56f * scale;
		enterBtn.textColor = 0xFFFFFFFF;
		enterBtn.bgColor = 0xFFCC0014;
		enterBtn.roundCornerSize = roundCornerSize;
		enterBtn.setHilighted(0xFF0066CC);
		enterBtn.textGravity = Gravity.CENTER;
		enterBtn.padding = btnPadding;
		enterBtn.layout((screenWidth - btnWidth) / 2, btnTop, (screenWidth + btnWidth) / 2, btnTop + btnHeight);
		// With more than one page, the enter button waits for the last page.
		if (guideBitmaps.length > 1)
			enterBtn.setVisibility(View.GONE);
		guideContent.addView(enterBtn);

		enterBtnCopy = enterBtn.clone();
		enterBtnCopy.layout((screenWidth - btnWidth) / 2, btnTop, (screenWidth + btnWidth) / 2, btnTop + btnHeight);
		if (guideBitmaps.length > 1)
			enterBtnCopy.setVisibility(View.GONE);
		guideContentNext.addView(enterBtnCopy);

		setContentView(mainLayout);
	}

	/**
	 * Calls finish after starting HomeActivity, so the guide is removed from the back stack.
	 */
	private void toMainActivity() {
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes false here and true in onPause, so the two statistics calls for this page can be
		// told apart.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		return new StringBuilder().append("导航图").toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen but, unlike the enter button, does not call
		// setShowGuide(false).
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			toMainActivity();
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the gesture detector so onTouchEvent falls back to default handling; pages already
		// left had their bitmaps recycled by the slide callbacks.
		mygesture = null;
		mainLayout = null;
		if (guideBitmap != null && !guideBitmap.isRecycled()) {
			guideBitmap.recycle();
			guideBitmap = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks, including the enter button, are ignored while a slide is running.
		if (!inChangeing) {
			if (v.getId() == R.id.ID_LEFT) {
				showPrevGuide();
			} else if (v.getId() == R.id.ID_RIGHT) {
				showNextGuide();
			} else if (v.getId() == R.id.ID_NOSHOW) {
				noShowBtnCopy.isSelected = true;
				noShowBtnCopy.invalidate();
				noShowBtn.isSelected = true;
				noShowBtn.invalidate();
				boolean select = ((XbLabelView) v).isSelected;
				Manager.getIdentify().setShowGuide(!select);
			} else if (v.getId() == R.id.ID_ENTER) {
				Manager.getIdentify().setShowGuide(false);
				toMainActivity();
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A leftward fling moves forward and a rightward one moves back; for example, a start x of 300
	 * and an end x of 250 is a 50 px leftward swipe, which calls showNextGuide if the speed also
	 * exceeds 20.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// X轴移动
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 向左
			showNextGuide();
		}
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// 向右
			showPrevGuide();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch the activity receives goes to the gesture detector while it exists.
		if (mygesture != null)
			return mygesture.onTouchEvent(event);
		else
			return super.onTouchEvent(event);
	}

	private void showPrevGuide() {
		if (inChangeing)
			return;
		// Already on the first page, so there is nothing to go back to.
		if (guideIndex <= 0)
			return;
		inChangeing = true;
		guideIndex--;
		// Keeps the outgoing bitmap until the slide ends, because the back layer is still drawing
		// it.
		final Bitmap previousBitmap = guideBitmap;
		guideBitmap = Manager.decodeBitmap(getResources(), guideBitmaps[guideIndex]);
		guideImgView.setImageBitmap(guideBitmap);
		// The incoming page slides in from one width to the left while the outgoing one slides one
		// width to the right, both over 1000 ms.
		TranslateAnimation aniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		aniIn.setDuration(1000);
		aniIn.setFillBefore(true);
		TranslateAnimation aniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		aniOut.setDuration(1000);
		aniOut.setFillBefore(true);
		aniOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Hides the back layer and points its image at the new bitmap before recycling the old
			// one, so it never holds a recycled bitmap; it then matches the back-layer button
			// copies to the new page and clears the busy flag.
			public void onAnimationEnd(Animation animation) {
				guideContentNext.setVisibility(View.GONE);
				guideImgViewNext.setImageBitmap(guideBitmap);
				previousBitmap.recycle();
				if (guideIndex == 0)
					btnLeftCopy.setVisibility(View.GONE);
				btnRightCopy.setVisibility(View.VISIBLE);
				enterBtnCopy.setVisibility(View.GONE);
				inChangeing = false;
			}
		});
		// The back layer must be visible before its animation starts, or the outgoing page would
		// vanish instead of sliding.
		guideContentNext.setVisibility(View.VISIBLE);
		guideContent.startAnimation(aniIn);
		guideContentNext.startAnimation(aniOut);

		// Front buttons switch to the new page at once, while their back-layer copies keep the old
		// page's state until the animation ends.
		if (guideIndex == 0)
			btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.VISIBLE);
		enterBtn.setVisibility(View.GONE);
	}

	/**
	 * Works like showPrevGuide with the slide in the opposite direction, stopping at the last page
	 * index.
	 */
	private void showNextGuide() {
		if (inChangeing)
			return;
		if (guideIndex >= guideBitmaps.length - 1)
			return;
		inChangeing = true;
		guideIndex++;
		final Bitmap previousBitmap = guideBitmap;
		guideBitmap = Manager.decodeBitmap(getResources(), guideBitmaps[guideIndex]);
		guideImgView.setImageBitmap(guideBitmap);
		// The new page enters from one width to the right and the old page leaves one width to the
		// left.
		TranslateAnimation aniIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		aniIn.setDuration(1000);
		aniIn.setFillBefore(true);
		TranslateAnimation aniOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		aniOut.setDuration(1000);
		aniOut.setFillBefore(true);
		aniOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				guideContentNext.setVisibility(View.GONE);
				guideImgViewNext.setImageBitmap(guideBitmap);
				previousBitmap.recycle();
				if (guideIndex == guideBitmaps.length - 1) {
					btnRightCopy.setVisibility(View.GONE);
					enterBtnCopy.setVisibility(View.VISIBLE);
				}
				btnLeftCopy.setVisibility(View.VISIBLE);
				inChangeing = false;
			}
		});
		guideContentNext.setVisibility(View.VISIBLE);
		guideContent.startAnimation(aniIn);
		guideContentNext.startAnimation(aniOut);

		// With three pages, moving from index 1 to 2 hides the right arrow and shows the enter
		// button; the left arrow shows on every page after the first.
		if (guideIndex == guideBitmaps.length - 1) {
			btnRight.setVisibility(View.GONE);
			enterBtn.setVisibility(View.VISIBLE);
		}
		btnLeft.setVisibility(View.VISIBLE);
	}

}
