/*
 * Receives the two favourite-update broadcasts, one for albums and one for audio items, and passes
 * each to its own CallBack method. Senders use the public ACTION constants, and listeners register
 * and unregister through the same Context.
 */
package com.qm.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 说明:听听操作广播
 */

public class TingOptionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Compares the action against the two constants; any other action is ignored, and the
		// callback is used without a null check.
		if (ACTION_COLLECT_ALBUM_UPDATE.equals(intent.getAction())) {
			callBack.onAlbumCollectidsUpdate();
		}
		else if (ACTION_COLLECT_AUDIO_UPDATE.equals(intent.getAction())) {
			callBack.onAudioCollectidsUpdate();
		}
	}

	/**
	 * Set only through the constructor; getCallBack lets the owner read it back.
	 */
	private CallBack callBack = null;
	
	/***************************************************************
	 * CallBack 相关
	 **************************************************************/
	public interface CallBack{
		/*****************收藏更新广播*******************/
		/**
		 * 收藏的专辑更新
		 */
		public void onAlbumCollectidsUpdate();
		/**
		 * 收藏的音频更新
		 */
		public void onAudioCollectidsUpdate();
	}
	public TingOptionReceiver(CallBack call) {
		this.callBack = call;
	}
	
	public CallBack getCallBack() {
		return callBack;
	}
	
	/**收藏专辑更新广播*/
	public static final String ACTION_COLLECT_ALBUM_UPDATE = "com.xingpark.ting.maindate.action.ALBUMCOLLECTIDS_UPDATE";
	/**收藏音频更新广播*/
	public static final String ACTION_COLLECT_AUDIO_UPDATE = "com.xingpark.ting.maindate.action.AUDIOCOLLECTIDS_UPDATE";

	/**
	 * 注册广播
	 * 
	 * @param context
	 */
	public void register(Context context) {
		// The filter covers exactly the two actions checked in onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_COLLECT_ALBUM_UPDATE);
		filter.addAction(ACTION_COLLECT_AUDIO_UPDATE);
		context.registerReceiver(this, filter);
	}
	/**
	 * 注销广播
	 * 
	 * @param context
	 */
	public void unRegister(Context context){
		// Must pair with register on the same context.
		context.unregisterReceiver(this);
	}
	
}
