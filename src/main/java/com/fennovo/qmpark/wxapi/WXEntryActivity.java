/*
 * Activity whose whole behaviour is inherited unchanged from WXCallbackActivity; it declares no
 * members of its own.
 */
package com.fennovo.qmpark.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
