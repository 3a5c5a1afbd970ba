/*
 * One row of an audio list, built in code and sized by uiScale. It shows the order number, name,
 * duration, like count, first tag and a download button. setData binds an AudioBean and reads its
 * download state from the database and the download client. The listener callbacks then update
 * only the bound audio's task. Taps toggle selection in select mode, drive the download button, or
 * ask the Callback to play.
 */
package com.qm.audio.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.audio.bean.AudioBean;
import com.qm.bean.XbResource;
import com.qm.common.FormatUtil;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.ui.ISelectInterface;
import com.qm.park.ui.ParkUIUtils;
import com.qm.service.download.DownloadClient;
import com.qm.service.download.TaskItem;
import com.qm.service.download.ViewDownloadListener;
import com.fennovo.qmpark.R;

/**
 * 单个音频列表项：序号、名称、时长/推荐数/智能标签，右侧下载按钮显示下载状态；点击播放，编辑模式下点击选择
 */
public class BlockAudioItemUI_Normal extends RelativeLayout implements IXbResUI, ViewDownloadListener, View.OnClickListener {
	/**
	 * Base sizes are in design pixels and each is multiplied by uiScale; for example, a uiScale of
	 * 0.5 makes the row 63 px high.
	 */
	private static final int BASE_HEIGHT = 126;
	private static final int BASE_LEFT = 35;
	private static final int BASE_RANK_WIDTH = 64;
	private static final int BASE_SELECTER_SIZE = 42;
	private static final int BASE_DOWNBTN_WIDTH = 119;
	private static final int BASE_DOWNBTN_HEIGHT = 62;
	private static final float BASE_NAME_TEXTSIZE = 33.6f;
	private static final int BASE_OTHER_TEXTSIZE = 24;
	private static final float BASE_DOWNBTN_TEXTSIZE = 26f;
	private static final int BASE_RANK_TEXTSIZE = 40;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_OTHER_TEXTCOLOR = 0xff666666;
	private static final int COLOR_INTEL_TEXTCOLOR = 0xffff7937;
	private static final int COLOR_RANK_TEXTCOLOR = 0xff58b2ff;

	private final Activity act;
	private final float uiScale;
	private final Callback callback;
	private final ISelectInterface selectInterface;
	/** 排行列表中单独显示名次 */
	private final boolean showRank;

	private final View selectorView;
	private final TextView rankView, nameView, durationView, recommendView, intelView, downView;
	private final LinearLayout otherLayout;
	/**
	 * Null when setData received a non-audio resource; onClick and the download callbacks check it
	 * before using it.
	 */
	private AudioBean audio;

	public interface Callback {
		void playAudio(AudioBean audio);

		void downAudio(AudioBean audio);
	}

	public BlockAudioItemUI_Normal(Activity act, float uiScale, Callback callback, ISelectInterface selectInterface, boolean showRank) {
		super(act);
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		this.selectInterface = selectInterface;
		this.showRank = showRank;
		// The row and the download view share this listener, and onClick tells them apart by the
		// view it receives.
		setOnClickListener(this);

		LinearLayout rowLayout = new LinearLayout(act);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		int left = (int) (BASE_LEFT * uiScale);
		rowLayout.setPadding(left, 0, (int) (26 * uiScale), 0);
		// -1 is MATCH_PARENT. The height is fixed at the scaled base height, and the bottom
		// separator's position depends on it.
		addView(rowLayout, new LayoutParams(-1, (int) (BASE_HEIGHT * uiScale)));

		// 编辑选择
		selectorView = new View(act);
		selectorView.setBackgroundResource(R.drawable.park_mydownload_selector_icon);
		int size = (int) (BASE_SELECTER_SIZE * uiScale);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
		// Gaps are half the left padding, so at uiScale 1 the gap is 17 px (35 / 2, truncated).
		llp.rightMargin = left / 2;
		rowLayout.addView(selectorView, llp);

		// 名次
		rankView = newText(BASE_RANK_TEXTSIZE, COLOR_RANK_TEXTCOLOR);
		rankView.setGravity(Gravity.CENTER);
		rowLayout.addView(rankView, new LinearLayout.LayoutParams((int) (BASE_RANK_WIDTH * uiScale), -2));

		LinearLayout infoLayout = new LinearLayout(act);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1 lets the info column take all the space left between the rank and
		// the download button.
		rowLayout.addView(infoLayout, new LinearLayout.LayoutParams(0, -2, 1));
		nameView = newText(BASE_NAME_TEXTSIZE, COLOR_NAME_TEXTCOLOR);
		infoLayout.addView(nameView);
		otherLayout = new LinearLayout(act);
		otherLayout.setOrientation(LinearLayout.HORIZONTAL);
		infoLayout.addView(otherLayout);
		durationView = newText(BASE_OTHER_TEXTSIZE, COLOR_OTHER_TEXTCOLOR);
		otherLayout.addView(durationView);
		recommendView = newText(BASE_OTHER_TEXTSIZE, COLOR_OTHER_TEXTCOLOR);
		recommendView.setCompoundDrawables(icon(R.drawable.park_today_recommend_blue), null, null, null);
		recommendView.setCompoundDrawablePadding((int) (8 * uiScale));
		otherLayout.addView(recommendView, spaced());
		intelView = newText(BASE_OTHER_TEXTSIZE, COLOR_INTEL_TEXTCOLOR);
		intelView.setCompoundDrawables(icon(R.drawable.park_tellstory_star), null, null, null);
		intelView.setCompoundDrawablePadding((int) (5 * uiScale));
		otherLayout.addView(intelView, spaced());

		// 下载按钮/状态
		downView = newText(BASE_DOWNBTN_TEXTSIZE, 0xffffffff);
		downView.setGravity(Gravity.CENTER);
		downView.setOnClickListener(this);
		llp = new LinearLayout.LayoutParams((int) (BASE_DOWNBTN_WIDTH * uiScale), (int) (BASE_DOWNBTN_HEIGHT * uiScale));
		llp.leftMargin = left / 2;
		rowLayout.addView(downView, llp);

		View lineView = new View(act);
		lineView.setBackgroundColor(0xffcccccc);
		LayoutParams params = new LayoutParams(-1, 1);
		// The separator sits on the row's last pixel: its top margin is the row height minus its 1
		// px thickness.
		params.topMargin = (int) (BASE_HEIGHT * uiScale) - 1;
		addView(lineView, params);
	}

	/**
	 * The size is set in raw pixels, so size times uiScale is used directly; for example, 24 at
	 * uiScale 1.5 gives 36 px.
	 */
	private TextView newText(float size, int color) {
		TextView tv = new TextView(act);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(color);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * uiScale);
		return tv;
	}

	private LinearLayout.LayoutParams spaced() {
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
		llp.leftMargin = (int) (25 * uiScale);
		return llp;
	}

	/**
	 * Bounds are set here because setCompoundDrawables uses the drawable's existing bounds, unlike
	 * its WithIntrinsicBounds variant.
	 */
	private Drawable icon(int resId) {
		Drawable drawable = ContextCompat.getDrawable(act, resId);
		drawable.setBounds(0, 0, (int) (28 * uiScale), (int) (28 * uiScale));
		return drawable;
	}

	@Override
	public int getResType() {
		// With no bound audio it still reports a type, XBRESTYPE_TINGTING.
		return audio != null ? audio.getResType() : XbResourceType.XBRESTYPE_TINGTING;
	}

	@Override
	public void setData(XbResource res, int blockResType, boolean needTopPadding) {
		setData(res, true, blockResType, needTopPadding);
	}

	/**
	 * @param showOther 是否显示推荐数和智能标签（本地列表无此数据）
	 */
	public void setData(XbResource res, boolean showOther, int blockResType, boolean needTopPadding) {
		// This also covers null, since instanceof is false for null. The row is hidden and audio
		// is cleared, so later callbacks ignore it.
		if (!(res instanceof AudioBean)) {
			audio = null;
			setVisibility(View.GONE);
			return;
		}
		audio = (AudioBean) res;
		setVisibility(View.VISIBLE);
		int od = audio.getOd();
		// With a rank column the order number goes there; otherwise it prefixes the name, so od 3
		// passes "3." into audio_name_text. An od of 0 or less shows no number.
		if (showRank) {
			rankView.setText(od > 0 ? String.valueOf(od) : "");
			nameView.setText(audio.getName());
		} else {
			nameView.setText(getResources().getString(R.string.audio_name_text, (od > 0 ? (od + ".") : ""), audio.getName()));
		}
		durationView.setText(FormatUtil.formatDuration(audio.getDuration(), false, true, true));
		recommendView.setVisibility(showOther ? View.VISIBLE : View.GONE);
		recommendView.setText(audio.getLikeNumStr());
		String intelName = showOther ? audio.getFirstIntelName() : null;
		// A null or empty tag hides the view. When showOther is false, intelName is null, so the
		// tag is hidden too.
		intelView.setVisibility(intelName == null || "".equals(intelName) ? View.GONE : View.VISIBLE);
		intelView.setText(intelName);

		// Select mode replaces the rank and download button with the selector, whose state comes
		// from selectInterface by orid.
		boolean isSelectMode = isSelectMode();
		selectorView.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
		rankView.setVisibility(showRank && !isSelectMode ? View.VISIBLE : View.GONE);
		if (isSelectMode) {
			selectorView.setSelected(selectInterface.isSelected(audio.getOrid()));
			downView.setVisibility(View.GONE);
		} else {
			downView.setVisibility(View.VISIBLE);
			// The stored state is reloaded on every bind, so the button reflects this audio rather
			// than an earlier one. A live task then overrides it, unless the stored state says the
			// file does not exist.
			audio.setDownstate(XbResourceType.getDownstate(Manager.getInstance(act).getDatabaseHelper(),
					audio.getResType(), audio.getOrid()));
			TaskItem task = Manager.getInstance(act).getDownloadClient().getTask(audio.getOrid());
			if (task != null && audio.getDownstate() != XbResource.DOWNSTATE_NOEXIST) {
				audio.setDownstateByTaskItemState(task.getState());
				showDownstate(task.getPercent());
			} else {
				showDownstate(0);
			}
		}
	}

	private boolean isSelectMode() {
		return selectInterface != null && selectInterface.isSelectMode();
	}

	/**
	 * 按音频的下载状态显示按钮
	 */
	private void showDownstate(int percent) {
		// Downloading shows the percent, or the waiting text when it is 0. Downloaded uses the
		// green background; every other state uses blue.
		String text;
		boolean done = false;
		switch (audio.getDownstate()) {
		case XbResource.DOWNSTATE_DOWNLOADING:
			text = percent > 0 ? getResources().getString(R.string.count_precent, percent) : "等待中";
			break;
		case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
			text = "继续";
			break;
		case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
			text = "重试";
			break;
		case XbResource.DOWNSTATE_DOWNLOADED:
			text = "已下载";
			done = true;
			break;
		default:
			text = "下载";
			break;
		}
		downView.setText(text);
		downView.setBackground(done ? ParkUIUtils.getGreenBtnBg(uiScale) : ParkUIUtils.getBlueBtnBg(uiScale));
	}

	/**
	 * Download events apply only to this row's audio and are ignored in select mode, where the
	 * button is hidden.
	 */
	private boolean isMine(String taskId) {
		return audio != null && taskId != null && taskId.equals(audio.getOrid()) && !isSelectMode();
	}

	@Override
	public void onClick(View v) {
		if (audio == null) {
			return;
		}
		// In select mode any tap toggles the selection and shows the new state that changeSelected
		// returns.
		if (isSelectMode()) {
			selectorView.setSelected(selectInterface.changeSelected(audio.getOrid()));
		} else if (v == downView) {
			DownloadClient client = Manager.getInstance(act).getDownloadClient();
			// Not downloaded, paused or failed starts the task; downloading pauses it; downloaded
			// plays. Any other state is handed to callback.downAudio.
			switch (audio.getDownstate()) {
			case XbResource.DOWNSTATE_UNDOWNLOAD:
			case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
			case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
				client.start(audio.getOrid());
				break;
			case XbResource.DOWNSTATE_DOWNLOADING:
				client.pause(audio.getOrid());
				break;
			case XbResource.DOWNSTATE_DOWNLOADED:
				callback.playAudio(audio);
				break;
			default:
				callback.downAudio(audio);
				break;
			}
		} else {
			callback.playAudio(audio);
		}
	}

	@Override
	public void onState(String taskId, int state) {
		if (isMine(taskId)) {
			// The percent comes from the task if it still exists, otherwise 0.
			TaskItem task = Manager.getInstance(act).getDownloadClient().getTask(taskId);
			audio.setDownstateByTaskItemState(state);
			showDownstate(task != null ? task.getPercent() : 0);
		}
	}

	@Override
	public void onProgress(String taskId, int progress) {
		if (isMine(taskId)) {
			// Any progress event marks the audio as downloading, whatever state it showed before.
			audio.setDownstate(XbResource.DOWNSTATE_DOWNLOADING);
			showDownstate(progress);
		}
	}

	@Override
	public void onError(String taskId, int status) {
		if (isMine(taskId)) {
			audio.setDownstate(XbResource.DOWNSTATE_DOWNLOAD_FAILED);
			showDownstate(0);
		}
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		if (isMine(taskId)) {
			audio.setDownstate(XbResource.DOWNSTATE_DOWNLOADING);
			showDownstate(0);
		}
	}

	@Override
	public void onDelete(String taskId) {
		if (isMine(taskId)) {
			// A deleted task marks the audio as not existing, so the button falls to the default
			// download text.
			audio.setDownstate(XbResource.DOWNSTATE_NOEXIST);
			showDownstate(0);
		}
	}

	/**
	 * Ignored, because the row reacts only to per-task events.
	 */
	@Override
	public void onList() {
	}
}
