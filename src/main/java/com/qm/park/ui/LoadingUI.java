/*
 * Overlays a loading state and a failure state as two full-size layers stacked in one
 * RelativeLayout. Both layers start hidden. startLoading shows the loading layer and starts its
 * frame animation, and failedLoading stops the animation and shows the failed layer, whose tap
 * calls Callback.reload. succeedLoading only hides the loading layer, and resetState hides both.
 * All sizes are base pixel values multiplied by uiScale.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.qmpark.R;

public class LoadingUI extends RelativeLayout {
	
	/**
	 * Base pixel sizes at scale 1; at uiScale 0.5 the loading icon is 90 px square.
	 */
	private static final int BASE_LOADING_ICON_SIZE = 180;
	private static final int BASE_LOADING_TEXTSIZE = 35;
	private static final int COLOR_LOADING_TEXTCOLOR = 0xff18b0ff;
	
	private static final int BASE_FAILED_ICON_SIZE = 108;
	private static final int BASE_FAILED_TEXTSIZE = 35;
	private static final int COLOR_FAILED_TEXTCOLOR = 0xff999999;
	
	private static final int BASE_PADDING = 30;

	public interface Callback {
		public void reload();
	}

	private LinearLayout loadingLayout = null;
	private ImageView loadingAniView = null;
	private TextView loadingMsgView = null;
	
	private LinearLayout failedLayout = null;
	private ImageView failedIconView = null;
	private TextView failedMsgView = null;
	
	/**
	 * Called when the failed layer is tapped, so it must be non-null once failure is shown.
	 */
	private Callback callback = null;

	public LoadingUI(Context context, float uiScale, Callback callback) {
		super(context);

		this.callback = callback;
		
		int padding = (int)(BASE_PADDING * uiScale);
		setPadding(padding, padding, padding, padding);
		
		// 加载层
		{
			loadingLayout = new LinearLayout(context);
			loadingLayout.setOrientation(LinearLayout.VERTICAL);
			loadingLayout.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			loadingLayout.setLayoutParams(llp);
			loadingLayout.setVisibility(View.GONE);
			addView(loadingLayout);
			
			// 加载动画图片
			{
				loadingAniView = new ImageView(context);
				int size = (int)(BASE_LOADING_ICON_SIZE * uiScale);
				// showLoadingLayout and hideLoadingLayout cast this background to
				// AnimationDrawable, so the resource must produce one.
				loadingAniView.setBackgroundResource(R.drawable.loading_pb_drawable);
				LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(size, size);
				loadingAniView.setLayoutParams(llp2);
				loadingLayout.addView(loadingAniView);
			}

			// 加载提示文本
			{
				loadingMsgView = new TextView(context);
				loadingMsgView.setTextColor(COLOR_LOADING_TEXTCOLOR);
				loadingMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_LOADING_TEXTSIZE * uiScale);
				LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				loadingMsgView.setLayoutParams(llp2);
				loadingLayout.addView(loadingMsgView);
			}
		}
		
		// 失败层
		{
			failedLayout = new LinearLayout(context);
			failedLayout.setBackgroundColor(0x01ffffff);
			failedLayout.setOrientation(LinearLayout.VERTICAL);
			failedLayout.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			failedLayout.setLayoutParams(llp);
			// The whole failed layer is clickable, so a tap anywhere on it asks the caller to
			// reload.
			failedLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					LoadingUI.this.callback.reload();
				}
			});
			failedLayout.setVisibility(View.GONE);
			addView(failedLayout);
			
			// 失败图标
			{
				failedIconView = new ImageView(context);
				failedIconView.setScaleType(ImageView.ScaleType.FIT_XY);
				failedIconView.setImageResource(R.drawable.net_refresh);
				int size = (int)(BASE_FAILED_ICON_SIZE * uiScale);
				LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(size, size);
				failedIconView.setLayoutParams(llp2);
				failedLayout.addView(failedIconView);
			}
			
			// 失败文本
			{
				failedMsgView = new TextView(context);
				failedMsgView.setGravity(Gravity.CENTER);
				failedMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_FAILED_TEXTSIZE * uiScale);
				failedMsgView.setTextColor(COLOR_FAILED_TEXTCOLOR);
				failedMsgView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				failedMsgView.setLayoutParams(llp2);
				failedLayout.addView(failedMsgView);
			}
		}
	}

	public static LoadingUI setup(
			Activity act, 
			RelativeLayout parent, 
			float uiScale, 
			Callback callback) {
		final LoadingUI view = new LoadingUI(act, uiScale, callback);
		parent.addView(view);
		return view;
	}
	
	private void showLoadingLayout(String msg) {
		// A null message shows empty text instead.
		loadingMsgView.setText(msg == null ? "" : msg);
		if (loadingLayout.getVisibility() != View.VISIBLE) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		// Hiding the failed layer keeps only one state visible when a retry starts.
		if (failedLayout.getVisibility() == View.VISIBLE) {
			failedLayout.setVisibility(View.GONE);
		}
		final AnimationDrawable drawable = (AnimationDrawable)loadingAniView.getBackground();
		// Starts the animation only when it is stopped, so repeated calls do not restart it.
		if (drawable.isRunning() == false) {
			drawable.start();
		}
	}
	
	private void hideLoadingLayout() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		final AnimationDrawable drawable = (AnimationDrawable)loadingAniView.getBackground();
		// Stops the frame animation whenever the loading layer is hidden.
		if (drawable.isRunning()) {
			drawable.stop();
		}
	}
	
	private void showFailedLayout(String msg) {
		// A null message falls back to the built-in retry prompt.
		failedMsgView.setText(msg == null ? "轻触屏幕重试" : msg);
		failedLayout.setVisibility(View.VISIBLE);
	}
	
	public void startLoading(String tip) {
		showLoadingLayout(tip);
	}
	
	public void failedLoading(String tip) {
		// Hides the loading layer and stops its animation before the failure layer appears.
		hideLoadingLayout();
		showFailedLayout(tip);
	}
	
	/**
	 * True only while the failed layer is visible.
	 */
	public boolean isFailed() {
		return failedLayout.getVisibility() == View.VISIBLE;
	}
	
	public void succeedLoading() {
		// Leaves the failed layer as it is; on the normal path startLoading has already hidden it.
		hideLoadingLayout();
	}
	
	/**
	 * Hides both layers, leaving the overlay empty.
	 */
	public void resetState() {
		hideLoadingLayout();
		failedLayout.setVisibility(View.GONE);
	}
}
