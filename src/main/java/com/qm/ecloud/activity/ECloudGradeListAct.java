/*
 * Builds a class-list screen entirely in code: a title bar, a list, a hidden retry panel and a
 * loading bar, all stacked in one RelativeLayout. loadingData fetches the list on the shared
 * thread pool and stores it in grades. The worker then posts a message to UIHandler, which
 * switches the loading bar, list and retry panel on the main thread. Tapping a class returns its
 * id to the calling screen and closes this one. The synchronized loading flag stops a second fetch
 * from starting while one is still running.
 */
package com.qm.ecloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.ecloud.adapter.ECloudGradeAdapter;
import com.qm.ecloud.bean.ECloudGrade;
import com.qm.ecloud.service.ECloudService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/***
 * 教育云-班级
 *
 */
public class ECloudGradeListAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private RelativeLayout mainLayout;
    private LinearLayout failedView;
    private TextView failedText;
    private ListView listView;
    private XbLoadingBar loadingBar;

    private ECloudGradeAdapter adapter;

    /**
     * Written by the pool worker and read on the UI thread, so it is only touched through the
     * synchronized isLoading/setLoading pair.
     */
    private boolean loading = false;

    /**
     * Cleared at the start of every load and filled by the worker; UIHandler reads it on success
     * to feed the adapter.
     */
    private ArrayList<ECloudGrade> grades;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it; this field is
     * initialised with the activity on the main thread, so all UI updates from the worker run
     * there.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();

        adapter = new ECloudGradeAdapter(context, Manager.getUiScaleX(this));

        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(0xfff5f5f5);
        setContentView(mainLayout);

        // 标题
        int width = Manager.getScreenWidth(this);
        TitleBarView titleBar = new TitleBarView(this, null);

        titleBar.title =  "班级列表";

        titleBar.setBackgroundColor(0xffcc0014);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(width, TitleBarView.height));
        mainLayout.addView(titleBar);

        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(0x00ffffff);
        listView.setSelector(R.color.transparent);

        listView.setDividerHeight(0);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The title bar's height is used as the top margin so the list starts below the bar; the
        // retry panel uses the same offset.
        listParams.topMargin = TitleBarView.height;
        listView.setLayoutParams(listParams);

        mainLayout.addView(listView);

        // failed and retry panel
        failedView = new LinearLayout(this);
        failedView.setOrientation(LinearLayout.VERTICAL);
        failedView.setGravity(Gravity.CENTER);
        // A tap anywhere on the retry panel reloads with no delay; loadingData ignores the tap if
        // a load is already running.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingData(0);
            }
        });
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.topMargin = TitleBarView.height;
        failedView.setLayoutParams(params2);
        // Stays hidden until a FAILED message arrives; every START message hides it again.
        failedView.setVisibility(View.GONE);
        mainLayout.addView(failedView);
        // image
        ImageView failedimg = new ImageView(context);
        failedimg.setScaleType(ImageView.ScaleType.FIT_XY);
        failedimg.setImageResource(R.drawable.net_refresh);
        int size = getResources().getDimensionPixelSize(R.dimen.net_getdata_failedimg_size);
        failedimg.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        failedView.addView(failedimg);
        // text
        failedText = new TextView(this);
        // The size is given in raw pixels: 30 times the UI scale, so a scale of 1.5 gives 45 px.
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * Manager.getUiScale(this));
        failedText.setTextColor(0xff999999);
        failedText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        failedText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        failedView.addView(failedText);

        // The bar must exist before the first load, because the START message calls
        // loadingBar.show().
        loadingBar = XbLoadingBar.build(mainLayout, this);

        // The first load waits 150 ms on the worker thread before requesting data.
        loadingData(150);

        super.onCreate(savedInstanceState);
    }

    /**
     * Returns at once if a load is running; otherwise it sets the flag, clears grades and posts
     * START. The worker then sleeps for delay ms, calls the service and maps the analysed status
     * to a message code. The flag is cleared only after the result message has been queued.
     */
    private void loadingData(final int delay) {
        if (!isLoading()) {
            setLoading(true);

            grades = null;
            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_LOADING_START);
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only logged, and the fetch still goes ahead.
                        e.printStackTrace();
                    }

                    String msg = null;
                    // FAILED is the default, so an OK status with a null object, or a status
                    // outside the three checked values, ends as FAILED with msg still null. That
                    // shows the generic connect_fail text.
                    int what = UIHandler.MSG_WHAT_LOADING_FAILED;
                    
                    // 操作数据
                    ResponseMessage rm = ECloudService.getInstance()
                        .getGradeList();
                    int status = HttpClient.analyzeResponseResult(rm);
                    if (status == ResponseMessage.ANALYZE_RESULT_OK) {
                        if (rm.getObj() != null) {
                            grades = (ArrayList<ECloudGrade>)rm.getObj();
                        }
                        if (null != grades) {
                            what = UIHandler.MSG_WHAT_LOADING_SUCCEED;
                        }

                    } else if (status == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                        // Cached data also counts as success, so the list is still shown when only
                        // cached data could be loaded.
                        if (rm.getObj() != null) {
                            grades = (ArrayList<ECloudGrade>)rm.getObj();
                        }
                        if (null != grades) {
                            msg = "网络数据加载失败，请稍后再试！";
                            what = UIHandler.MSG_WHAT_LOADING_SUCCEED;
                        }

                    } else if (status == ResponseMessage.ANALYZE_RESULT_FAILED) {
                        // 操作失败
                        msg = rm.getMessage();
                        what = UIHandler.MSG_WHAT_LOADING_FAILED;
                    }

                    // 更新
                    Message.obtain(uiHandler, what, msg).sendToTarget();
                    setLoading(false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // A new loading bar is built over mainLayout on every resume, replacing the one assigned
        // earlier.
        loadingBar = XbLoadingBar.build(mainLayout, this);
        super.onResume();

        // The final argument is false when the page is resumed and true when it is paused.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
            getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
            getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return "教育云-班级列表";
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Holds the activity weakly; if the activity has been collected, the message is passed to the
     * base Handler and no view is touched.
     */
    private static class UIHandler extends Handler {
        
        // handler
        protected static final int MSG_WHAT_LOADING_START = 0;
        protected static final int MSG_WHAT_LOADING_SUCCEED = 1;
        protected static final int MSG_WHAT_LOADING_FAILED = 2;

        private final WeakReference<ECloudGradeListAct> ref;

        protected UIHandler(ECloudGradeListAct act) {
            ref = new WeakReference<ECloudGradeListAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ECloudGradeListAct act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_LOADING_START:
                    // Shows the spinner and hides both the retry panel and the list while the
                    // request runs.
                    act.loadingBar.show();

                    act.failedView.setVisibility(View.GONE);
                    act.listView.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_LOADING_SUCCEED:
                    // The adapter is reattached on every success, so a retry replaces the earlier
                    // rows with the newly fetched grades.
                    act.adapter.setData(act.grades);
                    act.listView.setAdapter(act.adapter);

                    act.listView.setVisibility(View.VISIBLE);
                    act.loadingBar.hide();
                    break;
                case MSG_WHAT_LOADING_FAILED:
                    act.loadingBar.hide();
                    act.failedView.setVisibility(View.VISIBLE);
                    // A null obj means there is no server message, so the fixed connect_fail
                    // string is shown instead.
                    if (msg.obj == null) {
                        act.failedText.setText(act.getString(R.string.connect_fail));
                    } else {
                        act.failedText.setText(act.getString(R.string.get_obj_fail_please_retry, msg.obj));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        // The item's type is checked before casting. Its id is returned under the detail-activity
        // extra key with result code 1, and finish() hands that result back to the activity that
        // started this one.
        Object object = adapter.getItem(position);
        if (null != object && object instanceof ECloudGrade) {
            ECloudGrade grade = (ECloudGrade)object;
            Intent intent = new Intent();
            intent.putExtra(
                    "com.qm.ecloud.activity.ECloudGradeDetailAct.INTENT_GRADEID", grade.getId());
            setResult(1, intent);
            finish();
        }
    }
}
