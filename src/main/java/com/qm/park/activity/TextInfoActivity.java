/*
 * Shows a title and a scrollable block of text, both passed in as intent extras. startInfoAct
 * packs the two strings and launches the activity, going through the base activities' two-argument
 * startActivity when the caller is one of them. onCreate reads the strings back and builds a title
 * bar with a white scroll area below it. The title bar's back button finishes the activity.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.park.ui.HomeTitleUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class TextInfoActivity extends BaseActivity {

    /**
     * Extra keys written by startInfoAct and read in onCreate.
     */
    public static final String INTENT_NAME = "com.qm.park.activity.com.qm.park.activity.INTENT_NAME";
    public static final String INTENT_BRIEF = "com.qm.park.activity.com.qm.park.activity.INTENT_BRIEF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String strName = null,strBrief = null;
        Intent intent =  this.getIntent();
        // With no intent or no extras, name and brief stay null and the title and text are left
        // empty.
        if (intent != null) {
            strName = intent.getStringExtra(INTENT_NAME);
            strBrief = intent.getStringExtra(INTENT_BRIEF);
        }
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(0xffffffff);
        final HomeTitleUI titleUI = HomeTitleUI.setup(this, layout, Manager.getUiScale(this), homeTitleUICallback,
                true, false);
        // The id is needed here because the scroll view's BELOW rule refers to it.
        titleUI.setId(R.id.hometitleui);
        titleUI.setTitle(strName);
        ScrollView sv = new ScrollView(this);
        RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlP.addRule(RelativeLayout.BELOW, R.id.hometitleui);
        sv.setLayoutParams(rlP);
        layout.addView(sv);
        float uiScaleY = Manager.getUiScale(this);
        // Side padding is 40 scaled units, top padding is 30 and bottom padding is 60; text size
        // is 40 scaled px. With scale 1.5 the sides are 60, the top 45 and the bottom 90, with 60
        // px text; the int casts drop fractions.
        int pl = (int) (40*uiScaleY);
        int pt = (int) (60*uiScaleY);
        TextView tv = new TextView(this);
        tv.setTextColor(0xff333333);
        tv.setPadding(pl, pt / 2, pl, pt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (40 * uiScaleY));
        tv.setText(strBrief);

        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sv.addView(tv);

        this.setContentView(layout);

        super.onCreate(savedInstanceState);
    }

    /**
     * Back finishes the activity; the search and option buttons do nothing.
     */
    final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

        @Override
        public void onSeachClick() {
        }

        @Override
        public void onBackClick() {
            finish();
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

    @Override
    public String getBasePageName() {//音频专辑简介的页面
        final StringBuilder builder = new StringBuilder();
        builder.append("音频专辑简介");
        return builder.toString();
    }

    public static void startInfoAct(Context context, String name, String brief) {
        Intent intent = new Intent(context, TextInfoActivity.class);
        intent.putExtra(TextInfoActivity.INTENT_NAME, name);
        intent.putExtra(TextInfoActivity.INTENT_BRIEF, brief);
        // A non-Activity context has no task to join, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Base activities get their own two-argument startActivity with 6; any other context uses
        // the plain call.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent, 6);
        } else if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).startActivity(intent, 6);
        } else {
            context.startActivity(intent);
        }
    }

}
