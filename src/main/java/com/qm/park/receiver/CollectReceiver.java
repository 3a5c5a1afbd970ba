/*
 * Relays collect and cancel-collect broadcasts to a Callback, passing the "orid" string extra and
 * the "resType" int extra. The caller registers with a Context and later unregisters with the same
 * Context. Other actions are ignored.
 */
package com.qm.park.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CollectReceiver extends BroadcastReceiver {

    private final Callback callback;

    public CollectReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.qm.park.commom.Actions.ACTION_COLLECT".equals(intent.getAction())) {
            // A missing orid comes through as null, and a missing resType as -1.
            callback.onCollect(intent.getStringExtra("orid"), intent.getIntExtra("resType", -1));
        }else if ("com.qm.park.commom.Actions.ACTION_COLLECT_CANCEL".equals(intent.getAction())) {
            callback.onCancelCollect(intent.getStringExtra("orid"), intent.getIntExtra("resType", -1));
        }
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qm.park.commom.Actions.ACTION_COLLECT");
        intentFilter.addAction("com.qm.park.commom.Actions.ACTION_COLLECT_CANCEL");
        // The filter admits only the two collect actions that onReceive checks.
        context.registerReceiver(this, intentFilter);
    }

    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }

    public interface Callback {
        void onCollect(String orid, int resType);
        void onCancelCollect(String orid, int resType);
    }
}
