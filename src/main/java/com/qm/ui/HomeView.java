/*
 * Builds the home screen as one shared view with fixed child positions: a tiled ground strip, the
 * child's head and name, the parent's head with a badge, a windmill stand and a WindmillView
 * wheel. Positions come from the screen size and base pixel values times the x scale factor. Wheel
 * taps and head taps all end in FunctionListener.onFunctionSelected: wheel sectors as 10 plus the
 * sector index, head views as their view ids.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qm.bean.AccountInfo;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;

public class HomeView extends ViewGroup implements WindmillView.WindmillListener, View.OnClickListener {

	private static final int BASE_BGC_HEIGHT = 374;
	private static final int BASE_BGC_TOP = 544;
	private static final int BASE_WHEEL_WIDTH = 762;
	private static final int BASE_WHEEL_STAND_OFFSET = 80;

	/*
	 * function selection interface
	 */
	public static interface FunctionListener {
		public void onFunctionSelected(int function);
	}
	
	/**
	 * Added to a wheel index to form the function code, so sector 0 gives FUNCTION_WM_TING and
	 * sector 3 gives FUNCTION_WM_HUIBEN.
	 */
	private static final int FUNCTION_WM_BASE = 10;
	public static final int FUNCTION_WM_TING = 10;	
	public static final int FUNCTION_WM_MOVIE = 11;
	public static final int FUNCTION_WM_DRAW = 12;
	public static final int FUNCTION_WM_HUIBEN = 13;

	public static final int FUNCTION_WM_ARTS = 14;

	public static final int FUNCTION_WM_ERGE = 15;
	public static final int FUNCTION_WM_XINGBOOK = 17;
	public static final int FUNCTION_WM_OTHER = 16;

	
	/*
	 * member variables
	 */
	private static HomeView instance = null;
	private FunctionListener listener;
	private Resources resources;
	private XbLabelView childNameView;
	private ImageView childHeadView;
	private ImageView parentHeadView;
	private WindmillView windmillView;
	
	
	/**
	 * The first call builds the view from act; later calls ignore act and only replace the
	 * listener.
	 */
	public static HomeView getInstance(Activity act, FunctionListener listener) {
		if(instance == null) {
			instance = new HomeView(act, listener);
		} else {
			instance.listener = listener;
		}
		return instance;
	}
	
	private HomeView(Activity act, FunctionListener listener) {
		super(act.getApplicationContext());
		
		this.listener = listener;
		setupLayout(act);
	}

	/**
	 * These constructors skip setupLayout, so the child views and the windmill stay null.
	 */
	private HomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// empty
	}

	private HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// empty
	}

	/**
	 * Children are placed by their own layout calls in setupLayout, and leaving this empty keeps
	 * those positions.
	 */
	@Override
	protected void onLayout(boolean changed, int i, int j, int k, int l) {
		// empty
	}
	
	private void setupLayout(Activity act) {
		final Context context = act.getApplicationContext();
		final float scaleX = Manager.getUiScaleX(act);
		
		final int screenWidth = Manager.getScreenWidth(act);
		final int screenHeight = Manager.getScreenHeight(act);
		
		this.resources = context.getResources();
		
		// bgc
		this.setBackgroundColor(Color.argb(0xFF, 0x99, 0xE6, 0xFF));
		Bitmap bgcImage = Manager.decodeBitmap(resources, R.drawable.main_bg_c);
		BitmapDrawable bgcDrawable = new BitmapDrawable(resources, bgcImage);
		bgcDrawable.setGravity(Gravity.FILL);
		// Repeats the image across the width and stretches its edge pixels vertically.
		bgcDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bgcDrawable.setTileModeY(Shader.TileMode.CLAMP);

		int left = 0;
		// The strip starts 544 scaled units above the screen bottom and is 374 tall; with scaleX 1
		// on a 1920-high screen that is top 1376 and bottom 1750, while the image view runs to the
		// screen bottom.
		int top = screenHeight - Math.round(BASE_BGC_TOP * scaleX);
		int right = screenWidth;
		int bottom = top + Math.round(BASE_BGC_HEIGHT * scaleX);
		bgcDrawable.setBounds(left, top, right, bottom);

		ImageView bgcImageView = new ImageView(context);
		bgcImageView.setImageDrawable(bgcDrawable);
		bgcImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		bgcImageView.layout(0, top, right, screenHeight);
		
		this.addView(bgcImageView);
		
		
		// child info
		this.childHeadView = new ImageView(context);
		this.childHeadView.setId(R.id.FUNCTION_CHILD_INFO);
		this.childHeadView.setOnClickListener(this);

		// A 20-unit margin is used for both top and left; e.g. scaleX 1.5 gives a margin of 30 and
		// a 225-pixel square head.
		int childHeadTop = Math.round(20 * scaleX);
		int childHeadLeft = childHeadTop;
		int childHeadWidth = Math.round(150 * scaleX);
		this.childHeadView.layout(childHeadTop, childHeadLeft, childHeadLeft + childHeadWidth, childHeadTop + childHeadWidth);
		this.addView(this.childHeadView);
	
		this.childNameView = new XbLabelView(context);
		this.childNameView.setId(R.id.FUNCTION_CHILD_INFO);
		this.childNameView.setOnClickListener(this);
		this.childNameView.text = "奇米";
		this.childNameView.textSize = 40 * scaleX;
		this.childNameView.textColor = Color.WHITE;
		this.childNameView.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
		// name sits right of the head, one margin apart
		int nameLeft = childHeadLeft + childHeadWidth + childHeadTop;
		// With scaleX 1.5 the top is round((30 + 225 - 75) / 2) = 90.
		int nameTop = Math.round((childHeadTop + childHeadWidth - 50 * scaleX) / 2);
		this.childNameView.layout(nameLeft,
				nameTop,
				nameLeft + Math.round(300 * scaleX),
				nameTop + Math.round(50 * scaleX));
		this.addView(this.childNameView);

		Bitmap goParentImage = Manager.decodeBitmap(resources, R.drawable.mold_parent);
		this.parentHeadView = new ImageView(context);
		this.parentHeadView.setId(R.id.FUNCTION_TO_PARENT);
		this.parentHeadView.setOnClickListener(this);
			
		childHeadTop = Math.round(20 * scaleX);
		childHeadWidth = goParentImage.getWidth();
		// The parent head is a square as wide as the badge image and sits one margin from the
		// right edge.
		int parentLeft = screenWidth - childHeadWidth - childHeadTop;
		int parentBottom = childHeadTop + childHeadWidth;
		this.parentHeadView.layout(parentLeft, childHeadTop, screenWidth - childHeadTop, parentBottom);
		this.addView(this.parentHeadView);
		
		ImageView goParentView = new ImageView(context);
		goParentView.setImageBitmap(goParentImage);
		goParentView.setId(R.id.FUNCTION_TO_PARENT);
		goParentView.setOnClickListener(this);
		
		// centered vertically on the bottom edge of the parent head
		int goParentTop = parentBottom - goParentImage.getHeight() / 2;
		goParentView.layout(parentLeft, goParentTop, parentLeft + childHeadWidth, goParentTop + goParentImage.getHeight());
		this.addView(goParentView);
		
		// Runs only after the two head views and the name view exist, because refreshHead writes
		// into all three.
		refreshHead();
		
		// windmill stand
		Bitmap standImage = Manager.decodeBitmap(resources, R.drawable.main_wm_stand);
		ImageView standImageView = new ImageView(context);
		standImageView.setImageBitmap(standImage);
		
		// Centres the stand horizontally and rests it on the screen bottom; its top then places
		// the wheel.
		left = Math.round((screenWidth - standImage.getWidth()) / 2f);
		top = screenHeight - standImage.getHeight();
		right = screenWidth - left;
		bottom = screenHeight;
		standImageView.layout(left, top, right, bottom);

		this.addView(standImageView);

		
		// windmill wheel
		float wheelWidth = BASE_WHEEL_WIDTH * scaleX;
		this.windmillView = new WindmillView(getContext());
		this.windmillView.setup(wheelWidth, this);
		// Halved to a radius, so the wheel's square is centred on the screen's middle, 80 scaled
		// units above the stand's top.
		wheelWidth /= 2f;
		float x = screenWidth / 2f;
		float y = top - BASE_WHEEL_STAND_OFFSET * scaleX;
		this.windmillView.layout(Math.round(x - wheelWidth), Math.round(y - wheelWidth), 
				Math.round(x + wheelWidth), Math.round(y + wheelWidth));

		this.addView(this.windmillView);
	}
	
	/*
	 * on windmill click listener
	 */
	@Override
	public void onWindmillClicked(int index) {
		if (this.listener != null) {
			this.listener.onFunctionSelected(index + FUNCTION_WM_BASE);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (this.listener != null) {
			// Passes the view id, R.id.FUNCTION_CHILD_INFO or R.id.FUNCTION_TO_PARENT, as the
			// function code alongside the wheel codes.
			this.listener.onFunctionSelected(view.getId());
		}
	}
	
	/*
	 * refreshes the head
	 */
	public void refreshHead() {
		// child
		AccountInfo accountInfo = Manager.accountInfo;
		// Manager.accountInfo must be set before this runs; invalidate redraws the name because
		// its text field is written directly.
		this.childNameView.text = accountInfo.getChildName();
		this.childNameView.invalidate();

		Bitmap headImage = accountInfo.getChildHeadBitmap(getResources());
		this.childHeadView.setImageBitmap(headImage);
		this.childHeadView.invalidate();

		// parent		
		headImage = accountInfo.getParentHeadBitmap(getResources());
		this.parentHeadView.setImageBitmap(headImage);
		this.parentHeadView.invalidate();
	}

	public void setAnimating(boolean shouldEnable) {
		this.windmillView.setRunning(shouldEnable);
	}

	public void setWindmillViewPause(boolean paused) {
		this.windmillView.setPaused(paused);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
