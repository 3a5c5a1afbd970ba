// Stand-in for the Umeng push SDK (not served): registers nowhere and receives no messages.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void setAppkeyAndSecret(String appkey, String secret) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
