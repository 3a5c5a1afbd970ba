/*
 * Plays a URL in a SurfaceView through one MediaPlayer prepared asynchronously. Calls made before
 * preparation are remembered: start sets mStartWhenPrepared and seekTo stores a position, and
 * onPrepared applies both after notifying the listener. The surface holder is kept as it comes and
 * goes and is attached to whichever player exists. A new URL and detaching from the window both
 * release the old player; onMeasure fits the view to the video's aspect ratio once the size is
 * known.
 */
package com.qm.ui.overclass;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qm.cinema.view.MediaController;

/**
 * 流媒体视频播放控件：SurfaceView + MediaPlayer，播放状态通过OnStateListener回调
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnVideoSizeChangedListener {

	/** 准备完成后是否自动开始播放 */
	public boolean mStartWhenPrepared = false;

	private MediaPlayer mPlayer = null;
	private SurfaceHolder mHolder = null;
	private MediaController mController = null;
	private OnStateListener mListener = null;
	/**
	 * True only from onPrepared until the next stopPlayback; calls that need a prepared player
	 * check it first.
	 */
	private boolean mPrepared = false;
	/**
	 * Position in ms to apply once prepared; 0 means none.
	 */
	private int mSeekWhenPrepared = 0;
	private int mVideoWidth = 0, mVideoHeight = 0;

	public interface OnStateListener {
		void onPrepared(MediaPlayer mp, boolean vfbOnPrepareSet);

		void onOpenError(Exception e);

		void onNullUri();

		void onNullSurfaceHolder();

		boolean onError(MediaPlayer mp, int what, int extra);

		void onCompletion(MediaPlayer mp);

		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
		setFocusable(true);
	}

	public void setMediaController(MediaController controller) {
		mController = controller;
		controller.setVideoView(this);
	}

	/**
	 * 打开视频地址，画面在Surface就绪后显示
	 */
	public void setVideoURI(String url, OnStateListener listener) {
		mListener = listener;
		// Releases any previous player first, so one view never holds two players.
		stopPlayback();
		if (url == null) {
			// The listener is called directly here and on open errors, so it must not be null.
			listener.onNullUri();
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnVideoSizeChangedListener(this);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setScreenOnWhilePlaying(true);
			mPlayer.setDataSource(url);
			// If the surface already exists it is attached now; otherwise surfaceCreated attaches
			// it later.
			if (mHolder != null) {
				mPlayer.setDisplay(mHolder);
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			stopPlayback();
			listener.onOpenError(e);
		}
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
			mStartWhenPrepared = false;
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		mStartWhenPrepared = false;
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		// Before preparation this returns the pending seek, so an early seek reads back as the
		// position.
		return mPrepared ? mPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	public int getDuration() {
		// -1 stands for an unknown duration before preparation.
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// The getters then fall back to their unprepared values, and start only records the
		// request.
		mPrepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// Read before the listener runs, so the listener is told whether playback will start
		// automatically.
		boolean start = mStartWhenPrepared;
		if (mListener != null) {
			mListener.onPrepared(mp, start);
		}
		if (mSeekWhenPrepared > 0) {
			// The stored seek is applied after the listener and cleared, e.g. 12000 ms is sought
			// once and reset to 0.
			mp.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (start) {
			start();
		}
		if (mController != null) {
			mController.show();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) {
			mListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// An error cancels a pending auto-start; returning false when there is no listener lets
		// MediaPlayer go on to call onCompletion.
		mStartWhenPrepared = false;
		return mListener != null && mListener.onError(mp, what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null) {
			mListener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 按视频宽高比缩放到可用区域内
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Example: a 1280×720 video in a 1000×1000 space: 1280·1000 > 1000·720, so height
			// becomes 1000·720/1280 = 562 and width stays 1000.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mPlayer != null) {
			try {
				mPlayer.setDisplay(holder);
			} catch (IllegalArgumentException e) {
				if (mListener != null) {
					mListener.onNullSurfaceHolder();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mPlayer != null) {
			// The player is kept; the next surfaceCreated attaches the new holder to it.
			mPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the window releases the player, so the view needs setVideoURI again to play.
		stopPlayback();
		super.onDetachedFromWindow();
	}
}
