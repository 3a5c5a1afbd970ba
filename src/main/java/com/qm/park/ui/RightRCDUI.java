/*
 * Builds a rounded panel pinned to the right edge of a RelativeLayout, with recommend, collect,
 * download and buy rows for one XbResource. setup creates and attaches the panel. show chooses
 * which rows appear and refreshes their labels from RecommendedRes, CollectedRes and the
 * resource's download state. A click goes to Callback first; when the callback is null or returns
 * false, a default action toggles recommend or collect, opens a purchase page, or posts a toast.
 * Receivers registered while the panel is attached refresh the recommend and collect rows when
 * those states change.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.activity.WebAct;
import com.qm.park.common.NewConstant;
import com.qm.park.helper.CollectedRes;
import com.qm.park.helper.RecommendedRes;
import com.qm.park.receiver.CollectReceiver;
import com.qm.park.receiver.RecommendReceiver;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class RightRCDUI extends LinearLayout implements View.OnClickListener {
	/**
	 * Holds the panel only through a weak reference, so a queued message does not keep the view
	 * alive; if the view is gone, the message is dropped. With no Looper argument, it binds to the
	 * looper of the thread that constructs the panel.
	 */
	private static class UIHandler extends Handler {
		private final WeakReference<RightRCDUI> ref;

		protected UIHandler(RightRCDUI act) {
			ref = new WeakReference<RightRCDUI>(act);
		}

		protected static final int WHAT_SHOWTOAST = 0;

		@Override
		public void handleMessage(Message msg) {
			RightRCDUI ui = ref.get();
			if (ui == null) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {
			case WHAT_SHOWTOAST:
				// instanceof already rejects null, and an obj that is not a String is ignored.
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(ui.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			super.handleMessage(msg);
		}
	}

	private final UIHandler uiHandler = new UIHandler(this);

	// 基准参数
	private static final int BASE_ICON_SIZE = 54;
	/**
	 * Each base value is multiplied by uiScale, and the text size is applied in pixels. For
	 * example, uiScale 1.5 gives a text size of 24 × 1.4 × 1.5 = 50.4 px and a 54 × 1.5 = 81 px
	 * icon.
	 */
	private static final float BASE_BTN_TEXTSIZE = 24f * 1.4f;
	private static final int BASE_PADDING_H = 24;
	private static final int BASE_PADDING_V = 20;
	private static final int BASE_SPACEING_V = 16;
	private static final int COLOR_TEXTCOLOR = 0xffffffff;
	/**
	 * Alpha 0x4d is 77 of 255, about 30% opaque black.
	 */
	private static final int COLOR_BG = 0x4d000000;

	private final LinearLayout recommendLayout, collectLayout, downLayout, buyLayout;
	private final View recommendIcon, collectIcon, downIcon, buyIcon;
	private final TextView recommendText, collectText, downText, buyText;
	private final Callback callback;
	/**
	 * Set by show before any row can be visible. The refresh methods and onClick read it without a
	 * null check.
	 */
	private XbResource res;

	/**
	 * Receives the R.id of the tapped view; returning true suppresses the default action for that
	 * id.
	 */
	public static interface Callback {
		/**
		 * 
		 * @param btnType
		 *            被点击按钮的 R.id
		 * @return true为复写click操作
		 */
		public boolean onclick(int btnType);
	}

	public static RightRCDUI setup(Context context, RelativeLayout viewParent, float uiScale, Callback callback) {
		return setup(context, viewParent, uiScale, callback, COLOR_BG);
	}

	/**
	 * Only RelativeLayout rules are added, so viewParent must be a RelativeLayout. The panel sits
	 * at the right edge, centred vertically, with a 10 × uiScale margin, e.g. 15 px at uiScale
	 * 1.5.
	 */
	public static RightRCDUI setup(Context context, RelativeLayout viewParent, float uiScale, Callback callback, int bg_color) {
		RightRCDUI ui = new RightRCDUI(context, uiScale, callback, bg_color);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.rightMargin = (int) (10 * uiScale);

		ui.setLayoutParams(layoutParams);
		viewParent.addView(ui);
		return ui;
	}

	@SuppressLint("NewApi")
	public RightRCDUI(Context context, float uiScale, Callback callback, int bgColor) {
		super(context);

		this.callback = callback;

		// 基础属性
		{
			this.setOrientation(VERTICAL);
			this.setGravity(Gravity.CENTER);
			// The panel itself has no id, so a tap on its background reaches the callback with
			// View.NO_ID and matches no default case.
			this.setOnClickListener(this);

			// 背景
			int radius = (int) (10 * uiScale);
			// setBackground exists only from API 16; older devices use setBackgroundDrawable with
			// the same gradient.
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, bgColor));
			} else {
				setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, radius, bgColor));
			}
		}

		// Casting to int truncates; at uiScale 0.75 these give spacing 12, vertical padding 15 and
		// horizontal margin 18.
		int spaceing_v = (int) (BASE_SPACEING_V * uiScale), pv = (int) (BASE_PADDING_V * uiScale), ph = (int) (BASE_PADDING_H * uiScale);
		int iconSize = (int) (BASE_ICON_SIZE * uiScale);
		float textsize = BASE_BTN_TEXTSIZE * uiScale;

		// 推荐
		{
			recommendLayout = new LinearLayout(context);
			recommendLayout.setOrientation(VERTICAL);
			recommendLayout.setGravity(Gravity.CENTER);
			recommendLayout.setPadding(0, pv, 0, pv);
			// These row ids are the values onClick switches on and passes to Callback.
			recommendLayout.setId(R.id.rightcrdui_recommend);
			recommendLayout.setOnClickListener(this);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			recommendLayout.setLayoutParams(params);
			// Every row starts hidden; only show makes a row visible.
			recommendLayout.setVisibility(View.GONE);
			addView(recommendLayout);

			recommendIcon = new View(context);
			params = new LayoutParams(iconSize, iconSize);
			// The side margins around the icon set the row's width, since the row wraps its
			// content.
			params.rightMargin = ph;
			params.leftMargin = ph;
			recommendIcon.setLayoutParams(params);
			recommendLayout.addView(recommendIcon);

			recommendText = new TextView(context);
			// ColorStateList takes the first matching state: selected gives light grey. The empty
			// state set matches everything, so it must come last.
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] {} };
			ColorStateList csl = new ColorStateList(states, new int[] { 0xffcccccc, COLOR_TEXTCOLOR });
			recommendText.setTextColor(csl);
			recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			recommendText.setGravity(Gravity.CENTER);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			recommendText.setLayoutParams(params);
			recommendLayout.addView(recommendText);
		}

		// 收藏
		{
			collectLayout = new LinearLayout(context);
			collectLayout.setOrientation(VERTICAL);
			collectLayout.setGravity(Gravity.CENTER);
			collectLayout.setPadding(0, pv, 0, pv);
			collectLayout.setId(R.id.rightcrdui_collect);
			collectLayout.setOnClickListener(this);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A top margin separates this row from the one above; the recommend row, being first,
			// has none.
			params.topMargin = spaceing_v;
			collectLayout.setLayoutParams(params);
			collectLayout.setVisibility(View.GONE);
			addView(collectLayout);

			collectIcon = new View(context);
			params = new LayoutParams(iconSize, iconSize);
			params.rightMargin = ph;
			params.leftMargin = ph;
			collectIcon.setLayoutParams(params);
			collectLayout.addView(collectIcon);

			collectText = new TextView(context);
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] {} };
			ColorStateList csl = new ColorStateList(states, new int[] { 0xffcccccc, COLOR_TEXTCOLOR });
			collectText.setTextColor(csl);
			collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			collectText.setGravity(Gravity.CENTER);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			collectText.setLayoutParams(params);
			collectLayout.addView(collectText);
		}

		// 下载
		{
			downLayout = new LinearLayout(context);
			downLayout.setOrientation(VERTICAL);
			downLayout.setGravity(Gravity.CENTER);
			downLayout.setPadding(0, pv, 0, pv);
			downLayout.setId(R.id.rightcrdui_down);
			downLayout.setOnClickListener(this);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = spaceing_v;
			downLayout.setLayoutParams(params);
			downLayout.setVisibility(View.GONE);
			addView(downLayout);

			downIcon = new View(context);
			params = new LayoutParams(iconSize, iconSize);
			params.rightMargin = ph;
			params.leftMargin = ph;
			downIcon.setLayoutParams(params);
			downLayout.addView(downIcon);

			downText = new TextView(context);
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] {} };
			ColorStateList csl = new ColorStateList(states, new int[] { 0xffcccccc, COLOR_TEXTCOLOR });
			downText.setTextColor(csl);
			downText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			downText.setGravity(Gravity.CENTER);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			downText.setLayoutParams(params);
			downLayout.addView(downText);
		}

		// 购买
		{
			buyLayout = new LinearLayout(context);
			buyLayout.setOrientation(VERTICAL);
			buyLayout.setGravity(Gravity.CENTER);
			buyLayout.setPadding(0, pv, 0, pv);
			buyLayout.setId(R.id.rightcrdui_buy);
			buyLayout.setOnClickListener(this);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = spaceing_v;
			buyLayout.setLayoutParams(params);
			buyLayout.setVisibility(View.GONE);
			addView(buyLayout);

			buyIcon = new View(context);
			params = new LayoutParams(iconSize, iconSize);
			params.rightMargin = ph;
			params.leftMargin = ph;
			buyIcon.setLayoutParams(params);
			// The buy row's icon and label are fixed here, while the other rows get theirs in the
			// refresh methods.
			buyIcon.setBackgroundResource(R.drawable.park_rightcrd_buy);
			buyLayout.addView(buyIcon);

			buyText = new TextView(context);
			int[][] states = new int[][] { new int[] { android.R.attr.state_selected },
					new int[] {} };
			ColorStateList csl = new ColorStateList(states, new int[] { 0xffcccccc, COLOR_TEXTCOLOR });
			buyText.setTextColor(csl);
			buyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			buyText.setGravity(Gravity.CENTER);
			buyText.setText("购买");
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buyText.setLayoutParams(params);
			buyLayout.addView(buyText);
		}
	}

	/**
	 * If every flag is false or res is null, the whole panel hides. Otherwise each row is set
	 * visible or gone before its refresh runs, because each refresh method updates a row only
	 * while it is visible.
	 */
	public void show(XbResource res, boolean showRecommend, boolean showCollect, boolean showDown, boolean showBuy) {
		this.res = res;
		if ((!showRecommend && !showCollect && !showDown && !showBuy) || res == null) {
			setVisibility(View.GONE);
			return;
		}

		if (showRecommend) {
			recommendLayout.setVisibility(View.VISIBLE);
			refreshRecommendInfo();
		} else {
			recommendLayout.setVisibility(View.GONE);
		}

		if (showCollect) {
			collectLayout.setVisibility(View.VISIBLE);
			refreshCollectedInfo();
		} else {
			collectLayout.setVisibility(View.GONE);
		}

		if (showDown) {
			downLayout.setVisibility(View.VISIBLE);
			refreshDownInfo();
		} else {
			downLayout.setVisibility(View.GONE);
		}

		if (showBuy) {
			buyLayout.setVisibility(View.VISIBLE);
		} else {
			buyLayout.setVisibility(View.GONE);
		}

		setVisibility(View.VISIBLE);
	}

	/**
	 * Same as the five-argument show except that the buy row is always hidden.
	 */
	public void show(XbResource res, boolean showRecommend, boolean showCollect, boolean showDown) {
		this.res = res;
		if ((!showRecommend && !showCollect && !showDown) || res == null) {
			setVisibility(View.GONE);
			return;
		}

		if (showRecommend) {
			recommendLayout.setVisibility(View.VISIBLE);
			refreshRecommendInfo();
		} else {
			recommendLayout.setVisibility(View.GONE);
		}

		if (showCollect) {
			collectLayout.setVisibility(View.VISIBLE);
			refreshCollectedInfo();
		} else {
			collectLayout.setVisibility(View.GONE);
		}

		if (showDown) {
			downLayout.setVisibility(View.VISIBLE);
			refreshDownInfo();
		} else {
			downLayout.setVisibility(View.GONE);
		}

		buyLayout.setVisibility(View.GONE);

		setVisibility(View.VISIBLE);
	}

	/**
	 * Doing nothing for a hidden row lets the receiver callbacks call this unconditionally.
	 */
	private void refreshRecommendInfo() {
		if (recommendLayout.getVisibility() == View.VISIBLE) {
			if (RecommendedRes.isRecommend(res.getOrid())) {
				recommendIcon.setBackgroundResource(R.drawable.park_rightcrd_recommended);
				recommendText.setText("已推荐");
			} else {
				recommendIcon.setBackgroundResource(R.drawable.park_rightcrd_unrecommend);
				recommendText.setText("推荐");
			}
		}
	}

	private void refreshCollectedInfo() {
		if (collectLayout.getVisibility() == View.VISIBLE) {
			if (CollectedRes.isCollected(res.getOrid())) {
				collectIcon.setBackgroundResource(R.drawable.park_rightcrd_collected);
				collectText.setText("已收藏");
			} else {
				collectIcon.setBackgroundResource(R.drawable.park_rightcrd_uncollect);
				collectText.setText("收藏");
			}
		}
	}

	private void refreshDownInfo() {
		if (downLayout.getVisibility() == View.VISIBLE) {
			// 是否下载
			boolean isDown = false;
			// An AudioAlbum uses its own download flag. Any other resource counts as downloaded
			// for every downstate except NOEXIST and UNDOWNLOAD. The row reuses the recommend
			// drawables.
			if (res instanceof AudioAlbum) { // 专辑
				isDown = ((AudioAlbum) res).isDownload();
			} else if (res.getDownstate() != XbResource.DOWNSTATE_NOEXIST && res.getDownstate() != XbResource.DOWNSTATE_UNDOWNLOAD) {
				isDown = true;
			}

			if (isDown) {
				downIcon.setBackgroundResource(R.drawable.park_rightcrd_recommended);
				downText.setText("已下载");
			} else {
				downIcon.setBackgroundResource(R.drawable.park_rightcrd_unrecommend);
				downText.setText("下载");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The callback gets the first chance; the default switch runs only when the callback is
		// null or returns false.
		int id = v.getId();
		if (callback == null || !callback.onclick(id)) {
			// 默认操作
			switch (id) {
			case R.id.rightcrdui_recommend:
				// 推荐
				int _type = res.getResType();
				String _id = res.getOrid();
				if (RecommendedRes.isRecommend(_id)) {
					RecommendedRes.cancelRecommendRes(_type, _id, new RecommendedRes.CallBack() {

						@Override
						public void showToast(String msg) {
							// The message goes through uiHandler, so the toast is shown on the
							// handler's thread whichever thread calls showToast.
							uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
						}
					});
				} else {
					RecommendedRes.recommendRes(_type, _id, new RecommendedRes.CallBack() {

						@Override
						public void showToast(String msg) {
							uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
						}
					});
				}
				break;
			case R.id.rightcrdui_collect:
				// 收藏
				_type = res.getResType();
				_id = res.getOrid();
				// Works the same way as recommend: the toggle is chosen from the current collect
				// state, and the row is redrawn by the CollectReceiver callback.
				if (CollectedRes.isCollected(_id)) {
					CollectedRes.cancelCollectRes(_type, _id, new CollectedRes.CallBack() {

						@Override
						public void showToast(String msg) {
							uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
						}
					});
				} else {
					CollectedRes.collectRes(_type, _id, new CollectedRes.CallBack() {

						@Override
						public void showToast(String msg) {
							uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, msg).sendToTarget();
						}
					});
				}
				
				break;
			case R.id.rightcrdui_buy:
				// 购买
				if (XbResourceType.getBaseType(res.getResType()) == 112) {
					Context context = getContext();
					Intent openintent = new Intent(context, WebAct.class);
					openintent.putExtra("title", res.getName());
					openintent.putExtra("jsEnabled", true);
					openintent.putExtra("finishAni", 5);
					openintent.putExtra("url", NewConstant.SERVER_PARK_GM_URL + "?from=1&resType=" + res.getResType() + "&price=" + res.getSprice() + "&orfId=" + res.getOrid());
					openintent.putExtra("titleColor", 0xff18b4ed);
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof Activity)) {
						openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(openintent);
				}
				break;
			// The download row has no default action beyond a toast saying the feature is not yet
			// available.
			case R.id.rightcrdui_down:
				// 下载
				uiHandler.obtainMessage(UIHandler.WHAT_SHOWTOAST, "暂未开放该功能！").sendToTarget();

				break;
			}

		}
	}

	/**
	 * Both receivers are created once, on the first attach, and reused across later attach and
	 * detach cycles.
	 */
	private RecommendReceiver recommendReceiver;

	private CollectReceiver collectReceiver;

	@Override
	protected void onAttachedToWindow() {
		if (recommendReceiver == null) {
			recommendReceiver = new RecommendReceiver(new RecommendReceiver.Callback() {

				@Override
				public void onRecommend(String id, int xbResType) {
					// The id and type arguments are ignored; the row is re-read from the current
					// res.
					refreshRecommendInfo();
				}

				@Override
				public void onCancelRecommend(String id, int xbResType) {
					refreshRecommendInfo();
				}
			});
		}
		// Registered on every attach and paired with unRegister in onDetachedFromWindow, so the
		// receiver is active only while the panel is in a window.
		recommendReceiver.register(getContext());

		if (collectReceiver == null) {
			collectReceiver = new CollectReceiver(new CollectReceiver.Callback() {

				@Override
				public void onCollect(String orid, int resType) {
					refreshCollectedInfo();
				}

				@Override
				public void onCancelCollect(String orid, int resType) {
					refreshCollectedInfo();
				}
			});
		}
		collectReceiver.register(getContext());

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Null checks leave detach harmless if the receivers were never created.
		if (recommendReceiver != null) {
			recommendReceiver.unRegister(RightRCDUI.this.getContext());
		}

		if (collectReceiver != null) {
			collectReceiver.unRegister(RightRCDUI.this.getContext());
		}

		super.onDetachedFromWindow();
	}

}
