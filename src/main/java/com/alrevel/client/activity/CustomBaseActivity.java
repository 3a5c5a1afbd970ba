/*
 * Base activity that applies a default Configuration on creation and controls window transitions
 * for every start and finish. The plain startActivity, startActivityForResult and finish calls
 * turn the system animation off by passing 0 to overridePendingTransition. Their aniType overloads
 * clear a one-shot flag, call the plain version, then apply the animation pair chosen by
 * setOverridePendingTransition. Subclasses supply getBasePageName, which is logged on creation and
 * also returned as the simple page name.
 */
package com.alrevel.client.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.qm.park.activity.BaseActivity;
import com.fennovo.qmpark.R;

public abstract class CustomBaseActivity extends BaseActivity {
    public static final int ANITYPE_HYPERSPACE_ENTER = 1;
    public static final int ANITYPE_HYPERSPACE_QUIT = 2;
    public static final int ANITYPE_SLIDE_LTOR = 3;
    public static final int ANITYPE_SLIDE_RTOL = 4;
    public static final int ANITYPE_ZOOM_OUT = 5;
    public static final int ANITYPE_ZOOM_IN = 6;
    /**
     * One-shot flags: an aniType overload sets one false so the plain call skips the 0,0 override,
     * and the plain call then sets it back to true, so the next call without aniType again has no
     * animation.
     */
    boolean defaultStartAni = true;
    boolean defaultFinishAni = true;
    boolean hasSetUi = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setToDefaults puts fontScale at 1, so after updateConfiguration, text sized in sp for
        // this activity's Resources ignores the user's system font scale.
        Resources res = getResources();
        Configuration config = new Configuration(); //目的是重置字体大小
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        //对于Base需要处理的共通部分的东西,在Custom里面进行一次转义
        String pageName = getBasePageName();
        if (pageName != null) {
            Log.w("++++++pageName+++++++", pageName);
        } else {
            Log.w("++++++pageName+++++++", "没有设定,为null");
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (defaultStartAni)
            overridePendingTransition(0, 0); // 关闭系统默认动画
        else
            defaultStartAni = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, int aniType) {
        defaultStartAni = false;
        startActivityForResult(intent, requestCode);
        setOverridePendingTransition(aniType);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (defaultStartAni)
            overridePendingTransition(0, 0); // 关闭系统默认动画
        else
            defaultStartAni = true;
    }

    /**
     * Example: startActivity(intent, ANITYPE_SLIDE_LTOR) clears defaultStartAni, the plain call
     * starts the activity and restores the flag without touching the transition, then the value 3
     * maps to the slide_ltr_in and slide_ltr_out pair.
     */
    @Override
    public void startActivity(Intent intent, int aniType) {
        defaultStartAni = false;
        startActivity(intent);
        setOverridePendingTransition(aniType);

    }

    @Override
    public void finish() {
        super.finish();
        if (defaultFinishAni)
            overridePendingTransition(0, 0); // 关闭系统默认动画
        else
            defaultFinishAni = true;
    }

    @Override
    public void finish(int aniType) {
        defaultFinishAni = false;
        finish();
        setOverridePendingTransition(aniType);
    }

    @Override
    public abstract String getBasePageName();

    /**
     * Maps the six ANITYPE constants to enter and exit animation resources; any other value, such
     * as 0, turns the transition off.
     */
    private void setOverridePendingTransition(int anitype) {
        if (anitype == ANITYPE_HYPERSPACE_ENTER) {
            overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
        } else if (anitype == ANITYPE_HYPERSPACE_QUIT) {
            overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out_back);
        } else if (anitype == ANITYPE_SLIDE_LTOR) {
            overridePendingTransition(R.anim.slide_ltr_in, R.anim.slide_ltr_out);
        } else if (anitype == ANITYPE_SLIDE_RTOL) {
            overridePendingTransition(R.anim.slide_rtl_in, R.anim.slide_rtl_out);
        } else if (anitype == ANITYPE_ZOOM_OUT) {
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        } else if (anitype == ANITYPE_ZOOM_IN) {
            overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public String getSimplePageName() {
        return getBasePageName();
    }
}
