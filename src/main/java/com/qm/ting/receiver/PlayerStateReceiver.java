/*
 * Relays six player-state broadcasts (paused, playing, preparing, retrieving, stopped and
 * completion) to the CallBack given to the constructor. A listener calls register on a Context,
 * receives one callback method per action while registered, and calls unRegister on the same
 * Context to stop.
 */
package com.qm.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PlayerStateReceiver extends BroadcastReceiver {

	private CallBack callBack = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each action maps to exactly one callback method; unknown actions do nothing, and the
		// callback is not null-checked.
		if ("com.xingpark.ting.play.musicplayer.action.PAUSED".equals(intent.getAction())) {
			callBack.onPause();
		} else if ("com.xingpark.ting.play.musicplayer.action.PLAYING".equals(intent.getAction())) {
			callBack.onPlaying();
		} else if ("com.xingpark.ting.play.musicplayer.action.PREPARING".equals(intent.getAction())) {
			callBack.onPreparing();
		} else if ("com.xingpark.ting.play.musicplayer.action.RETRIEVING".equals(intent.getAction())) {
			callBack.onRetrieving();
		} else if ("com.xingpark.ting.play.musicplayer.action.STOPPED".equals(intent.getAction())) {
			callBack.onStopped();
		} else if ("com.xingpark.ting.play.musicplayer.action.COMPLETION".equals(intent.getAction())) {
			callBack.onCompletion();
		}
	}

	public interface CallBack {

		public void onStopped();

		public void onRetrieving();

		public void onPreparing();

		public void onPlaying();

		public void onPause();
		
		public void onCompletion();

	}

	public PlayerStateReceiver(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * The filter has to list the same six actions that onReceive compares; an action missing here
	 * never reaches onReceive.
	 */
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xingpark.ting.play.musicplayer.action.PAUSED");
		filter.addAction("com.xingpark.ting.play.musicplayer.action.PLAYING");
		filter.addAction("com.xingpark.ting.play.musicplayer.action.PREPARING");
		filter.addAction("com.xingpark.ting.play.musicplayer.action.RETRIEVING");
		filter.addAction("com.xingpark.ting.play.musicplayer.action.STOPPED");
		filter.addAction("com.xingpark.ting.play.musicplayer.action.COMPLETION");
		context.registerReceiver(this, filter);
	}

	/**
	 * Must be called on the same context that was used in register.
	 */
	public void unRegister(Context context) {
		context.unregisterReceiver(this);
	}

}
