/*
 * Shows a grade's detail screen, built in code: a title bar, a pull-to-refresh list filled by
 * ECloudGradeDetailAdapter, and a tap-to-retry failure view in the same area. loadingData fetches
 * the grade detail on a pool thread and stores it in the static detail field. It then rewrites the
 * database book table with the current, next and previous content books and posts a result code to
 * UIHandler, which swaps the visible views on the main thread. The adapter calls back through
 * IECloudGradeDetailViewCallBack to open books, entries, courses and groups, and to start or pause
 * book downloads. Screens opened for a result set loadingInResume so that the next onResume
 * reloads.
 */
package com.qm.ecloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.baike.activity.BaikeDetailActivity;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.ecloud.adapter.ECloudGradeDetailAdapter;
import com.qm.ecloud.bean.ECloudBook;
import com.qm.ecloud.bean.ECloudContent;
import com.qm.ecloud.bean.ECloudGradeDetail;
import com.qm.ecloud.helper.ECloudBookPurchase;
import com.qm.ecloud.helper.ECloudBookPurchaseHandler;
import com.qm.ecloud.service.ECloudService;
import com.qm.ecloud.view.ECloudCourseBookItemView;
import com.qm.ecloud.view.IECloudGradeDetailViewCallBack;
import com.qm.group.activity.GroupDetailActivity;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.group.bean.TopicCondition;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.service.download.DownloadClient;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.service.download.TaskItem;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/**
 * Acts as the adapter's view callback and as the DownloadRequestInterface used by the purchase
 * flow; the adapter itself is the download listener, registered in onResume and removed in
 * onDestroy.
 */
public class ECloudGradeDetailAct extends BaseActivity implements IECloudGradeDetailViewCallBack,DownloadRequestInterface{
    /**
     * Extra key looked for in the grade list screen's result (request 3097); its value replaces
     * gradeId.
     */
    public static final String INTENT_GRADEID = "com.qm.ecloud.activity.ECloudGradeDetailAct.INTENT_GRADEID";
    // 网络数据获取失败的view
    private LinearLayout				failedView;
    private TextView					failedText;

    private RelativeLayout				mainLayout;
    private TitleBarView				titleBar;
    private PullToRefreshListView		pullToRefreshListView;

    /**
     * Static, so it is shared by every instance: setEcloudGradeDetail can seed it so onCreate
     * skips the fetch, loadingData and onDestroy clear it, the worker thread writes it and
     * UIHandler reads it on the main thread.
     */
    private static ECloudGradeDetail detail;
    /**
     * Stays null until a grade is picked in the list screen; it is passed unchanged to
     * getGradeDetail.
     */
    private String						gradeId = null;
    public ECloudGradeDetailAdapter		adapter = null;

    private XbLoadingBar				loadingBar;
    private DownloadClient				downloadClient;
    /**
     * Written on the pool thread and read on the main thread, so it is only touched through the
     * synchronized isLoading and setLoading.
     */
    private boolean						loading = false;
    /**
     * Set by onActivityResult and consumed once by onResume, which then reloads instead of only
     * refreshing the adapter.
     */
    private boolean 					loadingInResume = false;

    /**
     * Posts all load results back to the main thread; it holds the activity only weakly.
     */
    private final UIHandler				uiHandler = new UIHandler(this);
    private ProgressDialog				progressDialog = null;

    /**
     * Reset in loadingData and given the group id in afterLoadingSucceed; nothing else here reads
     * it.
     */
    private TopicCondition				condition;

    /**
     * Connects the book purchase flow to this screen's toasts, progress dialog and download
     * client.
     */
    private final ECloudBookPurchaseHandler purchaseHandler = new ECloudBookPurchaseHandler(new ECloudBookPurchaseHandler.ICourseBookPurchaseHandler() {
        @Override
        public void showToast(String msg, int duration) {
            Toast.makeText(ECloudGradeDetailAct.this, msg, duration).show();
        }

        @Override
        public void showToast(int resId, int duration) {
            Toast.makeText(ECloudGradeDetailAct.this, resId, duration).show();
        }

        @Override
        public void showProgressDialog(int resId, boolean outsideTouchCancel) {
            // The outsideTouchCancel flag is not passed on; showProgressDialog always builds a
            // non-cancelable dialog.
            ECloudGradeDetailAct.this.showProgressDialog(getString(resId));
        }

        @Override
        public void downLoadBook(ECloudBook ecBook) {
            // Queues the download keyed by the book's orid with type 2, the same key startDownBook
            // and pauseDownBook later use to find the task.
            requestDownload(ecBook.getOrid(), ecBook.getName(), ecBook.getDownUrl(), 2);
        }

        @Override
        public void dismissProgressDialog() {
            ECloudGradeDetailAct.this.dismissProgressDialog();
        }
    });

    /**
     * Takes effect only if called before onCreate runs; onCreate then posts success instead of
     * fetching.
     */
    public static void setEcloudGradeDetail(ECloudGradeDetail detail) {
        ECloudGradeDetailAct.detail = detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        condition = new TopicCondition();

        downloadClient = Manager.getInstance(this).getDownloadClient();
        Context context = getApplicationContext();

        adapter = new ECloudGradeDetailAdapter(this, this);
        mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(0xfff5f5f5);
        this.setContentView(mainLayout);

        int screenWidth = Manager.getScreenWidth(this);
        titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {
            @Override
            public void onTitleBarClicked(int id) {
                switch (id) {
                    case TitleBarView.ACTION_OPTION:
                        // The option text is non-empty only for teachers (see
                        // afterLoadingSucceed), so for other users the option tap does nothing.
                        if (titleBar.optionText == null || "".equals(titleBar.optionText)) {
                            return;
                        }
                        Intent intent = new Intent(ECloudGradeDetailAct.this, ECloudGradeListAct.class);
                        // Request code 3097 is matched in onActivityResult to pick up a newly
                        // chosen grade.
                        startActivityForResult(intent, 3097);
                        break;
                    default:
                        // Any other id, such as the back action, closes the screen.
                        finish();
                        break;
                }
            }
        });
        titleBar.title = "奇米故事课堂";
        titleBar.setBackgroundColor(0xffcc0014);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, TitleBarView.height));
        mainLayout.addView(titleBar);

        pullToRefreshListView = (PullToRefreshListView) View.inflate(ECloudGradeDetailAct.this, R.layout.ec_view_pulltorefreshlistview, null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pushes the list below the title bar inside the RelativeLayout; the failure view uses the
        // same margin so the two overlap exactly.
        rl.topMargin = TitleBarView.height;
        pullToRefreshListView.setLayoutParams(rl);
        mainLayout.addView(pullToRefreshListView);

        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Current date and time, abbreviated, shown as the last-updated label of the pull
                // header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadingMoreData();
            }
        });

        failedView = new LinearLayout(this);
        failedView.setOrientation(LinearLayout.VERTICAL);
        failedView.setGravity(Gravity.CENTER);
        failedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry from the failure view reloads with no delay.
                loadingData(0);
            }
        });
        RelativeLayout.LayoutParams failedLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        failedLayoutParams.topMargin = TitleBarView.height;
        failedView.setLayoutParams(failedLayoutParams);
        failedView.setVisibility(View.GONE);
        mainLayout.addView(failedView);
        ImageView refreshImageView = new ImageView(context);
        refreshImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        refreshImageView.setImageResource(R.drawable.net_refresh);
        int imgSize = getResources().getDimensionPixelSize(R.dimen.net_getdata_failedimg_size);
        refreshImageView.setLayoutParams(new LinearLayout.LayoutParams(imgSize, imgSize));
        failedView.addView(refreshImageView);

        failedText = new TextView(this);
        // Size is 30 px scaled by the UI scale; for example a scale of 1.5 gives 45 px.
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * Manager.getUiScale(this));
        failedText.setTextColor(0xff999999);
        Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
        failedText.setTypeface(font);
        failedText.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        failedView.addView(failedText);

        loadingBar = XbLoadingBar.build(mainLayout, this);
        // With a seeded detail the success message is only queued, so the list is filled when the
        // main looper processes it after onCreate returns.
        if (detail == null) {
            // The first fetch waits 150 ms on the worker thread before the request.
            loadingData(150);
        } else {
            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_LOADING_SUCCEED);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The loading bar is built again on every resume.
        loadingBar = XbLoadingBar.build(mainLayout, this);
        downloadClient.addViewDownloadListener(adapter);

        // Hands the adapter to the database helper on every resume.
        Manager.getInstance(this).getDatabaseHelper().setEcloudBookAdapter(adapter);
        // Reload once after a screen opened for a result asked for it; otherwise just redraw rows
        // so download state is current.
        if (loadingInResume) {
            loadingInResume = false;
            loadingData(0);
        } else {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return new StringBuilder("教育云-班级信息").toString();
    }

    /**
     * loadingData only queues the fetch and returns, so onPostExecute ends the pull gesture right
     * after scheduling; the new rows arrive later through UIHandler.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            loadingData(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs the fetch on ManagerInterface.threadPool after delay milliseconds and reports the
     * outcome to uiHandler as one message.
     */
    private void loadingData(final int delay) {
        // A call made while a fetch is running is dropped, not queued.
        if (isLoading()) {
            return;
        }
        setLoading(true);
        // Clearing detail first means a failed fetch leaves it null, so no stale data survives a
        // failure.
        detail = null;
        condition.markTime = 0;
        condition.start = 0;
        condition.type = 1;

        // START shows the loading bar and hides both the list and the failure view.
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_LOADING_START);
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Defaults to failure with no text, so an unknown result code or a null object
                // ends in the generic connection error.
                int msgWhat = UIHandler.MSG_WHAT_LOADING_FAILED;
                String message = null;
                ResponseMessage responseMessage = ECloudService.getInstance().getGradeDetail(gradeId);
                int resultCode = HttpClient.analyzeResponseResult(responseMessage);
                if (resultCode == ResponseMessage.ANALYZE_RESULT_OK) {
                    // 返回数据成功
                    if (responseMessage.getObj() != null) {
                        detail = (ECloudGradeDetail) responseMessage.getObj();
                    }
                    if (detail != null) {
                        msgWhat = UIHandler.MSG_WHAT_LOADING_SUCCEED;
                    }
                } else if (resultCode == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                    // Cached data still counts as success, but UIHandler's success branch never
                    // reads msg.obj, so this notice is not displayed.
                    if (responseMessage.getObj() != null) {
                        detail = (ECloudGradeDetail) responseMessage.getObj();
                    }

                    if (detail != null) {
                        msgWhat = UIHandler.MSG_WHAT_LOADING_SUCCEED;
                        message = "网络数据加载失败，请稍后再试！";
                    }
                } else if (resultCode == ResponseMessage.ANALYZE_RESULT_FAILED) {
                    // 返回数据失败
                    msgWhat = UIHandler.MSG_WHAT_LOADING_FAILED;
                    message = responseMessage.getMessage();
                    // Result code 11008 is routed to the no-bind case, which opens the invite
                    // screen and closes this one.
                    if(responseMessage.getResult()==11008){
                        msgWhat = UIHandler.MSG_WHAT_LOADING_NOBIND;
                    }
                }

                if (msgWhat == UIHandler.MSG_WHAT_LOADING_SUCCEED && detail != null) {
                    DatabaseHelper databaseHelper = Manager.getInstance(ECloudGradeDetailAct.this).getDatabaseHelper();
                    // The book table is emptied and refilled with up to three books; a null
                    // content entry is skipped.
                    databaseHelper.clearECloudBooks();
                    ECloudBook book;
                    if (detail.getCurContent() != null) {
                        book = detail.getCurContent().getBook();
                        databaseHelper.addECloudBook(book);
                    }
                    if (detail.getNextContent() != null) {
                        book = detail.getNextContent().getBook();
                        databaseHelper.addECloudBook(book);
                    }
                    if (detail.getPrevContext() != null) {
                        book = detail.getPrevContext().getBook();
                        databaseHelper.addECloudBook(book);
                    }
                }
                // msg.obj is either null or the message text, which the failure branch formats
                // into failedText.
                Message msg = Message.obtain(uiHandler, msgWhat, message);
                msg.sendToTarget();
                // The flag is cleared only after the result is posted, so a retry cannot start
                // before this fetch has reported.
                setLoading(false);
            }
        });
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The weak reference lets a finished activity be collected while messages are still queued;
     * such messages are then ignored.
     */
    private static class UIHandler extends Handler {
        protected static final int		MSG_WHAT_LOADING_START	= 0;
        protected static final int		MSG_WHAT_LOADING_SUCCEED	= 1;
        protected static final int		MSG_WHAT_LOADING_FAILED	= 2;
        protected static final int      MSG_WHAT_LOADING_NOBIND = 3;
        private final WeakReference<ECloudGradeDetailAct>	ref;

        protected UIHandler(ECloudGradeDetailAct activity) {
            ref = new WeakReference<ECloudGradeDetailAct>(activity);
        }

        public void handleMessage(Message msg) {
            ECloudGradeDetailAct activity = ref.get();
            if (activity == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_LOADING_SUCCEED:
                    // Reads the static detail, not msg.obj, so it shows whatever the last fetch or
                    // setEcloudGradeDetail stored.
                    activity.adapter.setData(detail);
                    activity.pullToRefreshListView.setAdapter(activity.adapter);
                    activity.pullToRefreshListView.setVisibility(View.VISIBLE);
                    activity.loadingBar.hide();
                    activity.afterLoadingSucceed();
                    break;
                case MSG_WHAT_LOADING_FAILED:
                    activity.loadingBar.hide();
                    activity.failedView.setVisibility(View.VISIBLE);
                    // With no server text the generic connection-failure string is shown;
                    // otherwise the text is put into the retry message.
                    if (msg.obj == null) {
                        activity.failedText.setText(activity.getString(R.string.connect_fail));
                    } else {
                        activity.failedText.setText(activity.getString(R.string.get_obj_fail_please_retry, msg.obj));
                    }
                    break;
                case MSG_WHAT_LOADING_START:
                    activity.loadingBar.show();
                    activity.failedView.setVisibility(View.GONE);
                    activity.pullToRefreshListView.setVisibility(View.GONE);
                    break;
                case MSG_WHAT_LOADING_NOBIND:
                    activity.loadingBar.hide();
                    activity.showInviteView();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Copies the static field locally because a later fetch can clear it.
     */
    private void afterLoadingSucceed() {
        final ECloudGradeDetail current = detail;
        if (current == null) {
            return;
        }
        // Stores the group id from the loaded detail into condition.
        condition.id = current.getGroup().getOrid();
        // Teachers get the grade-switch option in the title bar; everyone else gets none, which
        // also disables the option tap.
        if (current.isTeacher()) {
            titleBar.optionText = "班级";
            titleBar.postInvalidate();
        } else {
            titleBar.optionText = null;
            titleBar.postInvalidate();
        }
    }

    /**
     * Creates one non-cancelable dialog lazily, reuses it, and only changes its message when it is
     * already showing.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static detail makes the next instance fetch again instead of showing this
        // grade.
        dismissProgressDialog();
        detail = null;
        downloadClient.removeViewDownloadListener(adapter);
        super.onDestroy();
    }

    /**
     * 进入该课堂没有绑定孩子,引导邀请绑定课堂
     */
    private void showInviteView() {
        // Opens the invite screen and finishes, so back does not return to the empty detail
        // screen.
        Intent intent = new Intent(ECloudGradeDetailAct.this, EcloudInviteAct.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void mark(ECloudContent content, ECloudCourseBookItemView view) {
    }

    @Override
    public void openBaike(boolean isTeacher, String orid, String courseId) {
        Intent intent = new Intent(this, BaikeDetailActivity.class);
        intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID", orid);
        // Entry type is 1 for teachers and 2 for everyone else.
        intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKETYPE", ((isTeacher) ? 1 : 2));
        intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_COURSEID", courseId);
        startActivity(intent);
    }

    @Override
    public void openBook(ECloudContent content, boolean isTeacher) {
        String bookId = content.getBook().getOrid();
        Intent intent = new Intent(this, OpenBookAct.class);
        intent.putExtra("com.qm.park.IS_COURSE", true);
        intent.putExtra("com.qm.park.EXTRA_ECLOUDBOOKID", bookId);
        // Only non-teachers get the hide-level extra.
        if (!isTeacher) {
            intent.putExtra("com.qm.park.EXTRA_FORCE_HIDELEVEL", 8);
        }
        startActivity(intent);
    }

    @Override
    public void startDownBook(ECloudContent content) {
        ECloudBook ecloudBook = content.getBook();
        // Download tasks are looked up by the book's orid, the same key requestDownload queues
        // them under.
        TaskItem task = downloadClient.getTask(ecloudBook.getOrid());
        if (task == null) {
            // With no task yet the book goes through the purchase flow, which requests the
            // download; an existing task is resumed.
            new ECloudBookPurchase(ecloudBook, purchaseHandler).transact();
        } else {
            downloadClient.start(task.getTaskId());
        }
    }

    @Override
    public void pauseDownBook(String ecloudBookId) {
        TaskItem task = downloadClient.getTask(ecloudBookId);
        // Pausing a book with no task does nothing.
        if (task != null) {
            downloadClient.pause(ecloudBookId);
        }
    }

    @Override
    public void openCourseDetailAct(String gradeId, String courseId, boolean isTeacher) {
        Intent intent = new Intent(ECloudGradeDetailAct.this, ECloudCourseDetailAct.class);
        intent.putExtra("com.qm.ecloud.activity.ECloudCourseDetailAct.INTENT_COURSEID", courseId);
        intent.putExtra("com.qm.ecloud.activity.ECloudCourseDetailAct.INTENT_GRADEID", gradeId);
        intent.putExtra("com.qm.ecloud.activity.ECloudCourseDetailAct.INTENT_ISTEACHER", isTeacher);
        startActivity(intent);
    }

    @Override
    public void openGroupDetailAct(String groupId) {
        Intent intent = new Intent(this,GroupDetailActivity.class);
        intent.putExtra("com.qm.group.activity.INTENT_GROUPID", groupId);
        // Request code 3098 makes onActivityResult schedule a reload on return.
        startActivityForResult(intent, 3098);
    }

    @Override
    public void loadingMoreData() {
    }

    public void openTopicDetailAct(String topicId) {
        Intent intent = new Intent(this, GroupTopicDetail.class);
        intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", topicId);
        // Request code 3099 likewise triggers a reload when the topic screen returns.
        startActivityForResult(intent, 3099);
    }

    @Override
    public void requestDownload(String mark, String name, String url, int type) {
        downloadClient.requestDownload(mark, name, url, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new grade is taken only when the list screen returns a positive result code carrying
        // INTENT_GRADEID; the reload then runs in onResume.
        if (requestCode == 3097 && resultCode > 0) {
            if (data.getExtras().containsKey(ECloudGradeDetailAct.INTENT_GRADEID)) {
                gradeId = data.getExtras().getString(ECloudGradeDetailAct.INTENT_GRADEID);
                loadingInResume = true;
            }
        } else if (requestCode == 3098) {//班级详情
            loadingInResume = true;
        } else if (requestCode == 3099) {// 话题详情
            loadingInResume = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
