// Stand-in for the Weibo SDK (not served): no Weibo client is installed; answers that come back in an intent are still delivered.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    static final String EXTRA_ERRCODE = "_weibo_resp_errcode", EXTRA_ERRSTR = "_weibo_resp_errstr";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                // Always false in this stub, whatever is installed, whereas the Weibo SDK asks the
                // device for the Weibo client.
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
                resp.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
                handler.onResponse(resp);
                return true;
            }
        };
    }
}
