/*
 * Carries the selection-change broadcast that TingRetriever sends when its current index changes,
 * and turns it into a CallBack call. A listener registers on a Context, reacts in
 * onSelectedChange, and unregisters on the same Context.
 */
package com.qm.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 说明:漫游器更新广播
 */

public class TingRetrieverReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The new index is in the intent's "selected" extra, but it is not passed on; a callback
		// that needs it has to ask TingRetriever.
		if (ACTION_SELECTED_CHANGE.equals(intent.getAction())) {
			callBack.onSelectedChange();
		}
	}

	/**
	 * Set only in the constructor and used in onReceive without a null check.
	 */
	private CallBack callBack = null;
	
	/***************************************************************
	 * CallBack 相关
	 **************************************************************/
	public interface CallBack{
		//选择项改变
		public void onSelectedChange();
	}
	public TingRetrieverReceiver(CallBack call) {
		this.callBack = call;
	}
	
	public CallBack getCallBack() {
		return callBack;
	}
	
	/**选中项改变广播*/
	public static final String ACTION_SELECTED_CHANGE = "com.xingpark.ting.play.cditem.action.change";

	/**
	 * 注册广播
	 * 
	 * @param context
	 */
	public void register(Context context) {
		// Only ACTION_SELECTED_CHANGE is registered, matching the single check in onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SELECTED_CHANGE);
		context.registerReceiver(this, filter);
	}
	/**
	 * 注销广播
	 * 
	 * @param context
	 */
	public void unRegister(Context context){
		// Must be called on the same context that was used in register.
		context.unregisterReceiver(this);
	}
	
}
