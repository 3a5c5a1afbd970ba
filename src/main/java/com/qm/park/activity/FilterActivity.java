/*
 * Shows the contents of a FilterBean as a list under a title bar. startCurActivity stores the bean
 * in a static field and then starts this activity. onCreate hands that same static bean to a
 * FilterItemAdapter, so the bean must be set through startCurActivity before the activity is
 * created.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.park.adapter.FilterItemAdapter;
import com.qm.park.bean.FilterBean;
import com.qm.park.ui.HomeTitleUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class FilterActivity extends BaseActivity {
    private RelativeLayout mainLayout;
    private HomeTitleUI titleUI;
    private ListView listView;
    private FilterItemAdapter adapter;
    /**
     * Only the back button does anything; the search and option callbacks are empty.
     */
    final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback(){
        @Override
        public void onBackClick() {
            finish();
        }

        @Override
        public void onSeachClick() {
        }

        @Override
        public void onOptionClick() {

        }
    };
    /**
     * A static handoff between startCurActivity and onCreate; each call replaces the previous
     * bean.
     */
    private static FilterBean filter;

    @Override
    public String getBasePageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context c = getApplicationContext();
        // The layout is built in code: a white RelativeLayout with the title bar and, below it, a
        // list placed by the title's id.
        mainLayout = new RelativeLayout(c);
        mainLayout.setBackgroundColor(Color.WHITE);
        setContentView(mainLayout);
        titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true, false);
        titleUI.setId(R.id.hometitleui);
        titleUI.setTitle("筛选");

        listView = new ListView(c);
        // Transparent cache hint and selector plus zero divider height leave the item views to
        // draw all visuals.
        listView.setCacheColorHint(0x00ffffff);
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                .LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, titleUI.getId());
        listView.setLayoutParams(params);
        mainLayout.addView(listView);

        adapter = new FilterItemAdapter(this);
        adapter.setData(filter);
        listView.setAdapter(adapter);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    public static void startCurActivity(Context c, FilterBean bean) {
        // A null bean shows a toast and starts nothing, leaving the previous static bean in place.
        if (bean == null) {
            Toast.makeText(c, "筛选数据不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(c, FilterActivity.class);
        filter = bean;
        // Adds the new-task flag when the context is not an Activity.
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Activities of the two app base types are started through their two-argument
        // startActivity with a value of 1; any other context uses the plain call.
        if(c instanceof BaseActivity){
            ((BaseActivity)c).startActivity(intent, 1);
        }else if(c instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)c).startActivity(intent, 1);
        }else{
            c.startActivity(intent);
        }
    }
}
