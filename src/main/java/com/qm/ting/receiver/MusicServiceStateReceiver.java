/*
 * Turns three music-service broadcasts (pause, start, stop) into calls on the CallBack given to
 * the constructor. The owner calls register on a Context to start receiving them and unRegister on
 * the same Context to stop.
 */
package com.qm.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MusicServiceStateReceiver extends BroadcastReceiver {

	private CallBack callBack = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions other than these three are ignored; the callback is called without a null check,
		// so it has to be set.
		if ("com.xingpark.ting.play.musicservice.action.PAUSE".equals(intent.getAction())) {
			callBack.onPause();

		} else if ("com.xingpark.ting.play.musicservice.action.START".equals(intent.getAction())) {
			callBack.onStart();

		} else if ("com.xingpark.ting.play.musicservice.action.STOP".equals(intent.getAction())) {
			callBack.onStop();
		}
	}

	public interface CallBack {
		public void onStart();

		public void onStop();

		public void onPause();
	}

	public MusicServiceStateReceiver(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Listens for exactly the three actions handled in onReceive; each register needs a matching
	 * unRegister before the context goes away.
	 */
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xingpark.ting.play.musicservice.action.STOP");
		filter.addAction("com.xingpark.ting.play.musicservice.action.START");
		filter.addAction("com.xingpark.ting.play.musicservice.action.PAUSE");
		context.registerReceiver(this, filter);
	}

	public void unRegister(Context context) {
		context.unregisterReceiver(this);
	}

}
