/*
 * Listens for the resource outlink broadcast action and forwards its "type" and "id" extras to the
 * CallBack given at construction. register must be called with a Context before any broadcast is
 * delivered, and unRegister with that same Context ends delivery.
 */
package com.qm.group.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * desp:星爆资源外链跳转监听器
 * 
 * 
 */
public class XbResOutlinkReceiver extends BroadcastReceiver {

	private CallBack callBack = null;

	public interface CallBack {
		/**
		 * 链接点击
		 * 
		 * @param type
		 * @param id
		 */
		public void onLinkClick(int type, String id);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.xingpark.group.common.ACTION_XBRES_OUTLINK".equals(action)) {
			Bundle bundle = intent.getExtras();
			// Both extras must be present; a broadcast missing either one is ignored.
			if (bundle.containsKey("type") && bundle.containsKey("id")) {
				int type = bundle.getInt("type");
				String id = bundle.getString("id");
				callBack.onLinkClick(type, id);
			}
		}
	}

	public XbResOutlinkReceiver(CallBack callBack) {
		this.callBack = callBack;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * Registers for the outlink action only, so onReceive sees no other broadcasts.
	 */
	public void register(Context context) {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.xingpark.group.common.ACTION_XBRES_OUTLINK");
		context.registerReceiver(this, intentfilter);
	}

	/**
	 * Android throws IllegalArgumentException when this receiver is not currently registered with
	 * the given context.
	 */
	public void unRegister(Context context) {
		context.unregisterReceiver(this);
	}
}
