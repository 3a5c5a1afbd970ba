// Stand-in for the QQ SDK (not served): a share is reported as done, on the main thread, without network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity act, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity act, Bundle params, IUiListener listener) {
        answer(listener);
    }

    private void answer(final IUiListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }
}
