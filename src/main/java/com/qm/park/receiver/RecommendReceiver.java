/*
 * Relays recommend and cancel-recommend broadcasts to a Callback, together with the item's "orid"
 * and "resType" extras. register must be paired with unRegister on the same Context, and actions
 * other than these two do nothing.
 */
package com.qm.park.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class RecommendReceiver extends BroadcastReceiver {

    private final Callback callback;

    public RecommendReceiver(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.qm.park.commom.Actions.ACTION_RECOMMEND".equals(intent.getAction())) {
            // Callbacks get null for a missing orid and -1 for a missing resType.
            callback.onRecommend(intent.getStringExtra("orid"), intent.getIntExtra("resType", -1));
        }else if ("com.qm.park.commom.Actions.ACTION_RECOMMEND_CANCEL".equals(intent.getAction())) {
            callback.onCancelRecommend(intent.getStringExtra("orid"), intent.getIntExtra("resType", -1));
        }
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qm.park.commom.Actions.ACTION_RECOMMEND");
        intentFilter.addAction("com.qm.park.commom.Actions.ACTION_RECOMMEND_CANCEL");
        // Only the two recommend actions pass this filter.
        context.registerReceiver(this, intentFilter);
    }

    public void unRegister(Context context) {
        context.unregisterReceiver(this);
    }

    public interface Callback {
        void onRecommend(String orid, int resType);
        void onCancelRecommend(String orid, int resType);
    }
}
