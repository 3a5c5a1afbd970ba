package com.fennovo.qmpark;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 响应微博的请求的Activity,需要在AndroidManifest中配置
 */
public class WBShareActivity extends WBShareCallBackActivity {}
