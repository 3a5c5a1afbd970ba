/*
 * Shows one resource's page full screen in a WebView and times how long it stays open for
 * study-time logging. startCurActivity packs the resource type, id and name into the intent, and
 * onCreate rebuilds an XBResourceInfo from those extras. onCreate then loads the resource's play
 * URL, or an inline error page, and records the start time. onResume and onPause resume and pause
 * the WebView and report the page to Third_UM.statistics. onDestroy tears the WebView down and
 * then submits the elapsed time, but only when an id was supplied and the account is logged in.
 */
package com.qm.park.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qm.bean.XBResourceInfo;
import com.qm.bean.XbResource;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.helper.MultIntelStudyLogHelper;
import com.alrevel.client.third.Third_UM;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 多元智能之  网页视频
 */
public class VideoPlayWebActivity extends BaseActivity {

    /***********************    Activity Param     **************************/
    private XbResource resource;
    /***********************    Intent Key Param End     **************************/

    private WebView webView;

    /**
     * Extra keys shared by startCurActivity and onCreate; if a key is missing, onCreate falls back
     * to a type of -1 and a null id and name.
     */
    private static final String INTENT_RESTYPE =
            "com.qm.park.activity.VideoPlayWebActivity.INTENT_RESTYPE";
    private static final String INTENT_ID = "com.qm.park.activity.VideoPlayWebActivity.INTENT_ID";
    private static final String INTENT_NAME = "com.qm.park.activity.VideoPlayWebActivity.INTENT_NAME";


    /***********************    多元智能参数 Param      **************************/
    private int multIntelStudyResType = -1;
    private String multIntelStudyResId;
    private long multIntelStudyStartTime;

    /***********************    多元智能参数 Param End     **************************/

    /**
     * 启动当前Activity
     */
    public static void startCurActivity(Context context, int iResType, String orid, String name) {
        Intent intent = new Intent(context, VideoPlayWebActivity.class);
        intent.putExtra(INTENT_RESTYPE, iResType);
        intent.putExtra(INTENT_ID, orid);
        intent.putExtra(INTENT_NAME, name);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The app's base activities are launched through their two-argument startActivity; any
        // other context uses the plain platform call.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent, 6);
        } else if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).startActivity(intent, 6);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // WebView.onResume is reached by reflection, so a missing or failing method is only
        // printed and super.onResume still runs. resumeTimers affects every WebView in the
        // process, not just this one.
        try {
            webView.resumeTimers();
            Method m;
            m = webView.getClass().getMethod("onResume");
            m.invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
                getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        try {
            // Mirrors onResume: timers are paused before the view itself, and the four caught
            // reflection errors are only printed, so the platform callback is still reached.
            webView.pauseTimers();
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
                getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return ("奇米影院-网页播放");
    }


    /**
     * 脚本调用类
     */
    public class WebJsObject {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type extra gives -1, and a missing id or name is stored as null.
        this.resource = new XBResourceInfo(getIntent().getIntExtra(VideoPlayWebActivity.INTENT_RESTYPE, -1));
        this.resource.setOrid(getIntent().getStringExtra(VideoPlayWebActivity.INTENT_ID));
        this.resource.setName(getIntent().getStringExtra(VideoPlayWebActivity.INTENT_NAME));
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.loadData(
                        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>出错了:" + errorCode + "</title></head><body><p>" +
                                "您正在访问错误的内容" +
                                "</p></body><html>",
                        "text/html; charset=UTF-8", null);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(Constant.CACHE_PATH);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        // Loading comes after the client setup above, so load errors already reach the custom
        // error page.
        loadUrl();

        startMultIntelStudyLog(intent.getStringExtra(VideoPlayWebActivity.INTENT_ID));
    }


    /**
     * A null play URL shows the same inline error page as a failed load, but with no code in the
     * title.
     */
    public void loadUrl() {
        String url = this.resource.getPlayUrl();
        if (url == null) {
            webView.loadData(
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>出错了</title></head><body><p>" +
                            "您正在访问错误的内容" +
                            "</p></body><html>",
                    "text/html; charset=UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The view is detached from its parent before destroy. Any exception during teardown
            // is only printed, so the study log below is still submitted.
            webView.stopLoading();
            // 先从父布局移除，再销毁
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 统计多元智能
        submitMultIntelStudyLog();
        super.onDestroy();
    }

    /**************************** 多元智能日志统计 开始 *****************/
    private void startMultIntelStudyLog(String orId) {
        this.multIntelStudyResId = orId;
        this.multIntelStudyResType = this.resource.getResType();
        this.multIntelStudyStartTime = System.currentTimeMillis();
    }

    private void submitMultIntelStudyLog() {
        // A null id means timing never started or was already submitted, so nothing happens. The
        // reset below makes a second call do nothing.
        if (this.multIntelStudyResId != null) {
            // 提交多元智能学习 (登录才提交)
            if (Manager.accountInfo.isLogin()) { // 已登录,增加学习时长
                Log.w("++++", "已登录,增加网页视频多元智能");
                // The duration is milliseconds cast from long to int; a start at 1,000,000 and an
                // end at 1,090,000 submits 90000. A span above 2,147,483,647 ms would wrap to a
                // negative value.
                MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId, (int) (System.currentTimeMillis() - multIntelStudyStartTime), true);
            } else {// 未登录
                Log.w("++++", "未登录,不增加网页视频多元智能");
            }
            this.multIntelStudyResId = null;
            this.multIntelStudyStartTime = 0;
            this.multIntelStudyResType = -1;
        }
    }

	/**************************** 多元智能日志统计 结束 *****************/
}
