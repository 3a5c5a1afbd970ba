/*
 * Plays one picture-book audio URL at a time with a single MediaPlayer, driven by intents sent to
 * onStartCommand. Every state change goes through setState, which stores the state and broadcasts
 * its name for receivers. Preparation is asynchronous: seek and playWhenPrepared record what
 * onPrepared should do, and a pause that arrives during preparation only clears playWhenPrepared.
 * The static instance is set in onCreate and cleared in onDestroy.
 */
package com.qm.huiben.playitem;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.qm.huiben.receiver.HuibenServiceStateReceiver;
import com.qm.park.common.ServiceActions.HuibenAudioActions;

/**
 * 绘本音频播放服务
 */
public class HuibenPlayService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum State {
		Preparing, Playing, Paused, Stopped, Completion
	}

	public static HuibenPlayService instance = null;

	private MediaPlayer mPlayer = null;
	private State mState = State.Stopped;
	private String url = null;
	/** 准备完成后跳转的位置(ms) */
	private int seek = 0;
	private boolean playWhenPrepared = true;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (HuibenAudioActions.ACTION_PLAYURL.equals(action)) {
			String u = intent.getStringExtra("url");
			int s = intent.getIntExtra("seek", 0);
			// Same URL and already prepared: the player is reused by seeking and starting;
			// otherwise a fresh player is built and prepared from the given position.
			if (mPlayer != null && u != null && u.equals(url) && mState != State.Preparing) {
				mPlayer.seekTo(s);
				start();
			} else {
				play(u, s);
			}
		} else if (HuibenAudioActions.ACTION_PLAY.equals(action)) {
			String u = intent.getStringExtra("url");
			// No player or a different URL restarts from 0; during preparation, play only sets
			// playWhenPrepared again; a paused or completed player resumes.
			if (mPlayer == null || (u != null && !u.equals(url))) {
				play(u, 0);
			} else if (mState == State.Preparing) {
				playWhenPrepared = true;
			} else if (mState != State.Playing) {
				start();
			}
		} else if (HuibenAudioActions.ACTION_PAUSE.equals(action)) {
			if (mState == State.Playing) {
				mPlayer.pause();
				setState(State.Paused);
			} else if (mState == State.Preparing) {
				playWhenPrepared = false;
			}
		} else if (HuibenAudioActions.ACTION_STOP.equals(action)) {
			release();
			setState(State.Stopped);
			stopSelf();
		}
		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	public State getmState() {
		return mState;
	}

	/**
	 * 准备完成前为null
	 */
	public MediaPlayer getmPlayer() {
		return mState == State.Preparing ? null : mPlayer;
	}

	private void play(String u, int s) {
		// Any previous player is released first; release also clears url, so a null URL or a
		// failed setup leaves nothing for later requests to match.
		release();
		if (u == null) {
			setState(State.Stopped);
			return;
		}
		url = u;
		seek = s;
		playWhenPrepared = true;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(u);
			// The state becomes Preparing before prepareAsync, so a play or pause that arrives
			// before onPrepared takes the Preparing branches.
			setState(State.Preparing);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			setState(State.Stopped);
		}
	}

	private void start() {
		mPlayer.start();
		setState(State.Playing);
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		url = null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only a positive seek is applied, so 0 starts from the beginning; seek keeps its value
		// until the next play call.
		if (seek > 0) {
			mp.seekTo(seek);
		}
		if (playWhenPrepared) {
			start();
		} else {
			setState(State.Paused);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(State.Completion);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		release();
		setState(State.Stopped);
		return true;
	}

	private void setState(State state) {
		mState = state;
		sendBroadcast(new Intent(HuibenServiceStateReceiver.ACTION_STATE_CHANGE).putExtra("state", state.name()));
	}

	@Override
	public void onDestroy() {
		release();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
