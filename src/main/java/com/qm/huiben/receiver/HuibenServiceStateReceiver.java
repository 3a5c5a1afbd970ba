/*
 * Turns STATE_CHANGE broadcasts into HuibenPlayService.State values and passes them to the
 * callback given at construction. register and unRegister must be paired on the same context.
 */
package com.qm.huiben.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qm.huiben.playitem.HuibenPlayService;

/**
 * 绘本音频服务状态广播，extra "state"为HuibenPlayService.State的名称
 */
public class HuibenServiceStateReceiver extends BroadcastReceiver {

	public static final String ACTION_STATE_CHANGE = "com.xingpark.huiben.play.musicservice.action.STATE_CHANGE";

	private CallBack callBack = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_STATE_CHANGE.equals(intent.getAction())) {
			String state = intent.getStringExtra("state");
			if (state != null) {
				// The extra must be the exact name of a State constant, because valueOf accepts
				// nothing else. A broadcast without the extra is ignored.
				callBack.onStateChange(HuibenPlayService.State.valueOf(state));
			}
		}
	}

	public interface CallBack {
		public void onStateChange(HuibenPlayService.State mState);
	}

	public HuibenServiceStateReceiver(CallBack callBack) {
		this.callBack = callBack;
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_STATE_CHANGE);
		context.registerReceiver(this, filter);
	}

	public void unRegister(Context context) {
		context.unregisterReceiver(this);
	}

}
