/*
 * Builds one list row for a book resource, fills it from setData and keeps its download controls
 * in step with the download client. Every size comes from a BASE_ constant multiplied by uiScale,
 * and the same views are reused when the row is bound to another resource. Download listener
 * callbacks change the row only when their task id equals the bound book's orid and no selection
 * mode is active; most also require a shelf record in the database helper. Taps on the row or the
 * option button either toggle selection through ISelectInterface or act on the book's download
 * state through Callback or the download client. A weakly referenced Handler delays the switch to
 * the "open" button after a download finishes, and setData cancels that pending switch before
 * rebinding.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.ui.ISelectInterface;
import com.qm.park.ui.ParkUIUtils;
import com.qm.service.download.TaskItem;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class XingBookListItemUI extends RelativeLayout implements
		ViewDownloadListener, IXbResUI {

	/**
	 * Pixel sizes before scaling: each is multiplied by uiScale, so at uiScale 1.5 the row is
	 * (int)(202 * 1.5) = 303 px high; text sizes are applied with COMPLEX_UNIT_PX.
	 */
	private static final int BASE_HEIGHT = 202;
	private static final int BASE_SELECTER_SIZE = 42;
	private static final int BASE_OD_WIDTH = 64;
	private static final int BASE_ICON_SIZE = 150;
	private static final int BASE_VIP_SIZE = 68;
	private static final float BASE_NAME_TEXTSIZE = 33.6f;
	private static final float BASE_BRIEF_TEXTSIZE = 28.8f;
	private static final int BASE_OPTIONBTN_WIDTH = 119;
	private static final int BASE_OPTIONBTN_HEIGHT = 62;
	private static final float BASE_OPTIONBTN_TEXTSIZE = 28.8f;
	private static final float BASE_STATE_TEXTSIZE = 24f;
	private static final int BASE_OD_TEXTSIZE = 40;
	private static final float BASE_RECOMMEND_MINWIDTH = 210;
	private static final float BASE_OTHER_TEXTSIZE = 25f;
	private static final int BASE_STAR_WIDTH = 29;
	private static final int BASE_STAR_HEIGHT = 28;
	private static final int BASE_RECOMMEND_WIDTH = 28;
	private static final int BASE_RECOMMEND_HEIGHT = 28;
	private static final int BASE_STATE_WIDTH = 142;
	// 左侧边距
	private static final int BASE_INFO_LEFTMARGIN = 15;
	private static final int BASE_OPTIONBTN_MARGINH = 26;

	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_BRIEF_TEXTCOLOR = 0xff666666;
	private static final int COLOR_RECOMMEND_TEXTCOLOR = 0xff999999;
	private static final int COLOR_INTEL_TEXTCOLOR = 0xffff7937;

	private static final int COLOR_OPTIONBTN_TEXTCOLOR = 0xffffffff;
	private static final int COLOR_OD_TEXTCOLOR = 0xff58b2ff;
	private static final int COLOR_STATE_TEXTCOLOR = 0xffffffff;

	/**
	 * Bound resource; null until setData receives a XingBookBean and reset to null for any other
	 * input, which makes the download callbacks ignore this row.
	 */
	private XingBookBean book;

	/**
	 * Queried in the download callbacks; a shelf download state of -1 makes them leave the row
	 * unchanged.
	 */
	private final DatabaseHelper helper;
	private final Button optionBtn;
	private final View selectorView;
	private final TextView odView, nameView, briefView, recommendView,
			intelView, stateView;
	private final LinearLayout otherLayout;
	private final ImageView iconView;
	private final View progressView, vipView, lineView;
	private final RelativeLayout progressLayout;
	private final float uiScale;
	private final Callback callback;
	// select ui
	private ISelectInterface selectInterface = null;

	@SuppressLint("NewApi")
	public XingBookListItemUI(Context context, float uiScale,
			Callback callback, ISelectInterface selectInterface) {
		super(context);
		this.uiScale = uiScale;
		this.helper = Manager.getInstance(context).getDatabaseHelper();
		this.callback = callback;
		this.selectInterface = selectInterface;

		// Holds every child at a fixed scaled height with match-parent (-1) width; the outer
		// layout only wraps it.
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(new LayoutParams(-1,
				(int) (BASE_HEIGHT * uiScale)));
		addView(contentLayout);

		// option button
		optionBtn = new Button(context);
		// In selection mode the selector shows the result of changeSelected(orid); otherwise the
		// book's downstate picks the action: no record asks the host to download, an unstarted,
		// paused or failed task is started, a running one is paused, a finished one is opened.
		optionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (book != null) {
					boolean isSelectMode = false;
					if (XingBookListItemUI.this.selectInterface != null)
						isSelectMode = XingBookListItemUI.this.selectInterface
								.isSelectMode();
					if (isSelectMode) {
						if (XingBookListItemUI.this.selectInterface != null)
							XingBookListItemUI.this.selectorView
									.setSelected(XingBookListItemUI.this.selectInterface
											.changeSelected(book.getOrid()));
					} else {
						// select mode : off
						int downstate = book.getDownstate();
						switch (downstate) {
						case XbResource.DOWNSTATE_NOEXIST:
							XingBookListItemUI.this.callback.down(book);
							break;
						case XbResource.DOWNSTATE_UNDOWNLOAD:
						case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
						case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
							Manager.getInstance(context).getDownloadClient()
									.start(book.getOrid());
							break;
						case XbResource.DOWNSTATE_DOWNLOADING:
							Manager.getInstance(context).getDownloadClient()
									.pause(book.getOrid());
							break;
						case XbResource.DOWNSTATE_DOWNLOADED:
							XingBookListItemUI.this.callback.openBook(book);
							break;
						default:
							break;
						}
					}
				}
			}
		});
		// Other children anchor to this id: the click area and the info column are placed LEFT_OF
		// it.
		optionBtn.setId(R.id.tellstoryitemui_optionbtn);
		optionBtn.setPadding(0, 0, 0, 0);
		optionBtn.setGravity(Gravity.CENTER);
		optionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_OPTIONBTN_TEXTSIZE);
		optionBtn.setTextColor(COLOR_OPTIONBTN_TEXTCOLOR);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (BASE_OPTIONBTN_WIDTH * uiScale),
				(int) (BASE_OPTIONBTN_HEIGHT * uiScale));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = (int) (BASE_OPTIONBTN_MARGINH * uiScale);
		optionBtn.setLayoutParams(params);
		contentLayout.addView(optionBtn);

		// odW is both the selector's left margin and the od column's width: 26 * uiScale when
		// selection is supported, otherwise 64 * uiScale, e.g. 39 or 96 px at uiScale 1.5.
		int odW = 0, size = 0;
		if (selectInterface != null) {
			// narrower margin when selection is supported
			odW = (int) (BASE_OPTIONBTN_MARGINH * uiScale);
		} else {
			odW = (int) (BASE_OD_WIDTH * uiScale);
		}
		// select view
		this.selectorView = new View(context);
		// odView and iconView are placed RIGHT_OF this id.
		selectorView.setId(R.id.tellstoryitemui_selector);
		selectorView.setBackgroundResource(R.drawable.park_mydownload_selector_icon);
		size = (int) (BASE_SELECTER_SIZE * uiScale);
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = odW;
		selectorView.setLayoutParams(params);
		contentLayout.addView(selectorView);

		// click view
		View clickView = new View(context);
		// Covers the row left of the option button; in selection mode it toggles selection,
		// otherwise a downloaded book is opened and any other book opens its detail screen. It
		// reads book without a null check, so it relies on setData having bound a book before the
		// row is shown.
		clickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelectMode = false;
				if (XingBookListItemUI.this.selectInterface != null)
					isSelectMode = XingBookListItemUI.this.selectInterface
							.isSelectMode();
				if (isSelectMode) {
					if (XingBookListItemUI.this.selectInterface != null)
						XingBookListItemUI.this.selectorView
								.setSelected(XingBookListItemUI.this.selectInterface
										.changeSelected(book.getOrid()));
				} else if (book.getDownstate() == XbResource.DOWNSTATE_DOWNLOADED) {
					XingBookListItemUI.this.callback.openBook(book);
				} else {
					XingBookListItemUI.this.callback.openDetailAct(book);
				}
			}
		});
		params = new RelativeLayout.LayoutParams(-1, -1);
		params.addRule(RelativeLayout.LEFT_OF, R.id.tellstoryitemui_optionbtn);
		// The cast happens before doubling, so at uiScale 1.5 the gap to the button is 2 * 39 = 78
		// px.
		params.rightMargin = 2 * (int) (BASE_OPTIONBTN_MARGINH * uiScale);
		clickView.setLayoutParams(params);
		contentLayout.addView(clickView);

		// od view
		odView = new TextView(context);
		odView.setPadding(0, 0, 0, 0);
		odView.setTextColor(COLOR_OD_TEXTCOLOR);
		odView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_OD_TEXTSIZE);
		odView.setGravity(Gravity.CENTER);
		params = new RelativeLayout.LayoutParams(odW, -2);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF,
				R.id.tellstoryitemui_selector);
		odView.setLayoutParams(params);
		contentLayout.addView(odView);

		// icon view
		iconView = new ImageView(context);
		// vipView, progressLayout, stateView and infoLayout all align to this id.
		iconView.setId(R.id.tellstoryitemui_iconview);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// setBackground exists from API 16; older devices fall back to setBackgroundDrawable. The
		// same version check repeats for each background below.
		if (Build.VERSION.SDK_INT >= 16)
			iconView.setBackground(ParkUIUtils.getTellStoryIconBg(uiScale));
		else
			iconView.setBackgroundDrawable(ParkUIUtils.getTellStoryIconBg(uiScale));
		size = (int) (BASE_ICON_SIZE * uiScale);
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF,
				R.id.tellstoryitemui_selector);
		params.leftMargin = odW;
		iconView.setLayoutParams(params);
		contentLayout.addView(iconView);

		// Badge in the icon's top-right corner, made visible in setData only for store beans whose
		// isMember is true.
		vipView = new View(context);
		vipView.setBackgroundResource(R.drawable.park_book_vip);
		params = new RelativeLayout.LayoutParams(
				(int) (BASE_VIP_SIZE * uiScale), (int) (BASE_VIP_SIZE * uiScale));
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tellstoryitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.tellstoryitemui_iconview);
		vipView.setLayoutParams(params);
		contentLayout.addView(vipView);

		// Clipping frame for the progress overlay, anchored to the icon's bottom-left;
		// updateProgressView changes its height to show how much is still left to download.
		progressLayout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tellstoryitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tellstoryitemui_iconview);
		progressLayout.setLayoutParams(params);
		contentLayout.addView(progressLayout);

		// Stays icon-sized inside progressLayout; updateProgressView shifts it up with a negative
		// top margin so only its lower part shows.
		progressView = new View(context);
		if (Build.VERSION.SDK_INT >= 16)
			progressView.setBackground(ParkUIUtils
					.getTellStoryIconProgressBg(uiScale));
		else
			progressView.setBackgroundDrawable(ParkUIUtils
					.getTellStoryIconProgressBg(uiScale));
		params = new RelativeLayout.LayoutParams(size, size);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressView.setLayoutParams(params);
		progressLayout.addView(progressView);

		// Status text laid over the icon (waiting, connecting, percent, paused, error, done).
		stateView = new TextView(context);
		stateView.setTextColor(COLOR_STATE_TEXTCOLOR);
		stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_STATE_TEXTSIZE);
		stateView.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= 16)
			stateView.setBackground(ParkUIUtils
					.getTellStoryIconStateBg(uiScale));
		else
			stateView.setBackgroundDrawable(ParkUIUtils
					.getTellStoryIconStateBg(uiScale));
		params = new RelativeLayout.LayoutParams(
				(int) (BASE_STATE_WIDTH * uiScale), -2);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tellstoryitemui_iconview);
		// Equals 4 * uiScale before truncation, e.g. 6 px at uiScale 1.5.
		params.leftMargin = (int) (8 * uiScale / 2f);
		stateView.setLayoutParams(params);
		contentLayout.addView(stateView);

		// info layout
		int left = (int) (BASE_INFO_LEFTMARGIN * uiScale);
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		// Stretches between the icon and the option button, so long names and briefs are
		// ellipsized instead of overlapping the button.
		params = new RelativeLayout.LayoutParams(-1, -2);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.tellstoryitemui_iconview);
		params.addRule(RelativeLayout.LEFT_OF, R.id.tellstoryitemui_optionbtn);
		params.leftMargin = left;
		infoLayout.setLayoutParams(params);
		contentLayout.addView(infoLayout);

		// name view
		nameView = new TextView(context);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_NAME_TEXTSIZE);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(-1,
				-2);
		nameView.setLayoutParams(llparams);
		infoLayout.addView(nameView);

		// brief view
		int spaceing = (int) (BASE_INFO_LEFTMARGIN * uiScale);
		briefView = new TextView(context);
		briefView.setSingleLine();
		briefView.setEllipsize(TextUtils.TruncateAt.END);
		briefView.setTextColor(COLOR_BRIEF_TEXTCOLOR);
		briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_BRIEF_TEXTSIZE);
		llparams = new LinearLayout.LayoutParams(-1, -2);
		llparams.topMargin = spaceing;
		llparams.rightMargin = (int)(BASE_OPTIONBTN_MARGINH*uiScale);
		briefView.setLayoutParams(llparams);
		infoLayout.addView(briefView);

		// other layout
		spaceing = (int) (18 * uiScale);
		otherLayout = new LinearLayout(context);
		otherLayout.setOrientation(LinearLayout.HORIZONTAL);
		llparams = new LinearLayout.LayoutParams(-1, -2);
		llparams.topMargin = spaceing;
		otherLayout.setLayoutParams(llparams);
		infoLayout.addView(otherLayout);

		// recommend view
		recommendView = new TextView(context);
		recommendView.setSingleLine();
		recommendView.setEllipsize(TextUtils.TruncateAt.END);
		recommendView.setTextColor(COLOR_RECOMMEND_TEXTCOLOR);
		recommendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_OTHER_TEXTSIZE);
		// Keeps the intel label at a steady horizontal position even when the recommend text is
		// short.
		recommendView.setMinWidth((int) (BASE_RECOMMEND_MINWIDTH * uiScale));
		llparams = new LinearLayout.LayoutParams(-2, -2);
		recommendView.setLayoutParams(llparams);
		otherLayout.addView(recommendView);

		intelView = new TextView(context);
		intelView.setSingleLine();
		intelView.setEllipsize(TextUtils.TruncateAt.END);
		intelView.setTextColor(COLOR_INTEL_TEXTCOLOR);
		intelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, uiScale
				* BASE_OTHER_TEXTSIZE);
		llparams = new LinearLayout.LayoutParams(-2, -2);
		llparams.leftMargin = (int) (25 * uiScale);
		intelView.setLayoutParams(llparams);
		otherLayout.addView(intelView);

		lineView = new View(context);
		params = new RelativeLayout.LayoutParams(-1, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineView.setBackgroundColor(0xFFCCCCCC);
		lineView.setLayoutParams(params);
		contentLayout.addView(lineView);

		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first or the icon is not sized as intended.
		Drawable drawable = ContextCompat.getDrawable(context,
				R.drawable.park_tellstory_star);
		drawable.setBounds(0, 0, (int) (BASE_STAR_WIDTH * uiScale),
				(int) (BASE_STAR_HEIGHT * uiScale));
		intelView.setCompoundDrawablePadding((int) (5 * uiScale));
		intelView.setCompoundDrawables(drawable, null, null, null);

		drawable = ContextCompat.getDrawable(context,
				R.drawable.park_today_recommend_blue);
		drawable.setBounds(0, 0, (int) (BASE_RECOMMEND_WIDTH * uiScale),
				(int) (BASE_RECOMMEND_HEIGHT * uiScale));
		recommendView.setCompoundDrawablePadding((int) (8 * uiScale));
		recommendView.setCompoundDrawables(drawable, null, null, null);
	}

	@SuppressLint("NewApi")
	public void updateViewForDown() {
		stateView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		optionBtn.setVisibility(View.GONE);
		boolean isSelectMode = false;
		if (this.selectInterface != null)
			isSelectMode = this.selectInterface.isSelectMode();
		if (isSelectMode) {
		} else {
			TaskItem taskItem = Manager.getInstance(getContext())
					.getDownloadClient().getTask(book.getOrid());
			int downstate = book.getDownstate();
			if (taskItem == null || downstate == XbResource.DOWNSTATE_NOEXIST) {
				// 没有任务或者无数据库记录
				switch (downstate) {
				case XbResource.DOWNSTATE_NOEXIST:
					optionBtn.setText("下载");
					if (Build.VERSION.SDK_INT >= 16)
						optionBtn.setBackground(ParkUIUtils
								.getBlueBtnBg(uiScale));
					else
						optionBtn.setBackgroundDrawable(ParkUIUtils
								.getBlueBtnBg(uiScale));
					optionBtn.setVisibility(View.VISIBLE);
					break;
				case XbResource.DOWNSTATE_UNDOWNLOAD:
				case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
					// onState matches this code against the TaskItem state constants; it only uses
					// this code when the client has no task for the book.
					onState(book.getOrid(), 4);
					break;
				case XbResource.DOWNSTATE_DOWNLOADING:
					onState(book.getOrid(), 0);
					// The book is recorded as downloading but the client has no task for it, so
					// the download is started again.
					Manager.getInstance(getContext()).getDownloadClient()
							.start(book.getOrid());
					break;
				case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
					onState(book.getOrid(), 6);
					break;
				case XbResource.DOWNSTATE_DOWNLOADED:
					// is downed
					stateView.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					optionBtn.setText("打开");
					if (Build.VERSION.SDK_INT >= 16)
						optionBtn.setBackground(ParkUIUtils
								.getGreenBtnBg(uiScale));
					else
						optionBtn.setBackgroundDrawable(ParkUIUtils
								.getGreenBtnBg(uiScale));
					optionBtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			} else
				onState(book.getOrid(), taskItem.getState());
		}
	}

	/**
	 * relH is the icon height times the share still missing: at uiScale 1.5 the icon is 225 px,
	 * and 40 percent gives relH = (int)(225 * 60 / 100f) = 135. Expects percent from 0 to 100; 100
	 * collapses the overlay to zero height.
	 */
	private void updateProgressView(int percent) {
		int size = (int) (BASE_ICON_SIZE * uiScale);
		int relH = (int) (BASE_ICON_SIZE * uiScale * (100 - percent) / 100f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (BASE_ICON_SIZE * uiScale), relH);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tellstoryitemui_iconview);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.tellstoryitemui_iconview);
		progressLayout.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(size, size);
		// The negative margin, -90 in the example above, lifts the full-size overlay so its bottom
		// edge matches the frame's bottom and only the lower relH pixels show.
		params.topMargin = relH - size;
		progressView.setLayoutParams(params);
		progressLayout.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onState(String taskId, int state) {
		boolean isSelectMode = false;
		if (this.selectInterface != null)
			isSelectMode = this.selectInterface.isSelectMode();
		if (isSelectMode) {
		} else {
			if (taskId != null && book != null
					&& taskId.equals(book.getOrid())) {
				if (helper.getShelfBookDownState(taskId) != -1) {
					TaskItem taskItem = Manager.getInstance(getContext())
							.getDownloadClient().getTask(taskId);
					int percent = 0;
					if (taskItem != null) {
						// A live task overrides the passed state, so the display follows the
						// client's state rather than the caller's.
						state = taskItem.getState();
						percent = taskItem.getPercent();
						stateView.setVisibility(View.VISIBLE);
						progressLayout.setVisibility(View.VISIBLE);
					}
					book.setDownstateByTaskItemState(state);
					switch (state) {
					case TaskItem.TASK_STATE_NEW:
					case TaskItem.TASK_STATE_WAIT:
						updateProgressView(percent);
						stateView.setText("请稍等···");
						optionBtn.setText("暂停");
						if (Build.VERSION.SDK_INT >= 16)
							optionBtn.setBackground(ParkUIUtils
									.getBlueBtnBg(uiScale));
						else
							optionBtn.setBackgroundDrawable(ParkUIUtils
									.getBlueBtnBg(uiScale));
						optionBtn.setVisibility(View.VISIBLE);
						break;
					case TaskItem.TASK_STATE_PREPARE:
						updateProgressView(percent);
						stateView.setText(R.string.connecting);
						optionBtn.setText("暂停");
						if (Build.VERSION.SDK_INT >= 16)
							optionBtn.setBackground(ParkUIUtils
									.getBlueBtnBg(uiScale));
						else
							optionBtn.setBackgroundDrawable(ParkUIUtils
									.getBlueBtnBg(uiScale));
						optionBtn.setVisibility(View.VISIBLE);
						break;
					case TaskItem.TASK_STATE_RUNNING:
						// Progress text and overlay come from onProgress, which applies the same
						// id and shelf checks again.
						onProgress(taskId, percent);
						optionBtn.setText("暂停");
						if (Build.VERSION.SDK_INT >= 16)
							optionBtn.setBackground(ParkUIUtils
									.getBlueBtnBg(uiScale));
						else
							optionBtn.setBackgroundDrawable(ParkUIUtils
									.getBlueBtnBg(uiScale));
						optionBtn.setVisibility(View.VISIBLE);
						break;
					// The overlay keeps its last height, so a paused row still shows how far it
					// got.
					case TaskItem.TASK_STATE_PAUSED:
						stateView.setText(R.string.download_pause);
						optionBtn.setText("继续");
						if (Build.VERSION.SDK_INT >= 16)
							optionBtn.setBackground(ParkUIUtils
									.getBlueBtnBg(uiScale));
						else
							optionBtn.setBackgroundDrawable(ParkUIUtils
									.getBlueBtnBg(uiScale));
						optionBtn.setVisibility(View.VISIBLE);
						break;
					case TaskItem.TASK_STATE_ERROR:
						stateView.setText(R.string.download_error);
						optionBtn.setText("重试");
						if (Build.VERSION.SDK_INT >= 16)
							optionBtn.setBackground(ParkUIUtils
									.getBlueBtnBg(uiScale));
						else
							optionBtn.setBackgroundDrawable(ParkUIUtils
									.getBlueBtnBg(uiScale));
						optionBtn.setVisibility(View.VISIBLE);
						break;
					// The button is left unchanged; the delayed handler message turns it into the
					// green open button after 800 ms unless setData rebinds the row first.
					case TaskItem.TASK_STATE_DONE:
						stateView.setText(R.string.download_done);
						/*
						 * 需要发送消息 不作处理 因为需要播放一会成功图标 应该由downstate 处理 延迟
						 */
						uiHandler.sendEmptyMessageDelayed(
								UIHandler.MSG_WHAT_DONEDOWNLOAD, 800);
						break;
					// Any state not listed is shown as an error with a retry button.
					default:
						stateView.setText(R.string.download_error);
						optionBtn.setText("重试");
						if (Build.VERSION.SDK_INT >= 16)
							optionBtn.setBackground(ParkUIUtils
									.getBlueBtnBg(uiScale));
						else
							optionBtn.setBackgroundDrawable(ParkUIUtils
									.getBlueBtnBg(uiScale));
						optionBtn.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onProgress(String taskId, int percent) {
		boolean isSelectMode = false;
		if (this.selectInterface != null)
			isSelectMode = this.selectInterface.isSelectMode();
		if (isSelectMode) {
		} else {
			if (taskId != null && book != null
					&& taskId.equals(book.getOrid())) {
				if (helper.getShelfBookDownState(taskId) != -1) {
					stateView.setText(getResources().getString(
							R.string.count_precent, percent));
					stateView.setVisibility(View.VISIBLE);
					updateProgressView(percent);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onError(String taskId, int code) {
		boolean isSelectMode = false;
		if (this.selectInterface != null)
			isSelectMode = this.selectInterface.isSelectMode();
		if (isSelectMode) {
		} else {
			if (taskId != null && book != null
					&& taskId.equals(book.getOrid())) {
				if (helper.getShelfBookDownState(taskId) != -1) {
					stateView.setText(R.string.download_error);
					stateView.setVisibility(View.VISIBLE);
					optionBtn.setText("重试");
					if (Build.VERSION.SDK_INT >= 16)
						optionBtn.setBackground(ParkUIUtils
								.getBlueBtnBg(uiScale));
					else
						optionBtn.setBackgroundDrawable(ParkUIUtils
								.getBlueBtnBg(uiScale));
					optionBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onList() {}

	@Override
	public void onDelete(String taskId) {
		boolean isSelectMode = false;
		if (this.selectInterface != null)
			isSelectMode = this.selectInterface.isSelectMode();
		if (isSelectMode) {
		} else {
			if (taskId != null && book != null
					&& taskId.equals(book.getOrid())) {
				stateView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
				updateViewForDown();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateDownloadTask(String taskId) {
		boolean isSelectMode = false;
		if (this.selectInterface != null)
			isSelectMode = this.selectInterface.isSelectMode();
		if (isSelectMode) {
		} else {
			if (taskId != null && book != null
					&& taskId.equals(book.getOrid())) {
				if (helper.getShelfBookDownState(taskId) != -1) {
					stateView.setText("请稍等···");
					stateView.setVisibility(View.VISIBLE);
					optionBtn.setText("暂停");
					if (Build.VERSION.SDK_INT >= 16)
						optionBtn.setBackground(ParkUIUtils
								.getBlueBtnBg(uiScale));
					else
						optionBtn.setBackgroundDrawable(ParkUIUtils
								.getBlueBtnBg(uiScale));
					optionBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns the orid of the bound book, or null when none is bound.
	 */
	public Object getTellStoryId() {
		return book == null ? null : book.getOrid();
	}

	@Override
	public int getResType() {
		return book != null ? book.getResType() : XbResourceType.XBRESTYPE_XINGBOOK;
	}

	@Override
	public void setData(XbResource res, int blockResType,
			boolean needTopPadding) {
		setData(res, blockResType, needTopPadding, true, true, res.getOd());
	}

	public void setData(XbResource res, int blockResType,
			boolean needTopPadding, boolean showLine, boolean showOther, int od) {
		// Cancels a pending done message from an earlier binding so it cannot flip this row's
		// button after rebinding.
		uiHandler.removeMessages(UIHandler.MSG_WHAT_DONEDOWNLOAD);
		// Null or any other resource type hides the whole row and clears book.
		if (res != null && res instanceof XingBookBean) {
			book = (XingBookBean) res;
			this.setVisibility(View.VISIBLE);
			if (showLine) {
				lineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.GONE);
			}
			if (showOther) {
				otherLayout.setVisibility(View.VISIBLE);
			} else {
				otherLayout.setVisibility(View.GONE);
			}
			ImageHelper.setImageWithCache(book.getThumbUrl(false), iconView,
					-1, true, true, 0f);
			if (book instanceof XingBookStoreBean) {
				vipView.setVisibility(((XingBookStoreBean)book).isMember() ? View.VISIBLE : View.GONE);
			} else {
				vipView.setVisibility(View.GONE);
			}
			stateView.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			nameView.setText(book.getName());
			briefView.setText(book.getBrief());
			// Recommend and intel text exist only for store beans; other books hide the extra row
			// even when showOther is true.
			if (book instanceof XingBookStoreBean) {
				recommendView.setText(getResources().getString(
						R.string.count_parent_recommend,
						((XingBookStoreBean) book).getLikeNumStr()));
				String intelName = book.getFirstIntelName();
				// A null or empty intel name hides the star label and clears its text.
				if (intelName == null || "".equals(intelName)) {
					intelView.setVisibility(View.GONE);
					intelView.setText(null);
				} else {
					intelView.setVisibility(View.VISIBLE);
					intelView.setText(intelName);
				}
			} else {
				otherLayout.setVisibility(View.GONE);
			}
			// Default button, which updateViewForDown may replace once the download state is
			// known.
			optionBtn.setText("下载");
			if (Build.VERSION.SDK_INT >= 16)
				optionBtn.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
			else
				optionBtn.setBackgroundDrawable(ParkUIUtils
						.getBlueBtnBg(uiScale));
			boolean isSelectMode = false;
			if (this.selectInterface != null)
				isSelectMode = this.selectInterface.isSelectMode();
			// selectInterface is non-null here because selection mode can only be true when it is
			// set; all download controls are hidden and the selector shows the stored selection.
			if (isSelectMode) {
				odView.setVisibility(View.GONE);
				stateView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				optionBtn.setVisibility(View.GONE);
				selectorView.setVisibility(View.VISIBLE);
				this.selectorView.setSelected(this.selectInterface
						.isSelected(book.getOrid()));
			} else {
				// Only positive values are shown, e.g. od 3 displays "3"; zero or negative hides
				// the column.
				if (od > 0) {
					odView.setText(String.valueOf(od));
					odView.setVisibility(View.VISIBLE);
				} else
					odView.setVisibility(View.GONE);

				selectorView.setVisibility(View.GONE);
				updateViewForDown();
			}
			// Icon placement is recomputed after visibility is settled: it defaults to a narrow
			// margin from the left. When the selector or od column is visible, a row with
			// selection support puts the icon right of the selector, while a row without it widens
			// the margin to 64 * uiScale (96 px at 1.5) to leave room for the od column.
			int size = (int) (BASE_ICON_SIZE * uiScale);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					size, size);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			int odW = (int) (BASE_OPTIONBTN_MARGINH * uiScale);
			if (selectorView.getVisibility() == View.VISIBLE
					|| odView.getVisibility() == View.VISIBLE) {
				if (this.selectInterface != null) {
					params.addRule(RelativeLayout.RIGHT_OF,
							R.id.tellstoryitemui_selector);
				} else {
					odW = (int) (BASE_OD_WIDTH * uiScale);
				}
			}
			params.leftMargin = odW;
			iconView.setLayoutParams(params);
		} else {
			book = null;
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the no-argument Handler constructor, so messages are delivered on the looper of the
	 * thread that builds this view.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Static and holding only a weak reference, so a pending delayed message does not keep a
	 * discarded row in memory.
	 */
	private static class UIHandler extends Handler {

		public static final int MSG_WHAT_DONEDOWNLOAD = 1;

		private final WeakReference<XingBookListItemUI> ref;

		public UIHandler(XingBookListItemUI ui) {
			super();
			this.ref = new WeakReference<XingBookListItemUI>(ui);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			XingBookListItemUI ui = ref.get();
			// If the row has already been collected, the message gets the default handling and
			// nothing is updated.
			if (ui == null) {
				super.handleMessage(msg);
			} else {
				switch (msg.what) {
				// Finishes the done state: hides the status text and overlay and shows the green
				// open button, without checking the bound book or selection mode.
				case MSG_WHAT_DONEDOWNLOAD:
					ui.stateView.setVisibility(View.GONE);
					ui.progressLayout.setVisibility(View.GONE);
					ui.optionBtn.setText("打开");
					if (Build.VERSION.SDK_INT >= 16) {
						ui.optionBtn.setBackground(ParkUIUtils
								.getGreenBtnBg(ui.uiScale));
					} else
						ui.optionBtn.setBackgroundDrawable(ParkUIUtils
								.getGreenBtnBg(ui.uiScale));
					ui.optionBtn.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}

	}

	/**
	 * Implemented by the screen that hosts the rows: openBook is used for finished downloads,
	 * openDetailAct for taps on books not yet downloaded, and down when the book has no download
	 * record.
	 */
	public static interface Callback {

		void openBook(XingBookBean book);

		void openDetailAct(XingBookBean book);

		void down(XingBookBean book);
	}

}
