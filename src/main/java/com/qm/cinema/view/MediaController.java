/*
 * Overlay of a top bar (back, title, collect toggle) and a bottom bar (play/pause, elapsed time,
 * seek bar, duration) for a VideoView that is set after construction. show() makes it visible,
 * refreshes progress once a second while visible and schedules a hide after five seconds. Any
 * click, or the end of a seek drag, calls show() again and restarts that countdown. All timed work
 * and toasts go through one handler that holds the controller weakly. The collect icon follows
 * broadcasts received while the view is attached to a window.
 */
package com.qm.cinema.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.FormatUtil;
import com.qm.common.Manager;
import com.qm.park.helper.CollectedRes;
import com.qm.park.receiver.CollectReceiver;
import com.qm.ui.overclass.VideoView;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

/**
 * 视频播放控制层：顶部返回、名称、收藏，底部播放/暂停、进度和时间；显示后无操作5秒自动隐藏
 */
public class MediaController extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final int BAR_BGCOLOR = 0x99000000;
	private static final int HIDE_DELAY = 5000;

	private final Activity act;
	private final int resType;
	private final String orid;
	private final TextView nameView, timeView, durationView;
	private final ImageView playView, collectView;
	private final SeekBar seekBar;
	private VideoView videoView;
	/**
	 * Created on the constructing thread, so its messages run on that thread's looper; it drives
	 * the progress refresh, the auto-hide and the toasts.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Any collect or uncollect broadcast, for any resource, makes the controller re-read this
	 * video's state; the id passed in is not checked.
	 */
	private final CollectReceiver collectReceiver = new CollectReceiver(new CollectReceiver.Callback() {
		@Override
		public void onCollect(String resid, int restype) {
			refreshCollect();
		}

		@Override
		public void onCancelCollect(String resid, int restype) {
			refreshCollect();
		}
	});

	private final CollectedRes.CallBack collectCallBack = new CollectedRes.CallBack() {
		@Override
		public void showToast(String message) {
			// Posts the message through the handler so the toast is shown on the handler's thread,
			// whichever thread calls showToast.
			uiHandler.obtainMessage(UIHandler.WHAT_TOAST, message).sendToTarget();
		}
	};

	public MediaController(Activity act, int resType, String orid) {
		super(act);
		this.act = act;
		this.resType = resType;
		this.orid = orid;
		float uiScale = Manager.getUiScale(act);
		// Bar height, icon side and padding scale together; e.g. uiScale 1.5 gives a 144 px bar,
		// 96 px icons and 30 px padding.
		int barH = (int) (96 * uiScale), icon = (int) (64 * uiScale), pad = (int) (20 * uiScale);

		//顶部
		LinearLayout top = newBar(Gravity.TOP, barH, pad);
		ImageView backView = new ImageView(act);
		backView.setImageResource(R.drawable.park_title_back);
		backView.setOnClickListener(this);
		backView.setId(R.id.mediacontroller_back);
		top.addView(backView, new LinearLayout.LayoutParams(icon, icon));
		nameView = newText(32 * uiScale);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(pad, 0, pad, 0);
		// Zero width with weight 1 makes the title take all the space left between the back and
		// collect icons.
		top.addView(nameView, new LinearLayout.LayoutParams(0, -2, 1));
		collectView = new ImageView(act);
		collectView.setId(R.id.mediacontroller_collect);
		collectView.setOnClickListener(this);
		top.addView(collectView, new LinearLayout.LayoutParams((int) (55 * uiScale), (int) (49 * uiScale)));

		//底部
		LinearLayout bottom = newBar(Gravity.BOTTOM, barH, pad);
		playView = new ImageView(act);
		playView.setId(R.id.mediacontroller_play);
		playView.setOnClickListener(this);
		bottom.addView(playView, new LinearLayout.LayoutParams(icon, icon));
		timeView = newText(26 * uiScale);
		timeView.setPadding(pad, 0, pad, 0);
		bottom.addView(timeView);
		seekBar = new SeekBar(act);
		seekBar.setOnSeekBarChangeListener(this);
		bottom.addView(seekBar, new LinearLayout.LayoutParams(0, -2, 1));
		durationView = newText(26 * uiScale);
		durationView.setPadding(pad, 0, 0, 0);
		bottom.addView(durationView);

		// Starts hidden, with the collect icon already matching the stored state; nothing appears
		// until show() is called.
		refreshCollect();
		setVisibility(View.GONE);
	}

	private LinearLayout newBar(int gravity, int height, int pad) {
		LinearLayout bar = new LinearLayout(act);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(BAR_BGCOLOR);
		bar.setPadding(pad, 0, pad, 0);
		// 控制条自己消费触摸，空白区域的触摸交给下层
		bar.setClickable(true);
		LayoutParams lp = new LayoutParams(-1, height);
		lp.addRule(gravity == Gravity.TOP ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
		addView(bar, lp);
		return bar;
	}

	private TextView newText(float size) {
		TextView tv = new TextView(act);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		return tv;
	}

	public void setVideoView(VideoView videoView) {
		this.videoView = videoView;
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		refreshProgress();
		// Removing first keeps a single pending hide, so each show() restarts the full five-second
		// countdown.
		uiHandler.removeMessages(UIHandler.WHAT_HIDE);
		uiHandler.sendEmptyMessageDelayed(UIHandler.WHAT_HIDE, HIDE_DELAY);
	}

	public void hide() {
		setVisibility(View.GONE);
		// Dropping the pending progress message stops the once-a-second refresh loop while hidden.
		uiHandler.removeMessages(UIHandler.WHAT_PROGRESS);
		uiHandler.removeMessages(UIHandler.WHAT_HIDE);
	}

	private void refreshProgress() {
		// Clears any queued refresh so only one loop exists even when show() and the timer both
		// call in.
		uiHandler.removeMessages(UIHandler.WHAT_PROGRESS);
		if (videoView == null) {
			return;
		}
		boolean playing = videoView.isPlaying();
		playView.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		int duration = videoView.getDuration(), position = videoView.getCurrentPosition();
		// A non-positive duration leaves the seek bar and duration label untouched; the elapsed
		// label below still updates.
		if (duration > 0) {
			seekBar.setMax(duration);
			seekBar.setProgress(position);
			durationView.setText(FormatUtil.formatDuration(duration, false, true, true));
		}
		timeView.setText(FormatUtil.formatDuration(position, false, true, true));
		// Reschedules itself every 1000 ms only while visible, so the loop ends on its own once
		// the controller is hidden.
		if (isShowing()) {
			uiHandler.sendEmptyMessageDelayed(UIHandler.WHAT_PROGRESS, 1000);
		}
	}

	private void refreshCollect() {
		collectView.setImageResource(CollectedRes.isCollected(orid) ? R.drawable.park_audio_albumdetail_albumcollected
				: R.drawable.park_audio_albumdetail_albumuncollect);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mediacontroller_back) {
			// Returns before show(), since the activity is finishing.
			act.finish();
			return;
		} else if (v.getId() == R.id.mediacontroller_play && videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
		} else if (v.getId() == R.id.mediacontroller_collect) {
			if (CollectedRes.isCollected(orid)) {
				CollectedRes.cancelCollectRes(resType, orid, collectCallBack);
			} else {
				CollectedRes.collectRes(resType, orid, collectCallBack);
			}
		}
		show();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the time label here; setProgress calls from the refresh loop are
		// ignored.
		if (fromUser) {
			timeView.setText(FormatUtil.formatDuration(progress, false, true, true));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// While the user is dragging, no hide fires and the refresh loop cannot pull the thumb
		// back to the playing position.
		uiHandler.removeMessages(UIHandler.WHAT_HIDE);
		uiHandler.removeMessages(UIHandler.WHAT_PROGRESS);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (videoView != null) {
			// The seek happens only on release; show() then resumes the refresh loop and restarts
			// the hide countdown.
			videoView.seekTo(seekBar.getProgress());
		}
		show();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		collectReceiver.register(getContext());
	}

	@Override
	protected void onDetachedFromWindow() {
		collectReceiver.unRegister(getContext());
		// Dropping every pending message stops refresh, hide and toast work once the view leaves
		// the window.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	private static class UIHandler extends Handler {
		static final int WHAT_PROGRESS = 0;
		static final int WHAT_HIDE = 1;
		static final int WHAT_TOAST = 2;
		/**
		 * The weak reference lets the controller be collected while messages are still queued;
		 * handleMessage then does nothing.
		 */
		private final WeakReference<MediaController> ref;

		UIHandler(MediaController mc) {
			ref = new WeakReference<MediaController>(mc);
		}

		@Override
		public void handleMessage(Message msg) {
			MediaController mc = ref.get();
			if (mc == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_PROGRESS:
				mc.refreshProgress();
				break;
			case WHAT_HIDE:
				mc.hide();
				break;
			case WHAT_TOAST:
				Toast.makeText(mc.act, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
