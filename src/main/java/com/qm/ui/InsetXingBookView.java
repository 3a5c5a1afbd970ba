/*
 * Builds and drives an embedded book-preview card: a title bar with an enter button, a
 * horizontally scrolling strip of preview images, a loading text and a tap-to-retry failure panel,
 * framed by four one-pixel border lines. Every size is a base value multiplied by scale, the ratio
 * of the available width to the 742-unit design width, so init sets the first layout and
 * relayoutChild reapplies it whenever onSizeChanged reports a different width. After init
 * registers the view as listener, the resource's start, success and failure callbacks are turned
 * into messages for UIHandler, which switches between the loading, image and failure states on the
 * handler's thread.
 */
package com.qm.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.bean.XBResourceInfo;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class InsetXingBookView extends RelativeLayout implements 
	XBResourceInfo.XBResInfoListener, 
	View.OnClickListener {

	private static final String TAG = InsetXingBookView.class.getSimpleName();
	/**
	 * Design width in base units; float so that screenWidth / BASE_WIDTH is float division rather
	 * than integer division.
	 */
	private static final float BASE_WIDTH = 742f;
	private static final int BASE_HEIGHT = 348;
	private static final int BASE_PADDING_H = 22;
	private static final int BASE_X_ENTER = 654;
	private static final int BASE_WIDTH_ENTER = 44;
	private static final int BASE_HEIGHT_ENTER = 40;
	private static final int BASE_PADDING_V_ENTER = 10;
	private static final int BASE_HEIGHT_PVIEW = 280;
	private static final int BASE_WIDTH_PVIEW = 477;
	private static final int BASE_TOP_HEIGHT = 66;
	private static final int BASE_BOTTOM_HEIGHT = 66;
	private static final int BASE_TEXTSIZE_TITLE = 35;
	private static final int BASE_TEXTSIZE_INFO = 35;
	private static final int BASE_FAILED_ICON_HEIGHT = 69;
	private static final int BASE_FAILED_ICON_WIDTH = 65;
	private static final int BASE_TEXTSIZE_OTHER = 27;
	private static final int BASE_SPACEING_IMGS = 10;
	
	private static final int COLOR_TITLETEXT = 0xFF666666;
	private static final int COLOR_TITLEBG = 0xFFEFEFEF;
	private static final int COLOR_OTHERTEXT = 0xFF666666;
	private static final int COLOR_BORDER = 0xFFE7E7E7;
	/**
	 * Current width ratio; relayoutChild compares against it to skip work when the width has not
	 * changed.
	 */
	private float scale = 1.0f;
	/**
	 * Created with the view, so its messages are handled on the looper of the thread that
	 * constructed the view.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	private XBResourceInfo resInfo;
	
	private TextView title;
	private ImageView enter;
	private HorizontalScrollView scrollview;
	private LinearLayout pviewLayout;
	private TextView loadingInfo;
	private LinearLayout failedView;
	private ImageView failedIcon;
	private TextView failedText;
	private View line_l;
	private View line_t;
	private View line_r;
	private View line_b;
	
	public InsetXingBookView(Context context) {
		super(context);
	}

	public InsetXingBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InsetXingBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must run before the view is first sized, because relayoutChild dereferences every child
	 * field it creates. Example: screenWidth 1484 gives scale 2.0, a 1484x132 title bar and an
	 * enter button at leftMargin 1308.
	 */
	public void init(XBResourceInfo resInfo, int screenWidth) {
		this.resInfo = resInfo;
		final Context context = getContext();
		float scale = screenWidth / BASE_WIDTH;
		this.scale = scale;
		setBackgroundColor(0xFFFFFFFF);
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
		title.setTextColor(COLOR_TITLETEXT);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
		// The right padding is six times the left, keeping title text clear of the enter button
		// drawn over the right end of the bar.
		title.setPadding((int)(BASE_PADDING_H * scale), 0, (int)(BASE_PADDING_H*scale*6), 0);
		title.setBackgroundColor(COLOR_TITLEBG);
		title.setText("奇米书");
		title.setLayoutParams(new LayoutParams((int)(BASE_WIDTH * scale), (int)(BASE_TOP_HEIGHT*scale)));
		addView(title);
		enter = new ImageView(context);
		enter.setScaleType(ScaleType.FIT_XY);
		enter.setId(R.id.VIEW_ID_ENTER);
		enter.setOnClickListener(this);
		// Vertical paddings 10 and 16 (66-40-10) leave a 40-unit image inside the 66-unit bar, and
		// the horizontal paddings of 22 on each side widen the tap target to 88 units around a
		// 44-unit image.
		enter.setPadding(
			(int)(BASE_PADDING_H*scale), 
			(int)(BASE_PADDING_V_ENTER*scale), 
			(int)(BASE_PADDING_H*scale), 
			(int)((BASE_TOP_HEIGHT-BASE_HEIGHT_ENTER-BASE_PADDING_V_ENTER)*scale));
		LayoutParams lp = new LayoutParams(
			(int)((BASE_WIDTH_ENTER+BASE_PADDING_H*2)*scale), (int)(BASE_TOP_HEIGHT*scale));
		lp.leftMargin = (int)(BASE_X_ENTER*scale);
		enter.setLayoutParams(lp);
		enter.setImageResource(R.drawable.inset_media_enter);
		addView(enter);
		scrollview = new HorizontalScrollView(context);
		scrollview.setVerticalScrollBarEnabled(true);
		// Width is two pixels less than the card and leftMargin is 1, so the content sits inside
		// the left and right border lines.
		lp = new LayoutParams((int)(BASE_WIDTH * scale)-2, (int)(BASE_HEIGHT_PVIEW * scale));
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		lp.leftMargin = 1;
		// Hidden until a success message arrives; loadingInfo occupies the same area meanwhile.
		scrollview.setVisibility(View.GONE);
		scrollview.setLayoutParams(lp);
		addView(scrollview);
		pviewLayout = new LinearLayout(context);
		pviewLayout.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(BASE_HEIGHT_PVIEW * scale));
		pviewLayout.setLayoutParams(lp);
		scrollview.addView(pviewLayout);
		loadingInfo = new TextView(context);
		loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_INFO * scale);
		loadingInfo.setTextColor(COLOR_OTHERTEXT);
		loadingInfo.setGravity(Gravity.CENTER);
		loadingInfo.setPadding((int)(BASE_PADDING_H * scale), 0, (int)(BASE_PADDING_H * scale), 0);
		lp = new LayoutParams(
			(int)(BASE_WIDTH * scale)-2, (int)(BASE_HEIGHT_PVIEW * scale));
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		lp.leftMargin = 1;
		loadingInfo.setLayoutParams(lp);
		loadingInfo.setText("正在加载···");
		addView(loadingInfo);
		failedView = new LinearLayout(context);
		failedView.setBackgroundColor(0xFFFFFFFF);
		failedView.setOnClickListener(this);
		failedView.setId(R.id.VIEW_ID_FAILED);
		failedView.setGravity(Gravity.CENTER);
		failedView.setOrientation(LinearLayout.HORIZONTAL);
		failedView.setVisibility(View.GONE);
		// Height 282 differs from the 280 used for the preview strip, so this panel extends two
		// scaled units further down.
		lp = new LayoutParams((int)(BASE_WIDTH * scale), (int)(282 * scale));
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		failedView.setLayoutParams(lp);
		addView(failedView);
		failedIcon = new ImageView(context);
		failedIcon.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			(int)(BASE_FAILED_ICON_WIDTH * scale), (int)(BASE_FAILED_ICON_HEIGHT * scale));
		failedIcon.setLayoutParams(llp);
		failedIcon.setImageResource(R.drawable.net_failed_icon);
		failedView.addView(failedIcon);
		failedText = new TextView(context);
		failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
		failedText.setTextColor(COLOR_OTHERTEXT);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		failedText.setLayoutParams(llp);
		failedText.setText(getResources().getString(R.string.resource_load_fail_retry));
		failedView.addView(failedText);
		// The four border lines are added last, so they draw above the other children.
		line_l = new View(context);
		line_l.setBackgroundColor(COLOR_BORDER);
		lp = new LayoutParams(1, (int)(BASE_HEIGHT * scale));
		line_l.setLayoutParams(lp);
		addView(line_l);
		line_t = new View(context);
		line_t.setBackgroundColor(COLOR_BORDER);
		lp = new LayoutParams((int)(BASE_WIDTH * scale), 1);
		line_t.setLayoutParams(lp);
		addView(line_t);
		line_r = new View(context);
		line_r.setBackgroundColor(COLOR_BORDER);
		lp = new LayoutParams(1, (int)(BASE_HEIGHT * scale));
		// Places the right line in the last pixel column, e.g. scale 2.0 gives (int)(1483.0) =
		// 1483.
		lp.leftMargin = (int)(BASE_WIDTH * scale-1);
		line_r.setLayoutParams(lp);
		addView(line_r);
		line_b = new View(context);
		line_b.setBackgroundColor(COLOR_BORDER);
		lp = new LayoutParams((int)(BASE_WIDTH * scale), 1);
		lp.topMargin = (int)(BASE_HEIGHT * scale-1);
		line_b.setLayoutParams(lp);
		addView(line_b);
		// With a null resInfo nothing is loaded and the view stays in its loading state.
		if (resInfo != null) {
			resInfo.setListener(this);
			resInfo.loading();;
		}
	}
	
	/**
	 * Recomputes every size from the same formulas as init and initImages, changing the existing
	 * LayoutParams objects in place rather than replacing them.
	 */
	private void relayoutChild(final float newScale) {
		// Exact float comparison; when init's screenWidth matches the measured width, the sizes
		// set by init are kept unchanged.
		if (scale == newScale)
			return;
		final float scale = newScale;
		this.scale = newScale;
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_TITLE * scale);
		title.setPadding((int)(BASE_PADDING_H * scale), 0, (int)(BASE_PADDING_H*scale*6), 0);
		LayoutParams lp = (LayoutParams)title.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale);
		lp.height = (int)(BASE_TOP_HEIGHT*scale);
		enter.setPadding((int)(BASE_PADDING_H*scale), 
			(int)(BASE_PADDING_V_ENTER*scale), 
			(int)(BASE_PADDING_H*scale), 
			(int)((BASE_TOP_HEIGHT-BASE_HEIGHT_ENTER-BASE_PADDING_V_ENTER)*scale));
		lp = (LayoutParams)enter.getLayoutParams();
		lp.width = (int)((BASE_WIDTH_ENTER+BASE_PADDING_H*2)*scale);
		lp.height = (int)(BASE_TOP_HEIGHT*scale);
		lp.leftMargin = (int)(BASE_X_ENTER*scale);
		lp = (LayoutParams)scrollview.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale)-2;
		lp.height = (int)(BASE_HEIGHT_PVIEW * scale);
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		// the scroll view replaces the params of its child with its own type
		ViewGroup.LayoutParams pviewLp = pviewLayout.getLayoutParams();
		pviewLp.width = LayoutParams.WRAP_CONTENT;
		pviewLp.height = (int)(BASE_HEIGHT_PVIEW * scale);
		loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_INFO * scale);
		loadingInfo.setPadding((int)(BASE_PADDING_H * scale), 0, (int)(BASE_PADDING_H * scale), 0);
		lp = (LayoutParams)loadingInfo.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale)-2;
		lp.height = (int)(BASE_HEIGHT_PVIEW * scale);
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		
		loadingInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_INFO * scale);
		loadingInfo.setPadding((int)(BASE_PADDING_H * scale), 0, (int)(BASE_PADDING_H * scale), 0);
		lp = (LayoutParams)loadingInfo.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale-2);
		lp.height = (int)(BASE_HEIGHT_PVIEW * scale);
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		
		lp = (LayoutParams)failedView.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale);
		lp.height = (int)(282 * scale);
		lp.topMargin = (int)(BASE_TOP_HEIGHT*scale);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)failedIcon.getLayoutParams();
		llp.width = (int)(BASE_FAILED_ICON_WIDTH * scale);
		llp.height = (int)(BASE_FAILED_ICON_HEIGHT * scale);
		failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER * scale);
		lp = (LayoutParams)line_l.getLayoutParams();
		lp.width = 1;
		lp.height = (int)(BASE_HEIGHT * scale);
		lp = (LayoutParams)line_t.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale);
		lp.height = 1;
		lp = (LayoutParams)line_r.getLayoutParams();
		lp.width = 1;
		lp.height = (int)(BASE_HEIGHT * scale);
		lp.leftMargin = (int)(BASE_WIDTH * scale-1);
		lp = (LayoutParams)line_b.getLayoutParams();
		lp.width = (int)(BASE_WIDTH * scale);
		lp.height = 1;
		lp.topMargin = (int)(BASE_HEIGHT * scale-1);
		// Resizes preview images already added by initImages; the first keeps no left margin. An
		// exception is logged and stops the loop, leaving any remaining images at their old size.
		try {
			final int num = pviewLayout.getChildCount();
			for (int i = 0; i < num; i++) {
				View tmp = pviewLayout.getChildAt(i);
				llp = (LinearLayout.LayoutParams)tmp.getLayoutParams();
				llp.width = (int)(BASE_WIDTH_PVIEW * scale);
				llp.height = (int)(BASE_HEIGHT_PVIEW * scale);
				if (i > 0) {
					llp.leftMargin = (int)(BASE_SPACEING_IMGS * scale);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Method relayoutChild throws Exception!");
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Derives the ratio from the measured width, so the layout follows the real width even if
		// it differs from the screenWidth given to init.
		final float scale = w / BASE_WIDTH;
		relayoutChild(scale);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The three listener callbacks only post messages, so view changes happen on the handler's
	 * thread whatever thread calls them.
	 */
	@Override
	public void initSucceed() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
	}

	@Override
	public void initFailed(String reason) {
		// The failure reason travels as msg.obj and is formatted into the failure text by the
		// handler.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, reason).sendToTarget();
	}

	@Override
	public void startInit() {
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.VIEW_ID_ENTER) {
			// Opens the resource screen only after loading has succeeded; otherwise it shows a
			// short loading notice and starts loading again.
			if (resInfo.isInit) {
				XbResourceType.startResourceActivity(getContext(), resInfo);
			} else {
				Toast.makeText(getContext(), "正在加载数据···", Toast.LENGTH_SHORT).show();
				resInfo.loading();
			}
		} else if (id == R.id.VIEW_ID_FAILED) {
			resInfo.loading();
		}
	}
	
	/**
	 * Clears earlier images first, so repeated success messages do not add duplicates. Images are
	 * numbered from 1 to CONTENT_IMG_NUM inclusive; at scale 2.0 each is 954x560 with a 20-pixel
	 * gap before every image after the first.
	 */
	private void initImages() {
		pviewLayout.removeAllViews();
		for (int i = 1; i <= resInfo.CONTENT_IMG_NUM; i++) {
			ImageView imgView = new ImageView(getContext());
			imgView.setScaleType(ScaleType.FIT_XY);
			imgView.setBackgroundColor(0xFFCCCCCC);
			ImageHelper.setImageWithCache(
				XBResourceInfo.getBookUrlContentImg(resInfo, i), imgView, -1, false, false, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int)(BASE_WIDTH_PVIEW * scale), (int)(BASE_HEIGHT_PVIEW * scale));
			if (i > 1)
				lp.leftMargin = (int)(BASE_SPACEING_IMGS * scale);
			imgView.setLayoutParams(lp);
			pviewLayout.addView(imgView);
		}
	}

	/**
	 * Static nested class holding the view through a WeakReference, so queued messages do not keep
	 * the view alive; messages that arrive after the view is collected are ignored.
	 */
	private static class UIHandler extends Handler {
		
		static final int MSG_WHAT_INITSTART = 1;
		static final int MSG_WHAT_INITSUCCEED = 2;
		static final int MSG_WHAT_INITFAILED = 3;
		
		private final WeakReference<InsetXingBookView> ref;

		UIHandler(InsetXingBookView v) {
			ref = new WeakReference<InsetXingBookView>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			final InsetXingBookView v = ref.get();
			if (v != null) {
				switch (msg.what) {
				// Start: hide the failure panel and show the loading text again, as happens when a
				// retry begins.
				case MSG_WHAT_INITSTART:
					v.failedView.setVisibility(View.GONE);
					v.loadingInfo.setText("正在加载···");
					v.loadingInfo.setVisibility(View.VISIBLE);
					break;
				// Success: swap the loading text for the scroll strip, then build the images.
				case MSG_WHAT_INITSUCCEED:
					v.loadingInfo.setVisibility(View.GONE);
					v.scrollview.setVisibility(View.VISIBLE);
					v.initImages();
					break;
				// Failure: show the retry panel with the reason filled into the string resource;
				// tapping the panel calls loading again.
				case MSG_WHAT_INITFAILED:
					v.loadingInfo.setVisibility(View.GONE);
					v.failedText.setText(v.getResources().getString(R.string.reason_reoload, msg.obj));
					v.failedView.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
