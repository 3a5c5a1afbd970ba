/*
 * Activity that loads the home layout, sets up the segment and separation UI helpers with the
 * application context, and fills a list of six placeholder entries. onResume and onPause send the
 * same page statistics call with the page name, differing only in the final flag.
 */
package com.qm.gusturelock;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.qm.park.activity.BaseAutoLayoutActivity;
import com.qm.park.ui.MainSegmentUI;
import com.qm.park.ui.SeparationUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

public class TestActivity extends BaseAutoLayoutActivity implements
        View.OnClickListener {
    private ArrayList<String> mDatas;
    private AutoRelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mainLayout = (AutoRelativeLayout)findViewById(R.id.homemainlayout);

        // Each add inserts at index 0, so the list ends in reverse order of the calls: 奇米视频, 奇米听听,
        // 奇米书.
        ArrayList<String> list = new ArrayList<String>();
        list.add(0, "奇米书");
        list.add(0, "奇米听听");
        list.add(0, "奇米视频");

        MainSegmentUI.setup(this.getApplicationContext(), null, list);
        new AutoRelativeLayout.LayoutParams(218, 235);
        initData();
        
        SeparationUI.setup(this.getApplicationContext());
    }

    protected void initData() {
        mDatas = new ArrayList<String>();
        // Six identical "0" entries; mDatas is replaced with a new list on each call.
        for (int i = 0; i < 6; i++) {
            mDatas.add("0");
        }
    }

    @Override
    public String getBasePageName() {
        return "测试";
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Returning true lets the inflated main menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
                this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
                this, getSimplePageName(), true);
    }

    public static final String LOCK = "lock";

    public static final String LOCK_KEY = "lock_key";

}
