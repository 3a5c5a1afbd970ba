/*
 * Shows a white screen with only the home-style title bar and keeps the display on; the title
 * bar's back button closes the screen. startCuActivity opens it from any context, and activity
 * results are forwarded to the share SDK.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qm.common.Manager;
import com.qm.park.ui.HomeTitleUI;
import com.fennovo.qmpark.R;
import com.umeng.socialize.UMShareAPI;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

public class TestAct extends BaseAutoLayoutActivity {
    private HomeTitleUI titleUI;

    private RelativeLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the screen from dimming while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Context ctx = getApplicationContext();
        mainView = new AutoRelativeLayout(ctx);
        mainView.setBackgroundColor(0xffffffff);
        setContentView(mainView);
        // The callback below handles the title bar's buttons, and only back does anything.
        titleUI = HomeTitleUI.setup(this, mainView, Manager.getUiScale(this), homeTitleUICallback, true, false);
        titleUI.setId(R.id.hometitleui);
        titleUI.setTitle("");
        titleUI.setBackgroundResource(R.color.C4);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can complete flows it started from this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

        @Override
        public void onSeachClick() {
        }

        @Override
        public void onBackClick() {
            TestAct.this.finish();
        }

        @Override
        public void onOptionClick() {
        }
    };

    /**
     * activity 生命周期的处理
     */
    @Override
    protected void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), true);
    }

    /**
     * Returns a fixed label naming a user-login page.
     */
    @Override
    public String getBasePageName() {
        final StringBuilder builder = new StringBuilder();
        builder.append("用户登录");
        return builder.toString();
    }

    public void onClick(View v) {
        // Hides the soft keyboard on any click.
        Manager.hideImm(this);
        v.getId();
    }

    private void dismissProgressDialog() {
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    public static void startCuActivity(Context context) {
        Intent intent = new Intent(context, TestAct.class);
        // A non-Activity context has no task to join, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void onTitleBarClicked(int id) {
        // An id of 1 does nothing; any other id reattaches mainView as the content view.
        switch (id) {
            case 1:
                break;
            default:
                setContentView(mainView);
                break;
        }
    }
}
