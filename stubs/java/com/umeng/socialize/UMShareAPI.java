// Stand-in for the Umeng social SDK (not served): sign-in answers at once, without network, with a fixed user of the platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action codes the listener receives for authorising and for the profile. */
    static final int ACTION_AUTHORIZE = 0, ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Every platform client counts as installed. */
    public boolean isInstall(Activity act, SHARE_MEDIA platform) {
        return true;
    }

    public void doOauthVerify(Activity act, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", userId(platform));
        data.put("access_token", "token_" + userId(platform));
        answer(listener, platform, ACTION_AUTHORIZE, data);
    }

    /** The profile keys are the ones each platform gives: Weibo names its fields differently from QQ and WeChat. */
    public void getPlatformInfo(Activity act, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<String, String>();
        String id = userId(platform);
        if (platform == SHARE_MEDIA.SINA) {
            data.put("uid", id);
            data.put("name", "微博用户");
            data.put("gender", "m");
            data.put("location", "广东 深圳");
        } else {
            data.put("openid", id);
            data.put("uid", "union_" + id);
            data.put("screen_name", platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户");
            data.put("gender", "男");
            data.put("province", "广东");
            data.put("city", "深圳");
        }
        data.put("country", "中国");
        answer(listener, platform, ACTION_GET_PROFILE, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String userId(SHARE_MEDIA platform) {
        return "sns_" + platform.name().toLowerCase() + "_user";
    }

    /** Answers on the main thread after the call returns, as the platform screens would. */
    private void answer(final UMAuthListener listener, final SHARE_MEDIA platform, final int action, final Map<String, String> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
