// Stand-in for the AutoLayout library (not served): screen size and design size (manifest meta-data design_width/design_height, else 720x1280).
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();
    private static final String KEY_DESIGN_WIDTH = "design_width";
    private static final String KEY_DESIGN_HEIGHT = "design_height";

    private int screenWidth, screenHeight;
    /**
     * These defaults apply when the manifest gives no design size; the library instead throws when
     * those entries are missing.
     */
    private int designWidth = 720, designHeight = 1280;

    private AutoLayoutConifg() {
        setScreen(Resources.getSystem().getDisplayMetrics());
    }

    private void setScreen(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    /** The real library then counts the whole device screen; here the display metrics are always used. */
    public AutoLayoutConifg useDeviceSize() {
        return this;
    }

    public void init(Context context) {
        setScreen(context.getResources().getDisplayMetrics());
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                designWidth = meta.getInt(KEY_DESIGN_WIDTH, designWidth);
                designHeight = meta.getInt(KEY_DESIGN_HEIGHT, designHeight);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the default design size
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }
}
