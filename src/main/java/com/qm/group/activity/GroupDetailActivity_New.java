/*
 * Shows one group's detail screen: its header info, a segment bar of topic types, a segment bar of
 * the group's tags, and a single-column list of pinned and regular topics. It also handles
 * join/leave, sign-in and the publish button. Each network call runs on
 * ManagerInterface.threadPool and reports back by posting a message to uiHandler, which updates
 * views on the main thread. The live query `condition` is backed up into `copyCondition` before
 * each change, so a failed or rejected load can restore the previous query. The `loading` flag
 * stops a second detail load from starting while one is in flight.
 */
package com.qm.group.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.adapter.GroupDetailRecyclerViewAdapter;
import com.qm.group.bean.Group;
import com.qm.group.bean.GroupUser;
import com.qm.group.bean.JoinResult;
import com.qm.group.bean.SignIn;
import com.qm.group.bean.Topic;
import com.qm.group.bean.TopicCondition;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.service.GroupService;
import com.qm.group.view.GroupTopicUI;
import com.qm.park.activity.BaseAutoLayoutActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.park.ui.MainSegmentUI;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 新版 - 社区详情页面
 */
public class GroupDetailActivity_New extends BaseAutoLayoutActivity {

    /**
     * Extra key for the group id; onCreate reads it only when the key is present, and the id then
     * feeds both query conditions and every detail request.
     */
    public static final String INTENT_GROUPID = "com.qm.group.activity.INTENT_GROUPID";
    /**
     * Extra key for the title-bar text, which getBasePageName also returns as the page name.
     */
    public static final String INTENT_TOP_GROUPNAME = "com.qm.group.activity.INTENT_TOP_GROUPNAME";

    private static final int BASE_GROUPICON_SIZE = 135;
    private static final int BASE_TEXTSIZE_GROUPNAME = 38;
    private static final int BASE_TEXTSIZE_GROUPBRIEF = 33;
    private static final int BASE_TEXTSIZE_OD = 30;
    private static final int BASE_PLEFT_OD = 30;
    private static final int BASE_PTOP_OD = 10;
    private static final int BASE_JOIN_WIDTH = 63;
    private static final int BASE_JOIN_HEIGHT = 66;

    /**
     * Set when the publish button is tapped or when the publish page returns a positive result
     * code; onResume consumes it once to trigger a reload.
     */
    private boolean refreshOnResume = false;
    /**
     * Set to true inside the synchronized loadGroupDetail and reset by the worker thread after it
     * has posted its result message.
     */
    private boolean loading = false;// 标记是否正在在加载数据
    /**
     * Lets onResume skip its refresh path on the resume that follows onCreate, because onCreate
     * has already started the first load.
     */
    private boolean isFirstLoad = true;

    private TitleBarView titleBar;
    private RecyclerView recyclerView;
    private View failedView;
    private TextView failedTextView;
    private ImageView img_group, img_groupicon;
    private TextView tv_groupName, tv_topicCount, tv_groupCreater, tv_groupHot,
            tv_group_description, btn_list, btn_changeGroup, btn_sign;
    private ImageView img_join;

    private AutoRelativeLayout layout;
    private AutoLinearLayout mainLayout;
    private String groupId;
    private String topGroupName;
    private ProgressDialog progressDialog;
    private XbMessageBox msgBox;
    private XbLoadingBar loadingBar;

    /**
     * Replaced as a whole by the worker thread after each successful load and read on the main
     * thread by setGroupInfo and the click handlers; it stays null until the first load succeeds.
     */
    private Group group;// 圈子详情
    /**
     * condition is the live query; copyCondition keeps the query from before the last change so
     * updateViewForLoadFailed can roll back to it.
     */
    private TopicCondition condition, copyCondition;// 列表查询条件

    private GroupDetailRecyclerViewAdapter adapter;

    private MainSegmentUI groupTypeSegmentUI;
    private MainSegmentUI topicTypeSegmentUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_detail);

        layout = (AutoRelativeLayout) findViewById(R.id.activity_group_detail_layout);
        mainLayout = (AutoLinearLayout) layout.findViewById(R.id.activity_group_detail_main);

        Bundle bundle = getIntent().getExtras();
        // Without the extra, groupId and topGroupName stay null, so both conditions and every
        // request carry a null id.
        if (bundle != null && bundle.containsKey(INTENT_GROUPID)) {
            groupId = bundle.getString(INTENT_GROUPID);
            topGroupName = bundle.getString(INTENT_TOP_GROUPNAME);
        }

        // 查询条件
        condition = new TopicCondition();
        // Both conditions start at tag 0, which setGroupInfo treats as "no tag segment selected".
        condition.id = groupId;
        condition.tag = 0;

        copyCondition = new TopicCondition();
        copyCondition.id = groupId;
        copyCondition.tag = 0;

        // titlebar
        titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {
            @Override
            public void onTitleBarClicked(int index) {
                if (index == TitleBarView.ACTION_BACK) {
                    finish();
                } else if (index == TitleBarView.ACTION_OPTION) {
                    // The flag is set before the publish flow starts, so coming back to this
                    // screen reloads the detail; onActivityResult can also set it.
                    refreshOnResume = true;
                    clickPublisBtn();
                }
            }
        });
        titleBar.title = topGroupName;
        titleBar.optionImage = Manager.decodeBitmap(getResources(), R.drawable.group_detail_publish);
        // The same packed color value is passed to the message boxes in clickPublisBtn.
        titleBar.setBackgroundColor(-78586);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));

        AutoRelativeLayout title_layout = (AutoRelativeLayout) layout.findViewById(R.id.activity_group_detail_title_layout);
        title_layout.addView(titleBar);

        // 日志分类
        ArrayList<String> list = new ArrayList<>();
        // The list positions 0, 1 and 2 are passed unchanged as the query type through
        // groupTypeCallback, so the label order defines the type values.
        list.add(0, "全部");
        list.add(1, "新鲜");
        list.add(2, "精华");
        groupTypeSegmentUI = MainSegmentUI.setup(getApplicationContext(), groupTypeCallback, list);
        AutoLinearLayout group_info_layout = (AutoLinearLayout) mainLayout.findViewById(R.id.group_info_layout);
        AutoRelativeLayout group_segment_layout = (AutoRelativeLayout) group_info_layout.findViewById(R.id.group_segment_ui_layout);
        group_segment_layout.addView(groupTypeSegmentUI);

        loadingBar = XbLoadingBar.build(layout, this);
        msgBox = XbMessageBox.build(mainLayout, this);
        failedView = findViewById(R.id.group_detail_ll_getfailed);
        failedTextView = (TextView) findViewById(R.id.group_detail_tv_getfailed);
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failure view retries at once, with no delay.
                loadGroupDetail(0);
            }
        });

        recyclerView = (RecyclerView) mainLayout.findViewById(R.id.topic_recycler);
        adapter = new GroupDetailRecyclerViewAdapter();

        // 初始化RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        // With one span and a span size of 1 for every position, the grid shows as a single-column
        // list.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // The first load waits 150 ms on the worker thread before it sends the request.
        loadGroupDetail(150);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-statistics call with true on pause; onResume makes the same call with false.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On later resumes the message box and loading bar are rebuilt against the same layouts; a
        // reload starts only if refreshOnResume was set.
        if (!isFirstLoad) {
            msgBox = XbMessageBox.build(mainLayout, this);
            loadingBar = XbLoadingBar.build(layout, this);

            if (refreshOnResume) {
                // The flag is cleared even when a load is already running, so in that case the
                // requested refresh is dropped and only the toast appears.
                refreshOnResume = false;
                if (!loading) {
                    loadGroupDetail(150);
                } else {
                    Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
                }
            }
        }
        isFirstLoad = false;
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    public String getBasePageName() {
        // Returns null when the activity was started without the title extra.
        return topGroupName;
    }

    /**
     * 显示ProgressDialog
     */
    private ProgressDialog showProgress(String msg, Boolean cancelable) {
        // Each call creates and shows a new dialog; the caller must keep the returned dialog to
        // dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog(String message, boolean indeterminate) {
        // One non-cancelable dialog is reused; dismissing it first means isShowing is false
        // afterwards, so show runs again with the new message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        } else {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度条对话框
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The handler's join, leave and sign-in paths show their progress text on loadingBar, so
        // hiding the bar here is what actually clears that progress.
        loadingBar.hide();
    }

    /**
     * 显示加载失败所用的View
     */
    private void showFailedView(String msg) {
        failedTextView.setText(msg);
        // The view stays visible until the next MSG_WHAT_START_NETWORK hides it.
        failedView.setVisibility(View.VISIBLE);
    }

    /**
     * 内容加载失败时，更新查询条件为上一次的内容
     */
    private void updateViewForLoadFailed() {
        // Example: if changeTag moved the tag from 0 to 5, copyCondition still holds tag 0, so
        // after a failure condition.tag is back to 0.
        condition.update(copyCondition);
    }

    /**
     * 查看藏友圈详情
     *
     * @param delay 延迟加载的毫秒数
     */
    private synchronized boolean loadGroupDetail(final int delay) {
        boolean started = true;

        // While a load is in flight, the new request is not started: the condition change the
        // caller just made is rolled back and false is returned.
        if (loading) {
            updateViewForLoadFailed();
            started = false;
        } else {
            // This flag is set while holding the method's lock, but the worker thread clears it
            // without holding that lock.
            loading = true;

            // sendEmptyMessage leaves arg1 at 0, so the handler shows the loading bar.
            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);// 开始加载，显示等待框

            // The request uses the query as it stands when the load starts.
            final TopicCondition query = new TopicCondition();
            // Only type and tag from this snapshot are sent; markTime and start are not part of
            // the request.
            query.update(condition);

            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interruption is only logged, and the request is sent anyway.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 发送加载详情请求
                    ResponseMessage rm = GroupService.getInstance().getGroupDetail(groupId, query.type, query.tag);

                    // A null response or a non-success HTTP status is treated as a network
                    // failure; a server-side rejection goes to MSG_WHAT_GET_FAILED along with the
                    // server's message.
                    if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {// 网络请求失败
                        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_NETWORK_FAILED);
                    } else {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            group = (Group) rm.getObj();
                            // refreshTime is written from the worker thread into the live
                            // condition, not into copyCondition.
                            condition.refreshTime = group.refreshTime;
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_DETAIL_SUCCEED, 1, 0).sendToTarget();
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
                        }
                    }
                    // Reached after every outcome the shown code can produce, and only after the
                    // result message has been posted.
                    loading = false;
                }
            });
        }
        return started;
    }

    /**
     * 设置藏友圈资料
     */
    private void setGroupInfo() {
        // The views are looked up again on each call, and the view fields are reassigned each
        // time.
        AutoLinearLayout group_info_layout = (AutoLinearLayout) mainLayout.findViewById(R.id.group_info_layout);
        AutoRelativeLayout group_title_layout = (AutoRelativeLayout) group_info_layout.findViewById(R.id.group_title_layout);
        AutoLinearLayout group_textInfo_layout = (AutoLinearLayout) group_title_layout.findViewById(R.id.group_textInfo_layout);
        img_group = (ImageView) group_title_layout.findViewById(R.id.group_icon);
        img_group.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
        tv_groupName = (TextView) ((AutoRelativeLayout) (group_textInfo_layout.findViewById(R.id.group_name_layout))).findViewById(R.id.group_name_tv);
        AutoRelativeLayout group_topic_number_layout = (AutoRelativeLayout) group_textInfo_layout.findViewById(R.id.group_topic_number_layout);
        tv_topicCount = (TextView) group_topic_number_layout.findViewById(R.id.group_topic_number_tv);
        tv_groupHot = (TextView) group_topic_number_layout.findViewById(R.id.group_topic_hot_tv);
        tv_groupCreater = (TextView) ((AutoRelativeLayout) group_textInfo_layout.findViewById(R.id.group_topic_hot_layout)).findViewById(R.id.group_topic_creater_tv);
        tv_group_description = (TextView) group_info_layout.findViewById(R.id.group_description);
        btn_changeGroup = (TextView) group_topic_number_layout.findViewById(R.id.group_change_btn);
        AutoRelativeLayout group_btn_layout = (AutoRelativeLayout) group_textInfo_layout.findViewById(R.id.group_btn_layout);
        btn_list = (TextView) group_btn_layout.findViewById(R.id.group_list_btn);
        btn_sign = (TextView) group_btn_layout.findViewById(R.id.group_btn_sign);

        // If no detail has loaded yet, the views keep whatever they showed before.
        if (group != null) {
            ImageHelper.setImageWithCache(group.getUrlIcon(), img_group, R.drawable.default_group_icon, false, false, 10.0F);
            tv_groupName.setText(group.getName());
            tv_topicCount.setText(new StringBuffer().append("话题数:").append(String.valueOf(group.topicNum)).toString());
            // Example: 50 topics + 200 posts + 60 joins = 310, which is not below 300 but is at
            // most 800, so the label is "很高"; a sum of 800 also gives "很高", and 801 gives "非常高".
            int hotPoint = group.topicNum + group.postNum + group.joinNum;
            String hot;
            if (hotPoint < 100) {//普通
                hot = "普通";
            } else if (hotPoint < 300) {//高
                hot = "高";
            } else if (hotPoint <= 800) {//很高
                hot = "很高";
            } else if (hotPoint > 800) {//非常高
                hot = "非常高";
            } else {
                hot = "普通";
            }
            tv_groupHot.setText("热度:" + hot);
            GroupUser groupUser = group.getGroupOwner();
            // Without an owner, the creator text keeps its previous value.
            if (groupUser != null) {
                tv_groupCreater.setText("创建人:" + groupUser.getuName());
            }
            tv_group_description.setText(group.getBrief());

            // The button text follows isJoin, and Join decides whether to leave or join by reading
            // isJoin again.
            if (group.isJoin) {
                btn_changeGroup.setText("退出社区");
            } else {
                btn_changeGroup.setText("加入社区");
            }

            btn_changeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // group here is the activity field, read when the button is clicked, so the
                    // click acts on the latest loaded detail.
                    Join(group);
                }
            });

            btn_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), GroupRankActivity.class);
                    intent.putExtra("com.qm.group.activity.GroupRankActivity.INTENT_GROUPID", group.getOrid());
                    startActivity(intent);
                }
            });

            btn_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });

            // Labels are added in SparseArray key order, and topicTypeCallback maps a segment
            // index back to its key with keyAt, so both places must use the same ordering.
            SparseArray<String> tags = group.getSparseTags();
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                list.add(tags.valueAt(i));
            }

            topicTypeSegmentUI = MainSegmentUI.setup(getApplicationContext(), topicTypeCallback, list);
            if (condition.tag == 0) {
                // Example: with tags {3:"A", 7:"B"} and condition.tag 7, indexOfKey returns 1 and
                // the second segment is selected; tag 0 selects nothing.
                topicTypeSegmentUI.setSelectedTag(-1);
            } else {
                topicTypeSegmentUI.setSelectedTag(group.getSparseTags().indexOfKey(condition.tag));
            }
            AutoRelativeLayout topic_segment_layout = (AutoRelativeLayout) mainLayout.findViewById(R.id.topic_segment_ui_layout);
            // Old segment views are cleared first so repeated refreshes do not stack segment bars.
            topic_segment_layout.removeAllViews();
            topic_segment_layout.addView(topicTypeSegmentUI);

            // 更新列表显示
            List<Object> dataList = new ArrayList<>();

            // Pinned topics go first, then regular topics, all in one list handed to the adapter.
            for (Topic topic : group.getTopList()) {
                dataList.add(topic);
            }

            for (Topic topic : group.getTopicList()) {
                dataList.add(topic);
            }

            adapter.setDataList(dataList, groupTopicUICallback);
            adapter.notifyDataSetChanged();
        }
    }

    private void signIn() {
        // These checks run on the main thread against the current group flags; a request is sent
        // only when the user has joined and has not yet signed in.
        if (!group.isJoin) {
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "加入圈子后才能签到哦！").sendToTarget();
        } else if (group.isSignIn) {
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "今天已经签过了，记得明天再来哦！").sendToTarget();

        } else {
            // The handler shows this text on loadingBar.
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG, "排队签到中···").sendToTarget();
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ResponseMessage rm = GroupService.getInstance().signIn(group.getOrid());

                    if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {// 网络请求失败
                        // arg1 1 becomes the toast duration in the handler, which matches
                        // Toast.LENGTH_LONG.
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SIGNIN_FAILED, 1, 0, "网络不好，签到失败了%>_<%").sendToTarget();
                    } else {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            // Setting the flag here means a second tap shows the "already signed
                            // in" toast without calling the server.
                            group.isSignIn = true;
                            SignIn signIn = (SignIn) rm.getObj();
                            StringBuilder sbMessage = new StringBuilder("签到成功^_^");
                            // The new level name is appended only when the sign-in caused an
                            // upgrade.
                            if (signIn.upgrade) {
                                sbMessage.append("，升级到").append(signIn.levelName);
                            }
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_SIGNIN_SUCCESS, sbMessage.toString()).sendToTarget();
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_SIGNIN_FAILED, 1, 0, rm.getMessage()).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    /**
     * 加入/退出社区
     */
    public void Join(final Group group) {
        String msg = "";
        // The progress text is chosen from isJoin at call time; the worker reads isJoin again when
        // it runs.
        if (group.isJoin) {
            msg = "正在退出:" + group.getName();
        } else {
            msg = "正在加入:" + group.getName();
        }
        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG, msg).sendToTarget();

        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (group.isJoin) {
                    // 发送退出请求
                    ResponseMessage rm = GroupService.getInstance().joinGroup(false, group.getOrid(), group.getName(), null);

                    if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {// 网络请求失败
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED, "由于网络原因退出失败").sendToTarget();
                    } else {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            // The local flag and the JoinedGroup record are updated before the
                            // success message is posted, so setGroupInfo in the handler shows the
                            // "加入社区" text.
                            group.isJoin = false;
                            JoinedGroup.leave(group.getOrid(), true);
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_SUCCEED, group.getName() + ": 我会在这里等你回来的 ( >︿<。)～").sendToTarget();
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED, "退出失败:" + rm.getMessage()).sendToTarget();
                        }
                    }
                } else {
                    // 发送加入请求
                    ResponseMessage rm = GroupService.getInstance().joinGroup(true, group.getOrid(), group.getName(), null);
                    if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {// 网络请求失败
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED, "由于网络原因加入失败，稍后再试试吧").sendToTarget();
                    } else {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            JoinResult result = (JoinResult) rm.getObj();
                            StringBuilder msgBulider = new StringBuilder();
                            // Setting isJoin and recording the join in JoinedGroup before posting
                            // means the handler's setGroupInfo shows "退出社区", and later publish
                            // checks see the group as joined.
                            group.isJoin = true;
                            if (result.isAgain) {
                                msgBulider.append(group.getName()).append(": 欢迎您回来 ^_^");
                            } else {
                                msgBulider.append(group.getName()).append(": 欢迎您的加入 ^_^");
                            }
                            JoinedGroup.join(group, false);
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_SUCCEED, msgBulider.toString()).sendToTarget();

                            // The level-up toast appears only on a successful rejoin that also
                            // upgraded; the 300 ms delay queues it after the welcome toast, and
                            // arg1 1 makes it a long toast.
                            if (result.isAgain && result.upgrade) {
                                //加入成功后发送升级消息
                                Message msgUpgrade = new Message();
                                msgUpgrade.what = UIHandler.MSG_WHAT_SHOW_TOAST;
                                msgUpgrade.arg1 = 1;//Toast.LENGTH_LONG
                                msgUpgrade.obj = group.getName() + ": 恭喜您" + result.level + "级了！";
                                uiHandler.sendMessageDelayed(msgUpgrade, 300);
                            }
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED, "加入失败:" + rm.getMessage()
                                    + "，稍后再试试吧").sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler runs its
     * messages on the main looper.
     */
    private final UIHandler uiHandler = new UIHandler(GroupDetailActivity_New.this);

    private static class UIHandler extends Handler {
        /**
         * A weak reference so queued messages do not keep the activity alive; once the activity is
         * collected, messages are dropped.
         */
        private final WeakReference<GroupDetailActivity_New> ref;

        UIHandler(GroupDetailActivity_New act) {
            ref = new WeakReference<GroupDetailActivity_New>(act);
        }

        protected static final int MSG_WHAT_NETWORK_FAILED = -1;// 网络请求失败
        protected static final int MSG_WHAT_START_NETWORK = 1;// 开始网络请求
        protected static final int MSG_WHAT_GET_FAILED = 2;// 查看藏友圈详情失败
        protected static final int MSG_WHAT_JOIN_SUCCEED = 3;// 加入圈子
        protected static final int MSG_WHAT_JOIN_FAILED = 4;// 申请加入圈子失败
        protected static final int MSG_WHAT_LEAVE_SUCCEED = 5;// 申请退出圈子
        protected static final int MSG_WHAT_LEAVE_FAILED = 6;// 申请退出圈子失败
        protected static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 7;// 显示进度对话框
        protected static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 8;// 隐藏进度对话框
        protected static final int MSG_WHAT_SHOW_TOAST = 9;// 显示Toast
        protected static final int MSG_WHAT_SIGNIN_SUCCESS = 10;// 签到成功
        protected static final int MSG_WHAT_SIGNIN_FAILED = 11;// 签到失败

        public static final int MSG_WHAT_START_MORE = 12;// 上拉获取更多
        private static final int MSG_WHAT_MORE_SUCCEED = 13;// 上拉加载更多成功
        private static final int MSG_WHAT_MORE_FAILED = 14;// 上拉加载更多失败

        protected static final int MSG_WHAT_GET_DETAIL_SUCCEED = 200;// 加载详情成功

        @Override
        public void handleMessage(Message msg) {
            // When the activity is gone, the message is ignored, including the call to super.
            GroupDetailActivity_New act = ref.get();
            if (act != null) {
                switch (msg.what) {
                    case MSG_WHAT_NETWORK_FAILED:
                        // && binds tighter than ||, so this reads as: no group, or both lists
                        // null, or both lists empty; in any of these the full-screen failure view
                        // is shown, otherwise a toast keeps the existing content visible.
                        if (act.group == null || act.group.getTopList() == null && act.group.getTopicList() == null
                                || act.group.getTopList().size() + act.group.getTopicList().size() == 0) {
                            act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
                        } else {
                            Toast.makeText(act, "由于网络原因加载失败！", Toast.LENGTH_LONG).show();
                        }
                        act.loadingBar.hide();
                        // Rolls the query back so the segment change that triggered this load is
                        // undone.
                        act.updateViewForLoadFailed();
                        break;
                    case MSG_WHAT_START_NETWORK:
                        act.failedView.setVisibility(View.GONE);
                        // arg1 1 suppresses the loading bar; the load path sends 0.
                        if (msg.arg1 != 1) {
                            act.loadingBar.show();
                        }
                        break;
                    case MSG_WHAT_GET_FAILED:
                        if (act.group == null || act.group.getTopList() == null && act.group.getTopicList() == null
                                || act.group.getTopList().size() + act.group.getTopicList().size() == 0) {
                            act.showFailedView("加载失败：" + msg.obj + ",轻触屏幕重试！");
                        } else {
                            Toast.makeText(act, "加载失败：" + msg.obj, Toast.LENGTH_LONG).show();
                        }
                        act.loadingBar.hide();
                        act.updateViewForLoadFailed();
                        break;
                    case MSG_WHAT_JOIN_SUCCEED:
                        act.loadingBar.hide();
                        act.dismissProgressDialog();
                        // Rebuilds the header and the list from the group whose isJoin the worker
                        // has just changed.
                        act.setGroupInfo();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;

                    case MSG_WHAT_JOIN_FAILED:
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_LEAVE_SUCCEED:
                        act.loadingBar.hide();
                        act.dismissProgressDialog();
                        act.setGroupInfo();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_LEAVE_FAILED:
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_SHOW_PROGRESSDIALOG:
                        // The progress text appears on loadingBar, not on the ProgressDialog.
                        act.loadingBar.show((String) msg.obj);
                        break;
                    case MSG_WHAT_DISMISS_PROGRESSDIALOG:
                        act.dismissProgressDialog();
                        break;
                    case MSG_WHAT_SHOW_TOAST:
                        // arg1 is used directly as the toast duration: 0 is short and 1 is long.
                        Toast.makeText(act, (String) msg.obj, msg.arg1).show();
                        break;
                    case MSG_WHAT_SIGNIN_SUCCESS:
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_SIGNIN_FAILED:
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, msg.arg1).show();
                        break;
                    case MSG_WHAT_GET_DETAIL_SUCCEED:
                        // Rebuilds every header view, the tag segment bar and the topic list from
                        // the newly loaded group.
                        act.setGroupInfo();
                        act.loadingBar.hide();
                        break;
                    case MSG_WHAT_MORE_FAILED:
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * 按钮点击事件
     */
    private void clickPublisBtn() {
        // The checks run in order: a load in progress, a visible failure view (which triggers a
        // retry), posting permission, login, and finally membership.
        if (loading) {
            Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
        } else if (failedView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
            loadGroupDetail(0);
        } else {
            if (!canPublisTopic()) {
                Toast.makeText(this, "您没有在本圈子发帖的权限！", Toast.LENGTH_SHORT).show();
            } else {
                // A result of 1 is answered with the login prompt.
                int result = GroupUtils.checkUser();
                if (result == 1) {
                    msgBox.showToLogin(this, "您还没有登录！");
                } else if (JoinedGroup.isJoined(groupId)) {
                    Intent intent = new Intent(this, GroupTopicPublish.class);
                    intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_GROUPID", group.getOrid());

                    SparseArray<String> tags = group.getSparseTags();
                    int size = tags == null ? 0 : tags.size();
                    // The publish page opens only when the group has more than one tag; with zero
                    // or one tag the error box is shown instead.
                    if (size > 1) {
                        ArrayList<String> values = new ArrayList<String>();
                        ArrayList<Integer> keys = new ArrayList<Integer>();
                        for (int i = 0; i < size; i++) {
                            keys.add(tags.keyAt(i));
                            values.add(tags.valueAt(i));
                        }
                        intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TAG_VALUES", values);
                        intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TAG_KEYS", keys);

                        // Managers also get the default-limit extra; both branches use the request
                        // code that onActivityResult checks.
                        if (isManager()) {
                            intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_DEFAULT_LIMIT", group.getTopicDefaultLimit());
                            startActivityForResult(intent, 64537);
                        } else {
                            startActivityForResult(intent, 64537);
                        }
                    } else {
                        msgBox.showMessageBox("温馨提示", "圈子信息有误，下拉刷新试试~", "我知道了", null, null, null, true, true,
                                -78586, -5592406, -78586);
                    }

                } else {
                    // The confirm button closes the box and then starts the same join flow as the
                    // header button.
                    msgBox.showMessageBox("温馨提示", "加入圈子后才能发帖哦~", "暂不加入", "立即加入", null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            msgBox.dismiss();
                            Join(group);
                        }
                    }, true, true, -78586, -5592406, -78586);
                }
            }
        }
    }

    /**
     * 检测是否能发表话题
     */
    private boolean canPublisTopic() {
        // If the group lets everyone post, the result is true without checking login; otherwise
        // only the owner or a listed manager may post.
        boolean result = true;

        if (!group.allowEveryPublish()) {// 非所有人都能发帖的情况
            long userId = -1;
            if (Manager.accountInfo != null) {
                userId = Manager.accountInfo.getSuberId();
            }

            // -1 marks "no account"; example: user 42, owner 7, managers [42] gives true, while
            // managers [9] gives false.
            if (userId == -1) {// 没有用户登录
                result = false;
            } else {
                if (userId != group.getGroupOwner().getUserId()) {
                    ArrayList<GroupUser> users = group.getManagers();
                    result = false;
                    if (users != null && users.size() > 0) {
                        for (GroupUser user : users) {
                            if (userId == user.getUserId()) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns true when the account is the owner or appears in the manager list; unlike
     * canPublisTopic, it does not look at allowEveryPublish.
     */
    public boolean isManager() {
        boolean result = false;

        long userId = -1;
        if (Manager.accountInfo != null) {
            userId = Manager.accountInfo.getSuberId();
        }

        if (userId != -1) {
            if (userId == group.getGroupOwner().getUserId()) {
                result = true;
            } else {
                ArrayList<GroupUser> users = group.getManagers();
                if (users != null && users.size() > 0) {
                    for (GroupUser user : users) {
                        if (userId == user.getUserId()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 切换话题类型
     */
    private boolean changeODType(int type) {
        // The copy is saved before any edit, so a rejected or failed load restores this exact
        // query; markTime and start are reset to 0 to restart paging.
        copyCondition.update(condition);
        condition.markTime = 0;
        condition.start = 0;
        condition.type = type;// 修改查询条件
        return loadGroupDetail(0);
    }

    /**
     * 更改Tag查询
     */
    private boolean changeTag(int tag) {
        // Same backup and paging reset as changeODType, but only the tag changes.
        copyCondition.update(condition);
        condition.tag = tag;
        condition.markTime = 0;
        condition.start = 0;
        return loadGroupDetail(0);
    }

    /**
     * Changes type and tag together, with the same backup and paging reset so a failed load
     * restores both.
     */
    private boolean changeODTypeTag(int type, int tag) {
        copyCondition.update(condition);
        condition.tag = tag;
        condition.markTime = 0;
        condition.start = 0;
        condition.type = type;
        return loadGroupDetail(0);
    }

    //-----------------------------以下是事件回调-------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a positive result code from the publish page requests a reload on the next resume.
        if (requestCode == 64537 && resultCode > 0)// 表示有发帖成功
            refreshOnResume = true;

        super.onActivityResult(requestCode, resultCode, data);
    }

    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

        @Override
        public void onSeachClick() {
        }

        @Override
        public void onBackClick() {
            // Back from the home title bar closes the screen.
            finish();
        }

        @Override
        public void onOptionClick() {
        }
    };

    private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {

        @Override
        public void reload() {
        }
    };

    MainSegmentUI.Callback topicTypeCallback = new MainSegmentUI.Callback() {

        @Override
        public void onSegmentClicked(int index) {
            // The segment index is turned back into the tag key through keyAt, in the same order
            // that setGroupInfo used to build the labels.
            changeTag(group.getSparseTags().keyAt(index));
        }
    };

    private GroupTopicUI.Callback groupTopicUICallback = new GroupTopicUI.Callback() {

        @Override
        public void onSelect(Topic topic) {
            // Opens the detail page for the tapped topic, passing the topic's orid.
            Intent intent = new Intent(GroupDetailActivity_New.this, GroupTopicDetail_New.class);
            intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", topic.getOrid());
            GroupDetailActivity_New.this.startActivity(intent);
        }
    };

    MainSegmentUI.Callback groupTypeCallback = new MainSegmentUI.Callback() {

        @Override
        public void onSegmentClicked(int index) {
            // The segment index 0, 1 or 2 is used directly as the query type.
            changeODType(index);
        }
    };
}
