/*
 * Runs audio playback as a started service. Each start intent carries an action such as select,
 * play, pause, stop, next, previous or a delayed shutdown. Items come from the TingRetriever
 * singleton, and a single MediaPlayer is rebuilt for every item. When an album has no items yet,
 * they are fetched on a pool thread and handed back through the main handler before playback
 * begins. Every state change is written to both this service and the retriever and then broadcast.
 * The shared handler also runs the sleep timer, which ends in processStopRequest.
 */
package com.qm.ting.play;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.bean.XbResourceSeries;
import com.qm.common.ManagerInterface;
import com.qm.park.common.ReceiverActions;
import com.qm.park.common.ServiceActions.AudioPlayActions;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;

/**
 * 音频播放服务：播放TingRetriever中选中的音频，按漫游器的循环模式续播，并广播播放状态
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public enum State {
		Retrieving, // 取回要播放的音频
		Stopped, // 停止，播放器已释放
		Preparing, // 准备中（缓冲）
		Playing, // 播放中
		Paused // 暂停
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
	 */
	public static MusicService instance = null;

	private MediaPlayer mPlayer = null;
	private State mState = State.Stopped;
	/** 准备完成后是否开始播放（准备中收到暂停时为false） */
	private boolean playWhenPrepared = true;
	/** 定时停止时间(ms)，0为不定时 */
	private int time = 0;

	/**
	 * Created on the thread that constructs the service, so the sleep timer and the posted album
	 * results both run on that thread, next to the player state.
	 */
	private final Handler handler = new Handler();
	private final Runnable shutdownRunnable = new Runnable() {
		@Override
		public void run() {
			time = 0;
			processStopRequest();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action matches no branch, and the call only returns
		// START_NOT_STICKY.
		String action = intent == null ? null : intent.getAction();
		if (AudioPlayActions.ACTION_SELECTED.equals(action)) {
			// Defaults to the first item. When retrieveAlbum has started a fetch, it plays this
			// index itself once the items arrive.
			int index = intent.getIntExtra("index", 0);
			if (!retrieveAlbum(index)) {
				playItem(retriever().getSelectItem(index));
			}
		} else if (AudioPlayActions.ACTION_PLAY.equals(action)) {
			processPlayRequest();
		} else if (AudioPlayActions.ACTION_PAUSE.equals(action)) {
			processPauseRequest();
		} else if (AudioPlayActions.ACTION_STOP.equals(action)) {
			processStopRequest();
		} else if (AudioPlayActions.ACTION_NEXT.equals(action)) {
			// A negative index means there is nothing to move to, and the request is ignored.
			int index = retriever().getNextIndex();
			if (index >= 0) {
				playItem(retriever().getSelectItem(index));
			}
		} else if (AudioPlayActions.ACTION_PREV.equals(action)) {
			int index = retriever().getPrevIndex();
			if (index >= 0) {
				playItem(retriever().getSelectItem(index));
			}
		} else if (AudioPlayActions.ACTION_SHUTDOWN_DELAY.equals(action)) {
			// Each request replaces the previous timer. For example, 900000 posts the stop fifteen
			// minutes later, while 0 or less only cancels the timer.
			time = intent.getIntExtra("time", 0);
			handler.removeCallbacks(shutdownRunnable);
			if (time > 0) {
				handler.postDelayed(shutdownRunnable, time);
			}
		}
		// The system does not recreate the service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	private TingRetriever retriever() {
		return TingRetriever.getInstance(this);
	}

	/**
	 * Null while stopped, retrieving, or after an error.
	 */
	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

	/**
	 * 定时停止的时间(ms)：0、15分钟或30分钟
	 */
	public int getTime() {
		return time;
	}

	private void processPlayRequest() {
		// Resumes only a paused player. While preparing, it sets the flag that onPrepared reads.
		// While playing, it just rebroadcasts the state. Stopped and Retrieving fall through to
		// replaying the current selection.
		if (mState == State.Paused && mPlayer != null) {
			mPlayer.start();
			setState(State.Playing);
		} else if (mState == State.Preparing) {
			playWhenPrepared = true;
		} else if (mState == State.Playing) {
			setState(State.Playing);
		} else {
			// 停止后重新播放当前选中项
			TingRetriever rt = retriever();
			if (rt.hasDate()) {
				playItem(rt.getSelectItem(rt.getCurrentIndex()));
			}
		}
	}

	private void processPauseRequest() {
		// Pause is acted on only while playing or preparing. In the preparing case, onPrepared
		// later ends in Paused instead of starting.
		if (mState == State.Playing) {
			mPlayer.pause();
			setState(State.Paused);
		} else if (mState == State.Preparing) {
			playWhenPrepared = false;
		}
	}

	private void processStopRequest() {
		// The timer is cancelled first so it cannot fire again. The stop broadcast goes out before
		// stopSelf leads on to onDestroy.
		handler.removeCallbacks(shutdownRunnable);
		time = 0;
		releasePlayer();
		setState(State.Stopped);
		stopSelf();
	}

	/**
	 * 列表中的专辑还没有音频（如列表、精选中点开的专辑）：先从服务器取回专辑的音频，再播放第index首
	 * 
	 * @return 是否在取回中
	 */
	private boolean retrieveAlbum(final int index) {
		final AudioAlbum album = retriever().getAlbum();
		// Returns false, meaning play directly, when there is no album, it already has items, it
		// has no orid, or it is virtual.
		if (album == null || album.getItems().size() > 0 || album.getOrid() == null || album.isVirtual()) {
			return false;
		}
		// The old player is released and Retrieving is broadcast before the network call, so
		// nothing keeps playing during the fetch.
		releasePlayer();
		setState(State.Retrieving);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the pool thread. The result is posted back so that the list and the
				// player are touched only on the handler's thread.
				final ResponseMessage rm = NewParkService.xlData(album.getResType(), album.getOrid(), null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If another album was selected while this one was loading, the stale
						// result is dropped.
						if (retriever().getAlbum() != album) {
							return;
						}
						// When the call fails or returns another object, nothing is added but
						// playItem still runs. A null item there ends in Stopped, because the
						// player was released earlier.
						if (HttpClient.analyzeResponseResult(rm) != ResponseMessage.ANALYZE_RESULT_ERROR && rm.getObj() instanceof XbResourceSeries) {
							album.addItems(((XbResourceSeries) rm.getObj()).getItems());
						}
						playItem(retriever().getSelectItem(index));
					}
				});
			}
		});
		return true;
	}

	/**
	 * 播放音频：已下载则播放本地文件，否则播放网络地址
	 */
	private void playItem(AudioBean item) {
		// With no item, any current player is left as it is. Stopped is only reported when there
		// is no player at all.
		if (item == null) {
			if (mPlayer == null) {
				setState(State.Stopped);
			}
			return;
		}
		// Retrieving is broadcast before the old player is released. Each item gets a fresh
		// MediaPlayer.
		setState(State.Retrieving);
		releasePlayer();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(item.getPlayUrl());
			// Reset here so that a pause received during an earlier preparation does not carry
			// over to this item.
			playWhenPrepared = true;
			setState(State.Preparing);
			// Returns at once. The outcome arrives later through onPrepared or onError.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "播放失败：" + item.getName(), Toast.LENGTH_SHORT).show();
			releasePlayer();
			setState(State.Stopped);
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The flag is false only when a pause arrived during preparation.
		if (playWhenPrepared) {
			mp.start();
			setState(State.Playing);
		} else {
			setState(State.Paused);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Listeners hear of the completion before the next item or the repeat begins.
		sendBroadcast(new Intent(ReceiverActions.AudioPlayActions.ACTION_PLAYER_COMPLETION));
		TingRetriever rt = retriever();
		if (rt.getCycleType() == TingRetriever.CYCLE_TYPE_SINGLE) {
			// 单曲循环：重新计时并从头播放
			rt.prepare();
			mp.seekTo(0);
			mp.start();
			setState(State.Playing);
			return;
		}
		// 列表循环到末尾回到第一首；顺序播放到末尾返回-1，停止播放但保留列表
		int index = rt.getNextIndex();
		if (index >= 0) {
			playItem(rt.getSelectItem(index));
		} else {
			releasePlayer();
			setState(State.Stopped);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		Toast.makeText(this, "播放出错，请稍后再试", Toast.LENGTH_SHORT).show();
		releasePlayer();
		setState(State.Stopped);
		return true;
	}

	/**
	 * 记录状态到漫游器并广播：播放器状态，以及服务的开始/暂停/停止
	 */
	private void setState(State state) {
		// The state is mirrored into the retriever so that other code can read it without holding
		// this service.
		mState = state;
		retriever().mState = state;
		// Retrieving and Preparing broadcast only the player action. Playing, Paused and Stopped
		// broadcast a service action as well; for example, Paused sends PLAYER_PAUSED and then
		// MUSICSERVICE_PAUSE.
		String playerAction = null, serviceAction = null;
		switch (state) {
		case Retrieving:
			playerAction = ReceiverActions.AudioPlayActions.ACTION_PLAYER_RETRIEVING;
			break;
		case Preparing:
			playerAction = ReceiverActions.AudioPlayActions.ACTION_PLAYER_PREPARING;
			break;
		case Playing:
			playerAction = ReceiverActions.AudioPlayActions.ACTION_PLAYER_PLAYING;
			serviceAction = ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_START;
			break;
		case Paused:
			playerAction = ReceiverActions.AudioPlayActions.ACTION_PLAYER_PAUSED;
			serviceAction = ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_PAUSE;
			break;
		case Stopped:
			playerAction = ReceiverActions.AudioPlayActions.ACTION_PLAYER_STOPPED;
			serviceAction = ReceiverActions.AudioPlayActions.ACTION_MUSICSERVICE_STOP;
			break;
		}
		sendBroadcast(new Intent(playerAction));
		if (serviceAction != null) {
			sendBroadcast(new Intent(serviceAction));
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the sleep timer so it cannot run against a destroyed service.
		handler.removeCallbacks(shutdownRunnable);
		releasePlayer();
		// 服务结束时才清空播放列表：停止的广播到达时界面仍可取到当前音频
		TingRetriever.onServiceStop();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is driven only through start intents.
		return null;
	}
}
