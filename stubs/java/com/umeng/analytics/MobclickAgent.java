// Stand-in for the Umeng analytics SDK (not served): records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType { E_UM_NORMAL }

    public static class UMAnalyticsConfig {
        /**
         * None of the arguments are kept; the SDK's config holds the app key and channel.
         */
        public UMAnalyticsConfig(Context context, String appkey, String channelId, EScenarioType type, boolean isCrashEnable) {
        }
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setSessionContinueMillis(long interval) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
