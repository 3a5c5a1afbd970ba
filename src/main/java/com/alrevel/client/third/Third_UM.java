/*
 * Sets up the analytics and push SDK once through config and then reports page views and session
 * time as screens appear and disappear. config turns off automatic activity tracking, so counting
 * happens only when screens call statistics, with false when they resume and true when they pause.
 * The page type decides whether a named page start or end is recorded in addition to the session
 * resume or pause.
 */
package com.alrevel.client.third;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class Third_UM{
    /**
     * 60 * 1000 * 10 = 600000 ms, which is ten minutes.
     */
    public static final int SessionContinueMillis = 60 * 1000 * 10;
    public static final String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
    public static final String UMENG_CHANNEL = "UMCHANNEL";
    public static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    public static final boolean USE_UMENG = true;
    public static final MobclickAgent.EScenarioType EScenarioType_2 = MobclickAgent.EScenarioType.E_UM_NORMAL;
    public static final Boolean isDebug = false;
    public static final Boolean isCrashEnable = false;


    public static void config(Context context){
        MobclickAgent.setDebugMode(isDebug);
        // Starts analytics with the app key, the channel, the normal scenario type and crash
        // capture turned off.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, UMENG_APPKEY, UMENG_CHANNEL, EScenarioType_2, isCrashEnable));
        // 禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);
        // session时间10分钟
        MobclickAgent.setSessionContinueMillis(SessionContinueMillis);
        // 友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setAppkeyAndSecret(UMENG_APPKEY, UMENG_MESSAGE_SECRET);
        mPushAgent.setDebugMode(isDebug);
        // Push is switched on before allowPush registers this app start.
        mPushAgent.enable();
        allowPush(context);
        // Reads the device registration id and logs it at warning level.
        String device_token = UmengRegistrar.getRegistrationId(context);
        Log.w("+++device_token+++", device_token);
    }

    public static void allowPush(Context context) {
        // 允许推送
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * A null page type throws NullPointerException at the switch.
     */
    public static void statistics(ENUM_PAGETYPE enumPagetype, Context context, String pageTitle, Boolean isonPause){
        switch (enumPagetype){
            // Simple Activity
            case ENUM_PAGETYPE_SIMPLEACT:
                // Start and end are matched by pageTitle, so the same title must be passed on
                // resume and on pause.
                countPage(pageTitle, isonPause);
                countDuration(context, isonPause);
                break;
            // Activity hosting fragments: only duration is counted
            case ENUM_PAGETYPE_FRAGMENTACT:
                countDuration(context, isonPause);
                break;
            // Simple Fragment
            case ENUM_PAGETYPE_FRAGMENT:
                countPage(pageTitle, isonPause);
                countDuration(context, isonPause);
                break;
            default:
                break;
        }
    }

    /**
     * isonPause true ends the named page, and false starts it.
     */
    private static void countPage(String pageTitle, Boolean isonPause){
        if (isonPause) {
            MobclickAgent.onPageEnd(pageTitle);
        }
        else {
            MobclickAgent.onPageStart(pageTitle);
        }
    }

    /**
     * isonPause true pauses the session for this context, and false resumes it.
     */
    private static void countDuration(Context context, Boolean isonPause){
        if (isonPause) {
            MobclickAgent.onPause(context);
        }
        else{
            MobclickAgent.onResume(context);
        }
    }

    public enum ENUM_PAGETYPE{
        ENUM_PAGETYPE_SIMPLEACT,            // Simple Activity
        ENUM_PAGETYPE_FRAGMENTACT,          // Activity hosting fragments
        ENUM_PAGETYPE_FRAGMENT,             // Simple Fragment
    }
}
