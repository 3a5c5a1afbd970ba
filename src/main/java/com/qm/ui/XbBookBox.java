/*
 * Shows a dimmed modal panel for one book resource, with a title, a close icon, a strip of preview
 * images and one action button. It is a single shared instance: build creates it once, attaches it
 * to a host layout and builds its views, then showExpertBox links an XBResourceInfo, starts
 * loading it and adds the mask to the host. Loading callbacks go through UIHandler, which switches
 * the content area between loading text, a failure row and the image strip. The action button
 * either opens a fully downloaded book or starts the resource's own activity, then dismisses.
 * release detaches the mask and clears the instance.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XBResourceInfo;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.activity.OpenBookAct;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class XbBookBox implements View.OnClickListener, XBResourceInfo.XBResInfoListener {
	/**
	 * Base sizes are design units; each is multiplied by uiScaleX or uiScale before use.
	 */
	private static final int BASE_BUTTON_PADDING = 18;
	private static final int BASE_BUTTON_HEIGHT = 80;
	private static final int BASE_BUTTON_WIDTH = 230;
	private static final int BASE_BTN_TEXTSIZE = 40;
	private static final int MSG_PANEL_WIDTH = 708;
	private static final int BASE_CLOSE_SIZE = 75;
	private static final int BASE_CLOSE_PADDING = 13;
	private static final int MSG_TITLE_HEIGHT = 75;
	private static final int COLOR_OTHERTEXT = 0xff666666;
	private static final int BASE_IMG_WIDTH = 477;

	private static final int BASE_IMG_HEIGHT = 280;

	private static final int BASE_IMGSPACE_SIZE = 10;

	private static final int BASE_FAILED_ICON_WIDTH = 65;

	private static final int BASE_FAILED_ICON_HEIGHT = 69;

	public static final int ID_FAILED = 90003;

	/**
	 * Shared box, created on the first build call and cleared only by release.
	 */
	private static XbBookBox instance;

	public static XbBookBox build(ViewGroup layout, Activity act) {
		return build(layout, act, false);
	}

	/**
	 * Reuses the existing instance. Its scale factors and screen size come from the activity that
	 * first created it. isLandscape is stored on every call, but it only affects positions when
	 * the views are first built.
	 */
	public static XbBookBox build(ViewGroup layout, Activity act,
			boolean isLandscape) {
		if (instance == null) {
			instance = new XbBookBox(act);
		}
		instance.isLandscape = isLandscape;
		instance.setup(layout, act);
		return instance;
	}

	/**
	 * setup(null, null) removes the mask from its host, and because ctx is null it also clears
	 * instance, so the next build starts from a new object.
	 */
	public static void release() {
		if (instance != null) {
			instance.setup(null, null);
		}
	}

	private final boolean dismissOnOutside = true;
	private final boolean dismissOnBackKey = true;
	private RelativeLayout backMaskView;
	private final float uiScaleX;
	private final float uiScale;
	private final int panelWidth;
	private final int btnPadding;
	private final int btnHeight;
	private final int btnWidth;
	private final int titleHeight;
	private final int screenWidth;
	private final int screenHeight;
	private Context context;
	private ViewGroup mainLayout;
	private XbLabelView msgTitleView;
	private ImageView close;
	private XbLabelView msgPanel;
	private XbLabelView btn1;
	private boolean isLandscape = false;

	private TextView loadingInfo;

	private HorizontalScrollView imgScroll;

	private LinearLayout failedView;

	private TextView failedText;

	private ImageView failedIcon;

	/**
	 * Set in showExpertBox from the shelf database and read when btn1 is clicked, to choose
	 * between opening the book and opening the resource screen.
	 */
	private boolean isLocalExist;

	/**
	 * Resource currently shown. The failure row's retry and the action button both act on it.
	 */
	private XBResourceInfo resInfo;

	/**
	 * Posts loading callbacks to the thread that constructed this box, where the view changes are
	 * applied.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * All pixel sizes are rounded once here, so a later build with another activity keeps these
	 * values.
	 */
	private XbBookBox(Activity act) {
		uiScaleX = Manager.getUiScaleX(act);
		uiScale = Manager.getUiScale(act);
		panelWidth = Math.round(MSG_PANEL_WIDTH * uiScaleX);
		btnPadding = Math.round(BASE_BUTTON_PADDING * uiScaleX);
		btnHeight = Math.round(BASE_BUTTON_HEIGHT * uiScaleX);
		btnWidth = Math.round(BASE_BUTTON_WIDTH * uiScaleX);
		titleHeight = Math.round(MSG_TITLE_HEIGHT * uiScaleX);
		screenWidth = Manager.getScreenWidth(act);
		screenHeight = Manager.getScreenHeight(act);
	}

	private void setup(ViewGroup layout, Context ctx) {
		// Detach path: the mask leaves the old host, and mainLayout becomes null, which makes
		// showExpertBox do nothing until a host is set again.
		if (layout == null) {
			if (mainLayout != null) {
				mainLayout.removeView(backMaskView);
				mainLayout = null;
			}
			if (ctx == null)
				instance = null;
			return;
		}
		int left, top;
		// The cached views are created on the application context, not on the activity passed in.
		context = ctx.getApplicationContext();
		// Views and their positions are built only the first time; later calls skip to switching
		// the host layout.
		if (backMaskView == null) {

			backMaskView = new RelativeLayout(context);
			// Clicks on the dimmed area reach onClick with ID_BACKVIEW and close the box.
			backMaskView.setOnClickListener(this);
			backMaskView.setBackgroundColor(0x80000000);
			backMaskView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			backMaskView.setId(R.id.ID_BACKVIEW);

			msgPanel = new XbLabelView(context);
			msgPanel.holdTouchEvent = true;
			msgPanel.bgColor = Color.WHITE;
			msgPanel.roundCornerSize = 10;
			backMaskView.addView(msgPanel);

			msgTitleView = new XbLabelView(context);
			msgTitleView.textColor = 0xff333333;
			msgTitleView.textSize = BASE_BTN_TEXTSIZE * uiScaleX;
			msgTitleView.textGravity = Gravity.CENTER;
			msgTitleView.setBorder(0xff333333, 2, 0, 0, 0, 1);
			backMaskView.addView(msgTitleView);

			close = new ImageView(context);
			close.setId(R.id.ID_CLOSE);
			close.setScaleType(ImageView.ScaleType.FIT_XY);
			close.setImageResource(R.drawable.close_top_right);
			close.setOnClickListener(this);
			backMaskView.addView(close);

			loadingInfo = new TextView(context);
			loadingInfo.setGravity(Gravity.CENTER);
			loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * uiScale);
			loadingInfo.setTextColor(COLOR_OTHERTEXT);
			backMaskView.addView(loadingInfo);

			imgScroll = new HorizontalScrollView(context);
			backMaskView.addView(imgScroll);

			failedView = new LinearLayout(context);
			failedView.setBackgroundColor(Color.WHITE);
			failedView.setOnClickListener(this);
			failedView.setId(R.id.ID_FAILED);
			failedView.setGravity(Gravity.CENTER);
			failedView.setOrientation(LinearLayout.HORIZONTAL);
			failedView.setVisibility(View.GONE);
			backMaskView.addView(failedView);

			failedIcon = new ImageView(context);
			failedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					(int) (BASE_FAILED_ICON_WIDTH * uiScale),
					(int) (BASE_FAILED_ICON_HEIGHT * uiScale));
			failedIcon.setLayoutParams(p);
			failedIcon.setImageResource(R.drawable.net_failed_icon);
			failedView.addView(failedIcon);

			failedText = new TextView(context);
			failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27 * uiScale);
			failedText.setTextColor(COLOR_OTHERTEXT);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(-2, -2);
			failedText.setLayoutParams(p1);
			failedText.setText("资源加载失败，点击重新加载");
			failedView.addView(failedText);

			XbLabelView btnbg = new XbLabelView(context);
			btnbg.bgColor = 0xFFEAEAEA;
			backMaskView.addView(btnbg);

			btn1 = new XbLabelView(context);
			btn1.setId(R.id.ID_MSGBOX_BTN1);
			btn1.bgColor = 0xff3ca0ec;
			btn1.roundCornerSize = 10;
			btn1.textGravity = Gravity.CENTER;
			btn1.textSize = BASE_BTN_TEXTSIZE * uiScaleX;
			btn1.textColor = Color.WHITE;
			btn1.setHilighted(0xFFAAAAAA);
			backMaskView.addView(btn1);

			// Panel height is four paddings plus content, button and title. At scale 1 that is
			// 18*4 + 280 + 80 + 75 = 507 px, so on a 1080x1920 portrait screen the panel starts at
			// left (1080-708)/2 = 186 and top (1920-507)/2 = 706.
			int contentHeight = (int) (BASE_IMG_HEIGHT * uiScale);
			int panelHeight = btnPadding * 4 + contentHeight + btnHeight
					+ titleHeight;
			// In landscape, screenHeight is used as the horizontal extent and screenWidth as the
			// vertical one.
			if (isLandscape) {
				left = Math.round((screenHeight - panelWidth) / 2);
				top = Math.round((screenWidth - panelHeight) / 2);
			} else {
				left = Math.round((screenWidth - panelWidth) / 2);
				top = Math.round((screenHeight - panelHeight) / 2);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					panelWidth, panelHeight);
			params.leftMargin = left;
			params.topMargin = top;
			msgPanel.setLayoutParams(params);

			msgTitleView.text = "奇米书";
			msgTitleView.setVisibility(View.VISIBLE);
			params = new RelativeLayout.LayoutParams(
					panelWidth - btnPadding * 2, titleHeight);
			params.leftMargin = btnPadding + left;
			params.topMargin = top;
			msgTitleView.setLayoutParams(params);
			msgTitleView.invalidate();

			int close_size = (int) (BASE_CLOSE_SIZE * uiScale);
			int close_padding = (int) (BASE_CLOSE_PADDING * uiScale);
			params = new RelativeLayout.LayoutParams(close_size, close_size);
			params.topMargin = top;
			// Places the close icon flush with the panel's top-right corner, overlapping the title
			// row.
			params.leftMargin = panelWidth + left - close_size;
			close.setPadding(close_padding, close_padding, close_padding,
					close_padding);
			close.setLayoutParams(params);

			// top now walks down the panel: past the title and one padding to the content row.
			top += titleHeight + btnPadding;

			params = new RelativeLayout.LayoutParams(
					panelWidth - btnPadding * 2, contentHeight);
			params.leftMargin = btnPadding + left;
			params.topMargin = top;
			loadingInfo.setLayoutParams(params);

			// Loading text, image strip and failure row share the same rectangle; UIHandler shows
			// one at a time by changing visibility.
			params = new RelativeLayout.LayoutParams(
					panelWidth - btnPadding * 2, contentHeight);
			params.leftMargin = btnPadding + left;
			params.topMargin = top;
			imgScroll.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(
					panelWidth - btnPadding * 2, contentHeight);
			params.leftMargin = btnPadding + left;
			params.topMargin = top;
			failedView.setLayoutParams(params);

			top += contentHeight + btnPadding;

			// Grey strip spanning the full panel width behind the button, with one padding above
			// and below it.
			params = new RelativeLayout.LayoutParams(panelWidth, btnHeight
					+ btnPadding * 2);
			params.leftMargin = left;
			params.topMargin = top;
			btnbg.setLayoutParams(params);

			top += btnPadding;

			// The button is centred on the screen, which is also the panel centre because the
			// panel is centred the same way.
			if (isLandscape) {
				left = (screenHeight - btnWidth) / 2;
			} else {
				left = (screenWidth - btnWidth) / 2;
			}

			btn1.text = "继续阅读";

			params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			params.leftMargin = left;
			params.topMargin = top;
			btn1.setLayoutParams(params);
			btn1.invalidate();
			btn1.setOnClickListener(this);
		}
		// Switching hosts removes the mask from the old one, but it is added to the new one only
		// by showExpertBox.
		if (!layout.equals(mainLayout)) {
			if (mainLayout != null)
				mainLayout.removeView(backMaskView);
			mainLayout = layout;
		}
	}

	/**
	 * Ignored while no host is set. The listener is set before loading() so that startInit and the
	 * result callbacks reach this box.
	 */
	public void showExpertBox(XBResourceInfo resInfo) {
		if (mainLayout != null) {
			this.resInfo = resInfo;
			resInfo.setListener(this);
			resInfo.loading();
			XingBookShelfBean book = Manager.getInstance(context)
					.getDatabaseHelper()
					.findShelfBookInfoFromDb(resInfo.getOrid());
			// Only a shelf entry with its download complete counts as local; a partial download
			// gets the details button.
			if (book != null && book.isDownloadComplete()) {
				isLocalExist = true;
				btn1.text = "立即阅读";
			} else {
				isLocalExist = false;
				btn1.text = "查看详情";
			}
			btn1.invalidate();

			// The check avoids adding the mask a second time while it is already a child of this
			// host.
			if (!mainLayout.equals(backMaskView.getParent()))
				mainLayout.addView(backMaskView);
		}
	}

	public void dismiss() {
		if (mainLayout != null)
			mainLayout.removeView(backMaskView);
	}

	/**
	 * Showing means the mask is currently a child of the host layout.
	 */
	public boolean isShowing() {
		return mainLayout != null
				&& mainLayout.equals(backMaskView.getParent());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ID_BACKVIEW) {
			if (dismissOnOutside)
				dismiss();
		} else if (id == R.id.ID_MSGBOX_BTN1) {
			// The clicked view's context is used to start the next screen.
			Context context = v.getContext();
			if (isLocalExist) {
				OpenBookAct.startCurActivity(context, resInfo.getOrid(), true);
			} else {
				XbResourceType.startResourceActivity(context, resInfo);
			}
			dismiss();
		} else if (id == R.id.ID_FAILED) {
			// The failure row acts as a retry: calling loading() again fires startInit, which
			// hides the row.
			if (resInfo != null) {
				resInfo.loading();
			}
		} else if (id == R.id.ID_CLOSE) {
			dismiss();
		}
	}

	/**
	 * The host activity must forward its key events here. Back is consumed whenever the box is
	 * showing, even if it is not dismissed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mainLayout != null
				&& mainLayout.equals(backMaskView.getParent())) {
			if (dismissOnBackKey)
				dismiss();
			return true;
		}
		return false;
	}

	/**
	 * All three callbacks only post messages, so any view changes run on the handler's thread
	 * whatever thread the callback arrives on.
	 */
	@Override
	public void initSucceed() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
	}

	@Override
	public void initFailed(String message) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, message)
				.sendToTarget();
	}

	@Override
	public void startInit() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
	}

	/**
	 * Holds the box weakly, so queued messages do not keep it alive; messages arriving after it is
	 * collected are dropped.
	 */
	private static class UIHandler extends Handler {
		static final int MSG_WHAT_INITFAILED = 3;
		static final int MSG_WHAT_INITSTART = 1;
		static final int MSG_WHAT_INITSUCCEED = 2;
		private final WeakReference<XbBookBox> ref;

		UIHandler(XbBookBox v) {
			ref = new WeakReference<XbBookBox>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			XbBookBox v = ref.get();
			if (v != null) {
				switch (msg.what) {
				case MSG_WHAT_INITFAILED:
					v.loadingInfo.setVisibility(View.GONE);
					// The failure message passed in msg.obj is used as the format argument of the
					// reason_reoload string.
					v.failedText.setText(ref.get().context.getResources()
							.getString(R.string.reason_reoload, msg.obj));
					v.failedView.setVisibility(View.VISIBLE);
					break;
				case MSG_WHAT_INITSTART:
					v.failedView.setVisibility(View.GONE);
					v.imgScroll.setVisibility(View.GONE);
					v.loadingInfo.setVisibility(View.VISIBLE);
					v.loadingInfo.setText("正在加载···");
					break;
				case MSG_WHAT_INITSUCCEED:
					v.loadingInfo.setVisibility(View.GONE);
					v.imgScroll.setVisibility(View.VISIBLE);
					// Images are rebuilt on each successful load, including after a retry.
					v.initImages();
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Builds one row of three fixed-size preview images for resInfo, numbered 1 to 3. At scale 1
	 * the row is 477*3 + 10*2 = 1451 px wide against a 708 - 36 = 672 px viewport, so it scrolls
	 * horizontally.
	 */
	private void initImages() {
		LinearLayout imgLayout = new LinearLayout(context);
		imgLayout.setOrientation(LinearLayout.HORIZONTAL);
		// three preview images per resource
		for (int i = 1; i <= 3; i++) {
			ImageView imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundColor(Color.LTGRAY);
			ImageHelper.setImageWithCache(
					XBResourceInfo.getBookUrlContentImg(resInfo, i), imgView,
					-1, false, false, 0.0f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (BASE_IMG_WIDTH * uiScale),
					(int) (BASE_IMG_HEIGHT * uiScale));
			// Only the second and third images get a leading gap.
			if (i > 1) {
				lp.leftMargin = (int) (BASE_IMGSPACE_SIZE * uiScale);
			}
			imgView.setLayoutParams(lp);
			imgLayout.addView(imgView);
		}
		imgLayout.setLayoutParams(new LinearLayout.LayoutParams(-2,
				(int) (BASE_IMG_HEIGHT * uiScale)));
		// A HorizontalScrollView accepts only one direct child, so the previous row must be
		// removed before the new one is added.
		imgScroll.removeAllViews();
		imgScroll.addView(imgLayout);
	}
}
