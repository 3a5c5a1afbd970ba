/*
 * Runs as a transparent share-target picker: a caller hands it content and an optional listener
 * through the static share method, it shows the share panel, and the chosen platform's callback
 * reports success, cancel or error back. The content and listener live in static fields, set by
 * share() before the activity starts and cleared in onDestroy. Each outcome, from the QQ listener
 * or from a Weibo response, goes to the listener or else to a toast. It is then reported with
 * NewParkService.fx on the shared thread pool, and the activity finishes.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.ShareData;
import com.qm.park.service.NewParkService;
import com.qm.ui.XbShareView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class SNSShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
    // 微信缩略图的大小不能大于32K
    public static final int WX_THUMBDATA_SIZE = 32 * 1024;
    // 微信的描述内容长度大小不能大于512
    public static final int WX_DESCRIPTION_LENGHT = 512;
    // 微信的标题长度大小不能大于256
    public static final int WX_TITLE_LENGHT = 256;
    /**
     * Platform codes stored in shareType; the same value is handed to every ShareListener callback
     * and to NewParkService.fx.
     */
    public static final int SHARETYPE_WEIXIN = 1;
    public static final int SHARETYPE_PENGYOUQUAN = 2;
    public static final int SHARETYPE_QZONE = 3;
    public static final int SHARETYPE_SINA = 4;
    public static final int SHARETYPE_QQ = 5;

    /**
     * Set by onClick before any platform call, and read later by the callbacks and background
     * tasks to tag the outcome.
     */
    public int shareType;
    private RelativeLayout mainLayout;
    private XbShareView shareView;
    private Tencent mTencent;
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Static so share() can pass data to the instance Android creates; it is null until share()
     * runs and again after onDestroy.
     */
    private static ShareData shareData;
    private static ShareListener shareListener;

    /**
     * Shared by the Qzone and QQ branches; each callback copies shareData into a local final
     * before queuing work, so the background report keeps its reference even if onDestroy nulls
     * the static field first.
     */
    private final IUiListener qqListener = new IUiListener() {

        @Override
        public void onCancel() {
            if (shareListener != null) {
                shareListener.onCancel(shareType);
            } else {
                Toast.makeText(SNSShareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
            }

            if (shareData != null) {
                final ShareData data = shareData;
                ManagerInterface.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The false flag marks a cancelled share; only onComplete below and Weibo
                        // code 0 pass true.
                        NewParkService.fx(data.getId(), shareType, data.getResType(), false);
                    }
                });
            }
            actFinish();
        }

        @Override
        public void onComplete(Object response) {
            if (shareListener != null) {
                shareListener.onSucceed(shareType);
            } else {
                Toast.makeText(SNSShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            if (shareData != null) {
                final ShareData data = shareData;
                ManagerInterface.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NewParkService.fx(data.getId(), shareType, data.getResType(), true);
                    }
                });
            }
            actFinish();
        }

        @Override
        public void onError(UiError e) {
            if (shareListener != null) {
                shareListener.onError(shareType, e.errorCode, e.errorMessage);
            } else {
                Toast.makeText(SNSShareActivity.this, "分享出错：" + e.errorMessage + "(" + e.errorCode + ")", Toast.LENGTH_LONG).show();
            }

            if (shareData != null) {
                final ShareData data = shareData;
                ManagerInterface.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        NewParkService.fx(data.getId(), shareType, data.getResType(), false);
                    }
                });
            }
            actFinish();
        }
    };

    /**
     * Sets up the three SDKs before building the view; the WeChat handle lives in the shared
     * Manager.wxApi field, so other code sees null when registration fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Weibo registration is attempted only when the client is installed; mWeiboShareAPI itself
        // is always created, so the later calls on it never find it null.
        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerApp();

        }
        // 腾讯
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // 微信
        Manager.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        if (!Manager.wxApi.registerApp("YOUR_WX_APP_ID")) {
            Manager.wxApi = null;
        }

        // The share panel sits inside a bare layout whose click handler is this activity; the
        // layout gets no id here, so a tap on it falls to the default branch of onClick and closes
        // the picker.
        mainLayout = new RelativeLayout(this);
        shareView = new XbShareView(this);
        mainLayout.addView(shareView);
        mainLayout.setOnClickListener(this);
        setContentView(mainLayout);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its result as a new intent to this activity; handleWeiboResponse
        // dispatches it to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onClick(View v) {
        // Ids matching the button constants pick a platform; any other id closes the activity.
        // Branches that hide shareView rely on onResume to finish once the user comes back from
        // the other app.
        switch (v.getId()) {
            // The WeChat and Moments branches only record the type and hide the panel here.
            case R.id.BTN_ID_WEIXIN:
                shareType = SHARETYPE_WEIXIN;
                shareView.setVisibility(View.GONE);
                break;
            case R.id.BTN_ID_PENGYOUQUAN:
                shareType = SHARETYPE_PENGYOUQUAN;
                shareView.setVisibility(View.GONE);
                break;
            // Qzone takes a list of image URLs, while the QQ branch below sends the single
            // thumbnail URL.
            case R.id.BTN_ID_QZONE:
                shareType = SHARETYPE_QZONE;
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", shareData.getTitle());
                params.putString("summary", shareData.getDescription());
                params.putString("targetUrl", shareData.getWebpageUrl());
                params.putStringArrayList("imageUrl", shareData.getImgUrlList());
                // The Qzone call is queued on the thread pool with HomeActivity's instance as
                // host; this branch leaves shareView visible, so closing depends on qqListener
                // finishing the activity.
                ManagerInterface.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        mTencent.shareToQzone(HomeActivity.getInstance(), params, qqListener);

                    }
                });

                break;
            case R.id.BTN_ID_SINA:
                shareType = SHARETYPE_SINA;
                // Without a usable Weibo client this takes the client-error path, which reports
                // through onClientError or a toast and finishes.
                if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                    // 1. 初始化微博的分享消息
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.textObject = getSinaTextObj();
                    ImageObject imgObj = getSinaImageObj();
                    if (imgObj != null) {
                        weiboMessage.imageObject = imgObj;
                    }
                    // 2. 初始化从第三方到微博的消息请求
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // The current time in milliseconds serves as the transaction id of the
                    // request.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                } else {
                    onWBShareError(true);
                }
                shareView.setVisibility(View.GONE);
                break;
            case R.id.BTN_ID_QQ:
                shareType = SHARETYPE_QQ;
                final Bundle qqParams = new Bundle();
                qqParams.putInt("req_type", 1);
                qqParams.putString("title", shareData.getTitle());
                qqParams.putString("summary", shareData.getDescription());
                qqParams.putString("targetUrl", shareData.getWebpageUrl());
                qqParams.putString("imageUrl", shareData.getThumbImgUrl());
                qqParams.putString("appName", getResources().getString(R.string.app_name));
                // mTencent is created in onCreate, so it is recreated here only if that reference
                // has since been cleared.
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                mTencent.shareToQQ(HomeActivity.getInstance(), qqParams, qqListener);
                shareView.setVisibility(View.GONE);
                break;
            default:
                actFinish();
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Weibo codes map as 0 success, 1 cancel, 2 failure; any other code skips both the
        // callback and the report, but the activity still finishes below.
        switch (baseResp.errCode) {
            case 0: // 成功
                if (shareListener != null) {
                    shareListener.onSucceed(shareType);
                } else {
                    Toast.makeText(SNSShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                }

                if (shareData != null) {
                    final ShareData data = shareData;
                    ManagerInterface.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            NewParkService.fx(data.getId(), shareType, data.getResType(), true);
                        }
                    });
                }
                break;
            case 1: // 取消
                if (shareListener != null) {
                    shareListener.onCancel(shareType);
                } else {
                    Toast.makeText(SNSShareActivity.this, "取消分享", Toast.LENGTH_LONG).show();
                }

                if (shareData != null) {
                    final ShareData data = shareData;
                    ManagerInterface.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            NewParkService.fx(data.getId(), shareType, data.getResType(), false);
                        }
                    });
                }
                break;
            case 2: // 失败
                if (shareListener != null) {
                    shareListener.onError(shareType, baseResp.errCode, baseResp.errMsg);
                } else {
                    Toast.makeText(SNSShareActivity.this,
                            "分享失败:" + baseResp.errMsg + "(" + baseResp.errCode + ")", Toast.LENGTH_LONG).show();
                }

                if (shareData != null) {
                    final ShareData data = shareData;
                    ManagerInterface.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            NewParkService.fx(data.getId(), shareType, data.getResType(), false);
                        }
                    });
                }
                break;
        }
        actFinish();
    }

    /**
     * <p>
     * 功能描述:微信分享错误
     * </P>
     *
     * @param err void
     */
    public void onWXShareFailed(boolean err) {
        // Both arguments lead to actFinish; err true means the client is missing or too old, false
        // means a generic failure reported with code -1000.
        if (shareListener != null) {
            if (err) {
                shareListener.onClientError(shareType);
            } else {
                shareListener.onError(shareType, -1000, "分享失败，请稍后再试！");
            }
            actFinish();
        } else {
            if (err) {
                Toast.makeText(SNSShareActivity.this, "您没有安装微信或者微信版本太低，安装微信后再分享吧！",
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SNSShareActivity.this, "分享失败，请稍后再试！", Toast.LENGTH_LONG)
                        .show();
            }
            actFinish();
        }
    }

    /**
     * <p>
     * 功能描述:微博分享错误
     * </P>
     *
     * @param err void
     */
    private void onWBShareError(boolean err) {
        // Same shape as onWXShareFailed, with Weibo-specific toast text when no listener is set.
        if (shareListener != null) {
            if (err) {
                shareListener.onClientError(shareType);
            } else {
                shareListener.onError(shareType, -1000, "分享失败，请稍后再试！");
            }
            actFinish();
        } else {
            if (err) {
                Toast.makeText(SNSShareActivity.this, "微博客户异常，请更新到最新版本！",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SNSShareActivity.this, "分享失败，请稍后再试！", Toast.LENGTH_LONG)
                        .show();
            }
            actFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics drops the content and listener once the picker is gone, so the next
        // use needs a fresh share() call.
        shareData = null;
        shareListener = null;
        super.onDestroy();
    }

    private void actFinish() {
        finish();
    }

    /**
     * <p>
     * 功能描述:获取新浪分享文本
     * </P>
     *
     * @return TextObject
     */
    private TextObject getSinaTextObj() {
        TextObject textObject = new TextObject();
        String content = shareData.getDescription();
        String contentUrl = shareData.getWebpageUrl();
        // Description and URL are joined into one post of at most about 140 units, with the URL
        // counted at half its length. Example: a 200-char description and a 40-char URL give 20 +
        // 1 + 200 = 221 > 140, so the first 135 - 20 = 115 chars are kept, then "..." and the URL.
        // Whenever this branch runs the description is longer than the cut, so substring stays in
        // range; Math.max keeps the cut at zero for very long URLs.
        int len = content.length();
        String text = "";
        if ((contentUrl.length() / 2 + 1 + len) > 140) {
            text = content.substring(0, Math.max(0, 135 - contentUrl.length() / 2)) + "..." + contentUrl;
        } else {
            text = content + contentUrl;
        }
        textObject.text = text;
        return textObject;
    }

    /**
     * <p>
     * 功能描述:获取新浪分享图片
     * </P>
     *
     * @return ImageObject
     */
    private ImageObject getSinaImageObj() {
        ImageObject imageObject = new ImageObject();
        // Falls back to the bundled logo when the content has no thumbnail; a failed decode or a
        // zero-sized bitmap yields null, and the caller then omits the image. The same bitmap
        // serves as both image and thumbnail.
        Bitmap bmp = shareData.getThumbBitmap();
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo_whitebg);
        }
        if (bmp == null || bmp.getHeight() <= 0 || bmp.getWidth() <= 0) {
            imageObject = null;
        } else {
            imageObject.setImageObject(bmp);
            imageObject.setThumbImage(bmp);
        }
        return imageObject;
    }

    /**
     * Returns false and starts nothing when act or shareData is null. Otherwise it stores both
     * statics and launches the picker; a null listener makes every outcome fall back to toasts.
     */
    public static boolean share(Activity act, ShareData shareData, ShareListener shareListener) {
        boolean b = false;
        if (act != null && shareData != null) {
            b = true;
            SNSShareActivity.shareData = shareData;
            if (shareListener != null) {
                SNSShareActivity.shareListener = shareListener;
            } else {
                SNSShareActivity.shareListener = null;
            }
            act.startActivity(new Intent(act, SNSShareActivity.class));
        }
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
        // After a platform button hides the panel, returning to this activity closes it rather
        // than showing an empty screen.
        if (shareView.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page statistics call passes false on resume and true on pause, so every visible
        // period is bracketed.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        // Fixed label for the picker screen, used by BaseActivity's page naming.
        return new StringBuilder("分享方式选择").toString();
    }

    /**
     * Optional outcome callback supplied to share(); when present it replaces every toast, and
     * each method receives the SHARETYPE code chosen in onClick.
     */
    public interface ShareListener {
        /**
         * <p>
         * 功能描述: 分享成功回调
         * </P>
         *
         * @param shareType 分享方式
         */
        public void onSucceed(int shareType);

        /**
         * <p>
         * 功能描述: 分享取消回调
         * </P>
         *
         * @param shareType 分享方式
         */
        public void onCancel(int shareType);

        /**
         * <p>
         * 功能描述: 分享错误回调
         * </P>
         *
         * @param shareType 分享方式
         * @param err       错误码
         * @param errDes    错误描述
         */
        public void onError(int shareType, int err, String errDes);

        /**
         * <p>
         * 功能描述: 未安装客户端，或太旧
         * </P>
         *
         * @param shareType 分享方式
         */
        public void onClientError(int shareType);
    }

}
