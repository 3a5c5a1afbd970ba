/*
 * Builds, entirely in code, a card-style detail panel for one store book over a translucent
 * backdrop, and keeps its action buttons in step with that book's purchase and download state.
 * setTellStory fills the name, brief, up to three tag chips, the recommend line and a scrollable
 * row of content images, then updateViewForDownAndPrice picks which of the buy, exchange,
 * download, progress or open controls show. Download events arrive through the
 * ViewDownloadListener methods, which act only for the current book's orid, write the task state
 * back into the book and redraw the progress strip. User actions go to the Callback, and
 * startLoading, failedLoading and succeedLoading switch a loading overlay over the info area.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.MultIntelUtil;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.ui.ParkUIUtils;
import com.qm.service.download.TaskItem;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class XingBookDetailUI extends AutoRelativeLayout implements View.OnClickListener, ViewDownloadListener {
	/**
	 * Created as a field, so it is bound to the Looper of the thread that constructs the view; it
	 * carries the delayed refresh posted when a download finishes.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	
	private final Activity act;
	private final Callback callback;
	private final float uiScale;
	private final DatabaseHelper helper;
	/**
	 * The book currently shown, null until setTellStory runs; clicks and download callbacks check
	 * it before use, and onState and onDelete rewrite its download state in place.
	 */
	private XingBookStoreBean book;

	private final TextView titleView;
	private final ImageView closeView;
	private final ImageView shareView;

	private final TextView nameView;
	private final TextView briefView;
	private final LinearLayout intelLayout;
	private final TextView intelView1;
	private final TextView intelView2;
	private final TextView intelView3;
	private final TextView recommendView;
	private final LinearLayout imgsLayout;

	private final LinearLayout vipBuyLayout;
	private final LinearLayout glodsEcLayout;
	/**
	 * Holds the coin price text inside glodsEcLayout, filled from the book's sprice in
	 * updateViewForDownAndPrice.
	 */
	private final TextView glodsEcTextView;
	private final Button freeDownView;
	private final Button openXingBookView;
	private final RelativeLayout downloadLayout;
	/**
	 * Inner strip of downloadLayout holding a green background view; updateProgressView resizes
	 * its width to show the download percent while downloadState text sits centered above it.
	 */
	private final RelativeLayout downloadProgress;
	private final TextView downloadState;

	/**
	 * Overlay placed below the title bar and added to contentView after infoLayout, so it draws
	 * over the info area; it holds either the spinner or the tap-to-retry message.
	 */
	private final RelativeLayout loadingUI;
	private final ProgressBar loadingBar;
	private final LinearLayout failedLayout;
	private final ImageView failedIconView;
	private final TextView failedMsgView;

	/**
	 * NewApi is suppressed because each setBackground call (API 16) sits behind an SDK check that
	 * falls back to setBackgroundDrawable on older releases.
	 */
	@SuppressLint("NewApi")
	public XingBookDetailUI(Activity act, float scale, Callback callback) {
		// Views are built with the application context, while the Activity is kept for Toasts and
		// Manager lookups in onClick.
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = scale;
		this.callback = callback;
		this.helper=Manager.getInstance(act.getApplicationContext()).getDatabaseHelper();
		// The root covers its parent with a translucent backdrop; registering this as its click
		// listener makes taps outside the card reach the final else branch of onClick, which
		// closes the panel.
		setBackgroundColor(0x33000000);
		setOnClickListener(this);
		// Sizes below are base design values multiplied by scale; with scale 1.5 the horizontal
		// margin becomes (int)(34 * 1.5) = 51 px.
		final int marginH = (int) (BASE_MARGINH * scale);
		Context context = act.getApplicationContext();
		RelativeLayout contentView = new RelativeLayout(context);
		// Bottom padding leaves the same gap under the button row as BASE_BTN_TOP leaves above it.
		contentView.setPadding(0, 0, 0, (int) (BASE_BTN_TOP * scale));
		// Consuming every touch on the card stops taps inside it from reaching the root's click
		// listener, which would otherwise close the panel.
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		int radiu = (int) (BASE_RADIU * scale);
		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				contentView.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radiu, Color.WHITE));
			}else{
			 contentView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radiu, Color.WHITE));
			}
		AutoRelativeLayout.LayoutParams lparams;
		// The card is a fixed BASE_WIDTH wide (659 px at scale 1), centered, and grows in height
		// to fit its content.
		lparams = new AutoRelativeLayout.LayoutParams((int) (BASE_WIDTH * scale), LayoutParams.WRAP_CONTENT);
		lparams.addRule(CENTER_IN_PARENT);
		contentView.setLayoutParams(lparams);
		addView(contentView);
		{
			RelativeLayout view = new RelativeLayout(context);
			// The title bar gets an id so infoLayout and loadingUI can be placed BELOW it.
			view.setId(R.id.tellstorydetail_title);
			float[] radius=new float[]{radiu,radiu,radiu,radiu,0,0,0,0};
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN){
				view.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFF18B4ED));
			}else{
				view.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFF18B4ED));
			}
			AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * scale));
			view.setLayoutParams(params);
			contentView.addView(view);
			{
				titleView = new TextView(context);
				// Side padding equal to the close and share button widths keeps the title text
				// centered between them: 136 px left and 138 px right at scale 1.
				titleView.setPadding((int) (BASE_CLOSE_WIDTH * scale), 0,(int) (BASE_SHARE_WIDTH * scale),0);
				titleView.setGravity(Gravity.CENTER);
				titleView.setTextColor(COLOR_TITLE_TEXTCOLOR);
				// Text sizes use raw pixels so they follow uiScale instead of screen density; 38.4
				// at scale 1.5 gives 57.6 px.
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						BASE_TITLE_TEXTSIZE * scale);
				titleView.setText("晨光乐园故事介绍");
				AutoRelativeLayout.LayoutParams nparams = new AutoRelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * scale));
				titleView.setLayoutParams(nparams);
				view.addView(titleView);
			}
			{
				closeView = new ImageView(context);
				closeView.setOnClickListener(this);
				closeView.setScaleType(ScaleType.FIT_XY);
				closeView.setImageResource(R.drawable.park_tellstory_detail_close);
				closeView.setPadding(
						(int) (BASE_CLOSE_PLEFT * scale), (int) (BASE_CLOSE_PV * scale),
						(int) (BASE_CLOSE_PRIGHT * scale), (int) (BASE_CLOSE_PV * scale));
				AutoRelativeLayout.LayoutParams nparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_CLOSE_WIDTH * scale),
						(int) (BASE_TITLE_HEIGHT * scale));
				closeView.setLayoutParams(nparams);
				view.addView(closeView);
			}
			{
				// the share button is prepared but never attached to the title bar
				shareView = new ImageView(context);
				shareView.setOnClickListener(this);
				shareView.setScaleType(ScaleType.FIT_XY);
				shareView.setImageResource(R.drawable.park_tellstory_detail_share);
				shareView.setPadding((int) (BASE_SHARE_PLEFT * scale),
						(int) (BASE_SHARE_PV * scale),
						(int) (BASE_SHARE_PRIGHT * scale),
						(int) (BASE_SHARE_PV * scale));
				AutoRelativeLayout.LayoutParams nparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_SHARE_WIDTH * scale),
						(int) (BASE_TITLE_HEIGHT * scale));
				nparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				shareView.setLayoutParams(nparams);
			}
		}
		LinearLayout infoLayout;
		{
			infoLayout = new LinearLayout(context);
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			lparams = new AutoRelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Placed below the title bar; loadingUI uses the same rule, so the overlay starts
			// where this area starts.
			lparams.addRule(AutoRelativeLayout.BELOW, R.id.tellstorydetail_title);
			infoLayout.setLayoutParams(lparams);
			contentView.addView(infoLayout);
		}
		{
			nameView = new TextView(context);
			nameView.setGravity(Gravity.CENTER);
			nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE
					* scale);
			// Single line with end ellipsis, so a long name is cut short instead of wrapping and
			// pushing the buttons down.
			nameView.setSingleLine();
			nameView.setEllipsize(TruncateAt.END);
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llparams.topMargin = (int) (BASE_NAME_TOP * scale);
			llparams.leftMargin = marginH;
			llparams.rightMargin = marginH;
			nameView.setLayoutParams(llparams);
			infoLayout.addView(nameView);
		}
		{
			briefView = new TextView(context);
			briefView.setTextColor(COLOR_BRIEF_TEXTCOLOR);
			briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					BASE_BRIEF_TEXTSIZE * scale);
			briefView.setSingleLine();
			briefView.setEllipsize(TruncateAt.END);
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llparams.topMargin = (int) (BASE_BRIEF_TOP * scale);
			llparams.leftMargin = marginH;
			llparams.rightMargin = marginH;
			briefView.setLayoutParams(llparams);
			infoLayout.addView(briefView);
		}
		{
			// Up to three fixed-size tag chips share this row; setTellStory hides the unused ones,
			// or the whole row when the book has no tag names.
			intelLayout = new LinearLayout(context);
			intelLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llparams.topMargin = (int) (BASE_INTEL_TOP * scale);
			llparams.leftMargin = marginH;
			llparams.rightMargin = marginH;
			intelLayout.setLayoutParams(llparams);
			infoLayout.addView(intelLayout);
			// Corner value for the chips, 10 base units, scaled like every other size.
			final int radius=(int) (10 * scale);
			{
				intelView1 = new TextView(context);
				intelView1.setGravity(Gravity.CENTER);
				intelView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INTEL_TEXTSIZE
						* scale);
				intelView1.setTextColor(COLOR_INTEL_TEXTCOLOR);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					intelView1.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFFFFD33C));
				}else{
					intelView1.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFFFFD33C));
				}
				LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
						(int) (BASE_INTEL_WIDTH * scale),
						(int) (BASE_INTEL_HEIGHT * scale));
				intelView1.setLayoutParams(lparams1);
				intelLayout.addView(intelView1);
			}
			{
				intelView2 = new TextView(context);
				intelView2.setGravity(Gravity.CENTER);
				intelView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INTEL_TEXTSIZE
						* scale);
				intelView2.setTextColor(COLOR_INTEL_TEXTCOLOR);
				
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					intelView2.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFFFF8B8C));
				}else{
					intelView2.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFFFF8B8C));
				}
				
				
				LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
						(int) (BASE_INTEL_WIDTH * scale),
						(int) (BASE_INTEL_HEIGHT * scale));
				// Only the second and third chips get a left margin, so the row starts flush at
				// marginH and chips sit 8 base units apart.
				lparams2.leftMargin = (int) (BASE_INTEL_SPACEING * scale);
				intelView2.setLayoutParams(lparams2);
				intelLayout.addView(intelView2);
			}
			{
				intelView3 = new TextView(context);
				intelView3.setGravity(Gravity.CENTER);
				intelView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INTEL_TEXTSIZE
						* scale);
				intelView3.setTextColor(COLOR_INTEL_TEXTCOLOR);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					intelView3.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFF76E364));
				}else{
					intelView3.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radius, 0xFF76E364));
				}
				LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(
						(int) (BASE_INTEL_WIDTH * scale),
						(int) (BASE_INTEL_HEIGHT * scale));
				lparams3.leftMargin = (int) (BASE_INTEL_SPACEING * scale);
				intelView3.setLayoutParams(lparams3);
				intelLayout.addView(intelView3);
			}
		}
		{
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// Gravity END pushes the recommend line to the right edge of the card.
			layout.setGravity(Gravity.END);
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llparams.topMargin = (int) (BASE_RECOMMEND_TOP * scale);
			llparams.leftMargin = marginH;
			llparams.rightMargin = marginH;
			layout.setLayoutParams(llparams);
			infoLayout.addView(layout);
			{
				recommendView = new TextView(context);
				recommendView.setTextColor(COLOR_RECOMMEND_TEXTCOLOR);
				recommendView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						BASE_RECOMMEND_TEXTSIZE * scale);
				recommendView.setSingleLine();
				recommendView.setEllipsize(TruncateAt.END);
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				recommendView.setLayoutParams(l);
				layout.addView(recommendView);
				Drawable drawable=ContextCompat.getDrawable(context,R.drawable.park_today_recommend_blue);
				// setCompoundDrawables draws the drawable at its own bounds, so the icon's 28 by
				// 28 base-unit size comes only from this setBounds call.
				drawable.setBounds(0,0, (int)(BASE_RECOMMEND_WIDTH*scale),(int)(BASE_RECOMMEND_HEIGHT*scale));
				recommendView.setCompoundDrawablePadding((int) (BASE_INTEL_SPACEING * scale));
				recommendView.setCompoundDrawables(drawable,null,null,null);
			}
		}
		{
			// A horizontal scroll lets the image row run wider than the card; its height is fixed
			// to one image height.
			final HorizontalScrollView scroll = new HorizontalScrollView(context);
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,(int) (BASE_IMG_HEIGHT * scale));
			llparams.topMargin = (int) (BASE_IMG_TOP * scale);
			llparams.leftMargin = marginH;
			llparams.rightMargin = marginH;
			scroll.setLayoutParams(llparams);
			infoLayout.addView(scroll);
			{
				imgsLayout = new LinearLayout(context);
				imgsLayout.setOrientation(LinearLayout.HORIZONTAL);
				imgsLayout.setGravity(Gravity.CENTER_VERTICAL);
				ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				imgsLayout.setLayoutParams(l);
				scroll.addView(imgsLayout);
			}
		}
		{
			// Button row container, as wide as the card minus both margins: 659 - 34 - 34 = 591 px
			// at scale 1. Which of its children show is decided in updateViewForDownAndPrice.
			RelativeLayout layout = new RelativeLayout(context);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			l.topMargin = (int) (BASE_BTN_TOP * scale);
			l.leftMargin = marginH;
			l.rightMargin = marginH;
			layout.setLayoutParams(l);
			infoLayout.addView(layout);
			final int radiu1=(int) (BASE_BTN_RADIU * scale);
			{
				// Left-aligned VIP button; with glodsEcLayout aligned right, 283 + 283 = 566 px
				// leaves a 25 px gap in the 591 px row at scale 1.
				vipBuyLayout = new LinearLayout(context);
				vipBuyLayout.setOnClickListener(this);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					vipBuyLayout.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radiu1, COLOR_VIPDOWN_BG));
				}else{
					vipBuyLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radiu1,  COLOR_VIPDOWN_BG));
				}
				vipBuyLayout.setOrientation(LinearLayout.HORIZONTAL);
				vipBuyLayout.setGravity(Gravity.CENTER);
				AutoRelativeLayout.LayoutParams alparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_VIPDOWN_WIDTH * scale),
						(int) (BASE_VIPDOWN_HEIGHT * scale));
				vipBuyLayout.setLayoutParams(alparams);
				layout.addView(vipBuyLayout);
				{
					View view = new View(context);
					view.setBackgroundResource(R.drawable.park_tellstory_detail_vipbuy);
					LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
							(int) (BASE_VIPICON_SIZE * scale),
							(int) (BASE_VIPICON_SIZE * scale));
					view.setLayoutParams(llparams);
					vipBuyLayout.addView(view);
					TextView textView = new TextView(context);
					textView.setTextColor(COLOR_BTN_TEXTCOLOR);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							BASE_BTN_TEXTSIZE * scale);
					llparams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(llparams);
					textView.setText("会员下载");
					vipBuyLayout.addView(textView);
				}
			}
			{
				glodsEcLayout = new LinearLayout(context);
				glodsEcLayout.setOnClickListener(this);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					glodsEcLayout.setBackground(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radiu1, COLOR_GLODSEXCHANGE_BG));
				}else{
					glodsEcLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0x00, 0x00ffffff, radiu1,  COLOR_GLODSEXCHANGE_BG));
				}
				glodsEcLayout.setGravity(Gravity.CENTER);
				AutoRelativeLayout.LayoutParams alparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_GLODSEXCHANGE_WIDTH * scale),
						(int) (BASE_GLODSEXCHANGE_HEIGHT * scale));
				alparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				glodsEcLayout.setLayoutParams(alparams);
				layout.addView(glodsEcLayout);
				{
					View view = new View(context);
					view.setBackgroundResource(R.drawable.park_tellstory_detail_glodsbuy);
					LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
							(int) (BASE_GLODSICON_WIDTH * scale),
							(int) (BASE_GLODSICON_HEIGHT * scale));
					view.setLayoutParams(llparams);
					glodsEcLayout.addView(view);
					glodsEcTextView = new TextView(context);
					glodsEcTextView.setTextColor(COLOR_BTN_TEXTCOLOR);
					glodsEcTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							BASE_BTN_TEXTSIZE * scale);
					glodsEcTextView.setSingleLine();
					llparams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					glodsEcTextView.setLayoutParams(llparams);
					glodsEcLayout.addView(glodsEcTextView);
				}
			}
			{
				// The free download, open and progress controls share one centered slot of
				// BASE_FREEDOWNBTN size; hideAllBtn and the per-state branches keep only one of
				// them visible.
				freeDownView = new Button(context);
				freeDownView.setOnClickListener(this);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					freeDownView.setBackground(ParkUIUtils.getBlueBtnBg(scale));
				}else{
					freeDownView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(scale));
				}
				freeDownView.setPadding(0, 0, 0, 0);
				freeDownView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						BASE_BTN_TEXTSIZE * scale);
				freeDownView.setText("立即下载");
				AutoRelativeLayout.LayoutParams alparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_FREEDOWNBTN_WIDTH * scale),
						(int) (BASE_FREEDOWNBTN_HEIGHT * scale));
				alparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				freeDownView.setLayoutParams(alparams);
				layout.addView(freeDownView);
			}
			{
				openXingBookView= new Button(context);
				openXingBookView.setOnClickListener(this);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					openXingBookView.setBackground(ParkUIUtils.getGreenBtnBg(scale));
				}else{
					openXingBookView.setBackgroundDrawable(ParkUIUtils.getGreenBtnBg(scale));
				}
				openXingBookView.setPadding(0, 0, 0, 0);
				openXingBookView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						BASE_BTN_TEXTSIZE * scale);
				openXingBookView.setText("打开");
				AutoRelativeLayout.LayoutParams alparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_FREEDOWNBTN_WIDTH * scale),
						(int) (BASE_FREEDOWNBTN_HEIGHT * scale));
				alparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				openXingBookView.setLayoutParams(alparams);
				layout.addView(openXingBookView);
			}
			{
				// Gray track for download progress; a click on it starts, resumes or pauses the
				// task in onClick depending on the book's download state.
				downloadLayout = new RelativeLayout(context);
				downloadLayout.setOnClickListener(this);
				if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
					downloadLayout.setBackground(ParkUIUtils.getGrayBtnBg(scale));
				}else{
					downloadLayout.setBackgroundDrawable(ParkUIUtils.getGrayBtnBg(scale));
				}
				AutoRelativeLayout.LayoutParams alparams = new AutoRelativeLayout.LayoutParams(
						(int) (BASE_FREEDOWNBTN_WIDTH * scale),
						(int) (BASE_FREEDOWNBTN_HEIGHT * scale));
				alparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				downloadLayout.setLayoutParams(alparams);
				layout.addView(downloadLayout);
				{
					// Starts at full button width; updateProgressView replaces its layout params
					// with a width proportional to the percent.
					downloadProgress=new RelativeLayout(context);
					AutoRelativeLayout.LayoutParams params=new AutoRelativeLayout.LayoutParams(
							(int) (BASE_FREEDOWNBTN_WIDTH * scale),
							(int) (BASE_FREEDOWNBTN_HEIGHT * scale));
					downloadProgress.setLayoutParams(params);
					downloadLayout.addView(downloadProgress);
					View view=new View(context);
					if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
						view.setBackground(ParkUIUtils.getGreenBtnBg(scale));
					}else{
						view.setBackgroundDrawable(ParkUIUtils.getGreenBtnBg(scale));
					}
					params=new AutoRelativeLayout.LayoutParams(
							(int) (BASE_FREEDOWNBTN_WIDTH * scale),
							(int) (BASE_FREEDOWNBTN_HEIGHT * scale));
					view.setLayoutParams(params);
					downloadProgress.addView(view);
				}
				{
					// Added after downloadProgress so the state text draws above the green strip.
					downloadState = new TextView(context);
					downloadState.setTextColor(COLOR_BTN_TEXTCOLOR);
					downloadState.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							BASE_BTN_TEXTSIZE * scale);
					AutoRelativeLayout.LayoutParams lp = new AutoRelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					downloadState.setLayoutParams(lp);
					downloadLayout.addView(downloadState);
				}
			}
		}
		loadingUI=new RelativeLayout(context);
		// The overlay has a fixed height of 756 base units, independent of how tall the info
		// content turns out.
		AutoRelativeLayout.LayoutParams params=new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (756 * scale));
		params.addRule(AutoRelativeLayout.BELOW, R.id.tellstorydetail_title);
		loadingUI.setLayoutParams(params);
		contentView.addView(loadingUI);
		{
			loadingBar=new ProgressBar(context);
			loadingBar.setIndeterminateDrawable(ContextCompat.getDrawable(context,R.drawable.myprogressbar));
			final int barsize=(int)(80*scale);
			final AutoRelativeLayout.LayoutParams bparams=new AutoRelativeLayout.LayoutParams(barsize, barsize);
			bparams.addRule(CENTER_IN_PARENT);
			loadingBar.setLayoutParams(bparams);
			// Hidden until startLoading; failedLayout is likewise hidden until failedLoading.
			loadingBar.setVisibility(View.GONE);
			loadingUI.addView(loadingBar);
		}
		{
			failedLayout = new LinearLayout(context);
			failedLayout.setBackgroundColor(0x1ffffff);
			failedLayout.setOrientation(LinearLayout.VERTICAL);
			failedLayout.setGravity(Gravity.CENTER);
			AutoRelativeLayout.LayoutParams aparams = new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			failedLayout.setLayoutParams(aparams);
			// Tapping anywhere in the failure area asks the owner to reload; the view itself
			// refetches nothing.
			failedLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
					XingBookDetailUI.this.callback.reload();
				}
			});
			failedLayout.setVisibility(View.GONE);
			loadingUI.addView(failedLayout);
			{
				failedIconView = new ImageView(context);
				failedIconView.setScaleType(ScaleType.FIT_XY);
				failedIconView.setImageResource(R.drawable.net_refresh);
				int iconsize=(int)(100*scale);
				failedIconView.setLayoutParams(new LinearLayout.LayoutParams(iconsize, iconsize));
				failedLayout.addView(failedIconView);
				failedMsgView = new TextView(context);
				failedMsgView.setGravity(Gravity.CENTER);
				failedMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX,28*scale);
				failedMsgView.setTextColor(COLOR_RECOMMEND_TEXTCOLOR);
				failedMsgView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				failedMsgView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				failedLayout.addView(failedMsgView);
			}
		}
	}

	/**
	 * Binds a book and fills every data view from it. showDataUI runs first and makes all data
	 * views and buttons visible; later steps hide unused chips, and updateViewForDownAndPrice
	 * hides all but the right buttons, so that call must stay last. A null book shows an error
	 * Toast and asks the callback to close.
	 */
	public void setTellStory(XingBookStoreBean info) {
		this.book = info;
		if (this.book != null) {
			showDataUI();
			nameView.setText(info.getName());
			briefView.setText(info.getBrief());
			// A null or empty tag list hides the row; with two names, chips one and two show them
			// and chip three is set GONE.
			ArrayList<String> intelNames=MultIntelUtil.getIntelNames(info.getMi());
			if(intelNames!=null&&intelNames.size()!=0){
				intelLayout.setVisibility(View.VISIBLE);
			int len=intelNames.size();
			intelView1.setText(intelNames.get(0));
			if(len>1){
				intelView2.setText(intelNames.get(1));
				intelView2.setVisibility(View.VISIBLE);
			}else{
				intelView2.setVisibility(View.GONE);
			}
			if(len>2){
				intelView3.setText(intelNames.get(2));
				intelView3.setVisibility(View.VISIBLE);
			}else{
				intelView3.setVisibility(View.GONE);
			}
			}else{
				intelLayout.setVisibility(View.GONE);
			}
			// The recommend line comes from a formatted string resource with the book's like count
			// as its argument.
			recommendView.setText(getResources().getString(R.string.count_parent_recommend, book.getLikeNumStr()));
			// Old images are cleared first so a rebound book does not keep the previous book's
			// pictures.
			imgsLayout.removeAllViews();
			final int size=book.getContentImgSize();
			if(size>0){
				final Context context=getContext();
				// At scale 1, three images of 477 by 301 px with 10 px gaps make a row 477 * 3 +
				// 10 * 2 = 1451 px wide, which the horizontal scroll lets the user pan.
				final int w=(int)(BASE_IMG_WIDTH*uiScale);
				final int h=(int)(BASE_IMG_HEIGHT*uiScale);
				final int w1=(int)(BASE_IMG_SPACEING*uiScale);
				for(int i=0;i<size;i++){
					ImageView view=new ImageView(context);
					view.setScaleType(ScaleType.FIT_XY);
					view.setBackgroundColor(0xffcccccc);
					LinearLayout.LayoutParams lparams=new LinearLayout.LayoutParams(w, h);
					// Only images after the first get a left gap, so the row starts flush with the
					// scroll's edge.
					if(i!=0){
						lparams.leftMargin=w1;
					}
					view.setLayoutParams(lparams);
					imgsLayout.addView(view);
					// Each ImageView shows a gray background until ImageHelper loads the picture
					// for index i.
					ImageHelper.setImageWithCache(book.getContentImg(i), view, -1, true, false, 0);
				}
			}
			updateViewForDownAndPrice();
		} else {
			Toast.makeText(act, "故事数据错误，页面已自动关闭", Toast.LENGTH_LONG).show();
			callback.close();
		}
	}
	/**
	 * Chooses the visible action controls from the book's download state; book must be non-null.
	 * It starts from hideAllBtn, so any state value outside the switch's cases leaves every action
	 * control hidden.
	 */
	public void updateViewForDownAndPrice(){
		int downstate=book.getDownstate();
		hideAllBtn();
		switch(downstate){
			case -1:
				// A paid book not yet purchased, e.g. sprice 30, gets both the VIP and coin
				// exchange buttons; a price of zero or less, or a purchased book, gets the single
				// download button, whose label differs only by whether the purchase list contains
				// the orid.
				final boolean isPueshased=PurchasedXingBook.isPurchased(book.getOrid());
				final int price=book.getSprice();
				if (price>0&&!isPueshased) {
					vipBuyLayout.setVisibility(View.VISIBLE);
					glodsEcLayout.setVisibility(View.VISIBLE);
					glodsEcTextView.setText(getResources().getString(R.string.count_mi_exchange, price));
				} else {
					if(isPueshased){
						freeDownView.setText("已购，再次下载");
						freeDownView.setVisibility(View.VISIBLE);
					}else{
						freeDownView.setText("立即下载");
						freeDownView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 0:
			case 2:
				// These states route through onState with a fixed state code, which onState
				// replaces with the live task's state and percent when the download client holds a
				// task for this orid.
				onState(book.getOrid(), 4);
				break;
			case 1:
				// After drawing the progress control, this state also asks the download client to
				// start the task.
				onState(book.getOrid(), 0);
				Manager.getInstance(getContext()).getDownloadClient().start(book.getOrid());
				break;
			case 3:
				onState(book.getOrid(), 6);
				break;
			case 4:
				// Only the open button shows; the progress control stays hidden.
				openXingBookView.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * Hides every control in the bottom slot; callers then make one group visible.
	 */
	private void hideAllBtn(){
		vipBuyLayout.setVisibility(View.GONE);
		glodsEcLayout.setVisibility(View.GONE);
		freeDownView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		openXingBookView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(closeView)) {
			if (callback != null)
				callback.close();
		} else if (view.equals(shareView)) {
			if (book != null) {
				if (callback != null) {
					callback.share(book);
				}
			} else {
				Toast.makeText(act,
						"故事数据错误，请关闭当前页面重试",
						Toast.LENGTH_LONG).show();
			}
		} else if (view.equals(vipBuyLayout)) {
			if (book != null) {
				if (callback != null) {
					callback.vipBuy(book);
				}
			} else {
				Toast.makeText(act,
						"故事数据错误，请关闭当前页面重试",
						Toast.LENGTH_LONG).show();
			}
		} else if (view.equals(glodsEcLayout)) {
			if (book != null) {
				if (callback != null) {
					callback.glodsExchange(book);
				}
			} else {
				Toast.makeText(act,
						"故事数据错误，请关闭当前页面重试",
						Toast.LENGTH_LONG).show();
			}
		} else if (view.equals(freeDownView)) {
			if (book != null) {
				if (callback != null) {
					callback.freeDown(book);
				}
			} else {
				Toast.makeText(act,
						"故事数据错误，请关闭当前页面重试",
						Toast.LENGTH_LONG).show();
			}
		}else if(view.equals(openXingBookView)){
			if (book != null) {
				callback.openTellStory(book);
			} else {
				Toast.makeText(act,
						"故事数据错误，请关闭当前页面重试",
						Toast.LENGTH_LONG).show();
			}
		}
		 else if(view.equals(downloadLayout)){
				if (book != null) {
					// The book's download state picks the action: a missing resource is treated as
					// a free download request, unstarted, paused or failed tasks are started, a
					// running one is paused, and other states do nothing.
					int downstate=book.getDownstate();
					switch(downstate){
						case XbResource.DOWNSTATE_NOEXIST:
							callback.freeDown(book);
							break;
						case XbResource.DOWNSTATE_UNDOWNLOAD:
						case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
						case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
							Manager.getInstance(act).getDownloadClient().start(book.getOrid());
							break;
						case XbResource.DOWNSTATE_DOWNLOADING:
							//下载中
							downloadState.setText("暂停中…");
							Manager.getInstance(act).getDownloadClient().pause(book.getOrid());
							break;
					}
				} else {
					Toast.makeText(act,
							"故事数据错误，请关闭当前页面重试",
							Toast.LENGTH_LONG).show();
				}
		 }
		else {
			// Reached by taps on the root backdrop, since contentView consumes touches inside the
			// card.
			callback.close();
		}
	}
	
	/**
	 * Sets the strip width to pro percent of the button width and, if the progress control is not
	 * yet visible, swaps it in for the other buttons. Integer math runs before scaling: pro 50
	 * gives 50 * 593 / 100 = 296, then 296 * 1.5 = 444 px at scale 1.5; pro 100 fills 593 *
	 * uiScale.
	 */
	private void updateProgressView(int pro){
		AutoRelativeLayout.LayoutParams params=new AutoRelativeLayout.LayoutParams((int)(pro*BASE_FREEDOWNBTN_WIDTH/100*uiScale), (int)(BASE_FREEDOWNBTN_HEIGHT*uiScale));
		downloadProgress.setLayoutParams(params);
		// Checking visibility first avoids re-running hideAllBtn on every progress tick once the
		// control is shown.
		if(downloadLayout.getVisibility()!=View.VISIBLE){
			hideAllBtn();
			downloadLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onState(String orid, int state) {
		if(orid!= null && book != null && orid.equals(book.getOrid())&&helper.getShelfBookDownState(orid)!=-1){
			TaskItem item=Manager.getInstance(getContext()).getDownloadClient().getTask(orid);
			int work=0;
			if(item!=null){
				state=item.getState();
				work=item.getPercent();
			}
			book.setDownstateByTaskItemState(state);
		// States other than RUNNING and DONE set a label and redraw the strip at the task's
		// percent; RUNNING delegates to onProgress, and an unknown state is shown like an error.
		switch(state){
		case TaskItem.TASK_STATE_NEW:
		case TaskItem.TASK_STATE_WAIT:
			downloadState.setText("请稍等···");
			updateProgressView(work);
				break;
		case TaskItem.TASK_STATE_PREPARE:
			downloadState.setText(R.string.connecting);
			updateProgressView(work);
			break;
		case TaskItem.TASK_STATE_RUNNING:
			onProgress(orid, work);
			break;
		case TaskItem.TASK_STATE_DONE:
			downloadState.setText(R.string.download_done);
			// The finished label stays up for 800 ms before the handler re-runs
			// updateViewForDownAndPrice, which then reads the book state written above.
			uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_WHAT_DONEDOWNLOAD,800);
			break;
		case TaskItem.TASK_STATE_PAUSED:
			downloadState.setText(R.string.download_pause);
			updateProgressView(work);
			break;
		case TaskItem.TASK_STATE_ERROR:
			downloadState.setText(R.string.download_error);
			updateProgressView(work);
			break;
		default:
			downloadState.setText(R.string.download_error);
			updateProgressView(work);
			break;
		}
		}
	}

	@Override
	public void onProgress(String orid, int progress) {
		if(orid!=null&&book!=null&&orid.equals(book.getOrid())&&helper.getShelfBookDownState(orid)!=-1){
			downloadState.setText(getResources().getString(R.string.count_precent,progress));
			updateProgressView(progress);
		}
	}
	
	@Override
	public void onError(String orid, int code) {
		if(orid!=null&&book!=null&&orid.equals(book.getOrid())&&helper.getShelfBookDownState(orid)!=-1){
			downloadState.setText(R.string.download_error);
			hideAllBtn();
			downloadLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onList() {
	}

	@Override
	public void onDelete(String orid) {
		if(orid!=null&&book!=null&&orid.equals(book.getOrid())){
			book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
			updateViewForDownAndPrice();
		}
	}

	@Override
	public void onCreateDownloadTask(String orid) {
		if(orid!=null&&book!=null&&orid.equals(book.getOrid())&&helper.getShelfBookDownState(orid)!=-1){
			downloadState.setText("请稍等···");
			updateProgressView(0);
		}
	}
	
	/**
	 * Actions the panel hands to its owner; all but close and reload receive the current book.
	 */
	public interface Callback {
		public void openTellStory(XingBookStoreBean tb);
		public void close();
		public void share(XingBookStoreBean tb);
		public void vipBuy(XingBookStoreBean tb);
		public void glodsExchange(XingBookStoreBean tb);
		public void freeDown(XingBookStoreBean tb);
		public void reload();
	}
	/**
	 * Hides every data view and action control, including the chip row and each chip, leaving the
	 * title bar and overlay; startLoading relies on it.
	 */
	public void hideDataUI() {
		shareView.setVisibility(View.GONE);
		nameView.setVisibility(View.GONE);
		briefView.setVisibility(View.GONE);
		recommendView.setVisibility(View.GONE);
		vipBuyLayout.setVisibility(View.GONE);
		glodsEcLayout.setVisibility(View.GONE);
		glodsEcTextView.setVisibility(View.GONE);
		freeDownView.setVisibility(View.GONE);
		openXingBookView.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		imgsLayout.setVisibility(View.GONE);
		intelLayout.setVisibility(View.GONE);
		intelView1.setVisibility(View.GONE);
		intelView2.setVisibility(View.GONE);
		intelView3.setVisibility(View.GONE);
	}
	/**
	 * Makes them all visible again, buttons included; callers that need the correct button set
	 * must follow with updateViewForDownAndPrice, as setTellStory does.
	 */
	public void showDataUI() {
		shareView.setVisibility(View.VISIBLE);
		nameView.setVisibility(View.VISIBLE);
		briefView.setVisibility(View.VISIBLE);
		recommendView.setVisibility(View.VISIBLE);
		vipBuyLayout.setVisibility(View.VISIBLE);
		glodsEcLayout.setVisibility(View.VISIBLE);
		glodsEcTextView.setVisibility(View.VISIBLE);
		freeDownView.setVisibility(View.VISIBLE);
		openXingBookView.setVisibility(View.VISIBLE);
		downloadLayout.setVisibility(View.VISIBLE);
		imgsLayout.setVisibility(View.VISIBLE);
		intelLayout.setVisibility(View.VISIBLE);
		intelView1.setVisibility(View.VISIBLE);
		intelView2.setVisibility(View.VISIBLE);
		intelView3.setVisibility(View.VISIBLE);
	}
	private void hideLoadingLayout() {
		loadingUI.setVisibility(View.GONE);
	}
	/**
	 * Shows the given message, or a default retry prompt when msg is null, and swaps the spinner
	 * for the failure area inside the visible overlay.
	 */
	private void showFailedLayout(String msg) {
		failedMsgView.setText(msg==null?"轻触屏幕重试":msg);
		failedLayout.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loadingUI.setVisibility(View.VISIBLE);
	}
	/**
	 * Enters loading: data views hidden, failure area hidden, spinner shown.
	 */
	public void startLoading() {
		hideDataUI();
		failedLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		loadingUI.setVisibility(View.VISIBLE);
	}
	public void failedLoading(String errormsg) {
		showFailedLayout(errormsg);
	}
	/**
	 * Only removes the overlay; the data views stay hidden until setTellStory calls showDataUI.
	 */
	public void succeedLoading() {
		hideLoadingLayout();
	}
	/**
	 * Base dimensions in design pixels; each use multiplies by the constructor's scale and
	 * truncates to int.
	 */
	private static final int BASE_WIDTH = 659;
	private static final int BASE_TITLE_HEIGHT = 108;
	private static final float BASE_TITLE_TEXTSIZE = 38.4f;
	private static final int COLOR_TITLE_TEXTCOLOR = Color.WHITE;
	private static final int BASE_BTN_TOP = 35;
	private static final int BASE_CLOSE_WIDTH = 136;
	private static final int BASE_CLOSE_PLEFT = 34;
	private static final int BASE_CLOSE_PV = 33;
	private static final int BASE_CLOSE_PRIGHT = 60;
	private static final int BASE_SHARE_PLEFT = 60;
	private static final int BASE_SHARE_PV = 34;
	private static final int BASE_SHARE_WIDTH = 138;
	private static final int BASE_SHARE_PRIGHT = 34;
	private static final int BASE_NAME_TEXTSIZE = 36;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final float BASE_BRIEF_TEXTSIZE = 32.4f;
	private static final int COLOR_BRIEF_TEXTCOLOR = 0xff666666;
	private static final int BASE_MARGINH = 34;
	private static final int BASE_NAME_TOP = 40;
	private static final int BASE_BRIEF_TOP = 40;
	private static final int BASE_INTEL_TOP = 25;
	private static final int BASE_INTEL_SPACEING=8;
	private static final int BASE_INTEL_TEXTSIZE = 30;
	private static final float BASE_RECOMMEND_TEXTSIZE = 33.6f;
	private static final int COLOR_RECOMMEND_TEXTCOLOR = 0xff999999;

	private static final int BASE_RECOMMEND_TOP = 23;
	private static final int BASE_RECOMMEND_WIDTH=28;
	private static final int BASE_RECOMMEND_HEIGHT=28;
	private static final int BASE_IMG_TOP = 13;
	private static final int BASE_IMG_WIDTH=477;
	private static final int BASE_IMG_HEIGHT=301;
	private static final int BASE_IMG_SPACEING=10;
	
	private static final int BASE_BTN_RADIU = 25;
	private static final float BASE_BTN_TEXTSIZE = 33.6f;
	private static final int COLOR_BTN_TEXTCOLOR = Color.WHITE;
	private static final int BASE_FREEDOWNBTN_WIDTH = 593;
	private static final int BASE_FREEDOWNBTN_HEIGHT = 75;
	private static final int BASE_VIPDOWN_WIDTH = 283;
	private static final int BASE_VIPDOWN_HEIGHT = 75;
	private static final int BASE_GLODSEXCHANGE_WIDTH = 283;
	private static final int BASE_GLODSEXCHANGE_HEIGHT = 75;
	private static final int BASE_INTEL_WIDTH=148;
	private static final int BASE_INTEL_HEIGHT=52;
	
	private static final int BASE_VIPICON_SIZE = 45;
	private static final int BASE_GLODSICON_WIDTH = 38;
	private static final int BASE_GLODSICON_HEIGHT = 42;
	private static final int COLOR_VIPDOWN_BG = 0xffff2121;
	private static final int COLOR_GLODSEXCHANGE_BG = 0xffff8a00;
	private static final int COLOR_INTEL_TEXTCOLOR = 0xffffffff;
	private static final int BASE_RADIU = 35;
	
	/**
	 * Static nested handler holding the panel through a WeakReference, so a pending delayed
	 * message does not keep a detached panel alive; once the panel is collected, messages go
	 * straight to the base handler.
	 */
	private static class UIHandler extends Handler{
		private final WeakReference<XingBookDetailUI> ref;
		public static final int MSG_WHAT_DONEDOWNLOAD=1;
		public UIHandler(XingBookDetailUI view){
			ref=new WeakReference<XingBookDetailUI>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			XingBookDetailUI view=ref.get();
			if(view==null){
				super.handleMessage(msg);
				return;
			}
			final int what=msg.what;
			switch(what){
			// Sent 800 ms after a finished download; rebuilds the buttons from the book's updated
			// state.
			case MSG_WHAT_DONEDOWNLOAD:
				view.updateViewForDownAndPrice();
				break;
			}
			super.handleMessage(msg);
		}
	}  
}
