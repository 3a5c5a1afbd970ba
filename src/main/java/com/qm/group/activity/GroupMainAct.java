/*
 * Shows the groups home screen: a swipe list of the user's joined groups and recommended groups,
 * with an auto-scrolling banner above it as the list header. getMineGroupFormNet runs the load on
 * the shared thread pool and posts a result code to UIHandler. On the main thread, UIHandler
 * switches between the loading bar, the retry panel and the filled list (through onLoadSucceed).
 * Join and leave requests from the adapter callback follow the same path: a network call on a
 * worker thread, a local list update through joinSucceed or leaveSucceed, then a handler message
 * that rebinds the adapter and dismisses the progress dialog. The joined list lives in
 * JoinedGroup's static state, and its needRefresh flag decides on each later resume whether to
 * reload or only rebind.
 */
package com.qm.group.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrolladapter.AutoViewPagerAdapter;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.adapter.MainGroupAdapter;
import com.qm.group.bean.Group;
import com.qm.group.bean.JoinResult;
import com.qm.group.common.FaceConversionUtil;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.SearchAct;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements MainGroupAdapter.CallBack so that the adapter's row buttons reach joinGroup,
 * startGroupList and startMineTopic here; the list's own clicks go through
 * baseSwipeListViewListenernew instead.
 */
public class GroupMainAct extends BaseActivity implements AdapterView.OnItemClickListener, MainGroupAdapter.CallBack {

    private AutoScrollViewPager autoScrollView;
    private SwipeListView listView;
    private AutoViewPagerAdapter autoAdapter;
    private MainGroupAdapter mainGroupAdapter;
    private XbLoadingBar loadingBar;
    private ArrayList<XbResource> turns;// 首页轮播图数据
    /**
     * Recommended groups shown under the joined ones; leaveSucceed may append to it and
     * joinSucceed removes the joined entry from it.
     */
    private ArrayList<Group> recommends;
    private ProgressDialog progressDialog;
    private RelativeLayout view;
    private TextView guideTitle;
    private LinearLayout pointLinear;
    /**
     * Lets the first onResume skip a reload, because onCreate has already started one.
     */
    private boolean isFirstResume = true;
    private XbMessageBox msgBox;
    /**
     * Every view change requested from a worker thread is posted through this handler, so it
     * always runs on the main thread.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * 构建列表头部的轮播图布局.
     */
    private View getGuideVew(Activity act) {
        // The views are built on the application context; the RelativeLayout returned here becomes
        // the list header in onCreate.
        Context context = act.getApplicationContext();
        float uiScale = Manager.getUiScale(act);
        RelativeLayout main = new RelativeLayout(context);
        autoScrollView = new AutoScrollViewPager(context);
        autoScrollView.setId(R.id.ID_GUIDE_GALLERY);
        // The width fills the parent and the height is 380 units times the horizontal scale, so
        // the banner grows with screen width.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (Manager.getUiScaleX(act) * 380));
        autoScrollView.setLayoutParams(lp);
        main.addView(autoScrollView);
        int paddingH = (int) (uiScale * 13);

        RelativeLayout bottom = new RelativeLayout(context);
        // 0x4D000000 is black at alpha 0x4D (77 of 255, about 30% opaque); ALIGN_BOTTOM lays this
        // bar over the pager's lower edge.
        bottom.setBackgroundColor(0x4D000000);
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottom.setPadding(paddingH, paddingH / 2, paddingH, paddingH / 2);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ID_GUIDE_GALLERY);
        bottom.setLayoutParams(lp);
        main.addView(bottom);

        pointLinear = new LinearLayout(context);
        // The ID is required so that the title's LEFT_OF rule can refer to this dot row.
        pointLinear.setId(R.id.ID_GUIDE_PLINEAR);
        pointLinear.setOrientation(LinearLayout.HORIZONTAL);
        pointLinear.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pointLinear.setLayoutParams(lp);
        bottom.addView(pointLinear);

        guideTitle = new TextView(context);
        guideTitle.setTextColor(Color.WHITE);
        // The size is in raw pixels: 16 * 2 * uiScale, so a uiScale of 1.0 gives 32 px.
        guideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * 2 * uiScale);
        guideTitle.setSingleLine(true);
        guideTitle.setEllipsize(TextUtils.TruncateAt.END);
        // With uiScale 1.0, paddingH is 13, so this right padding is 65 px and keeps the text
        // clear of the dots.
        guideTitle.setPadding(0, 0, paddingH * 5, 0);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.ID_GUIDE_PLINEAR);
        // Overrides WRAP_CONTENT with half the screen width; longer titles are cut with an
        // ellipsis because of the single-line setting above.
        lp.width = Manager.getScreenWidth(act) / 2;
        guideTitle.setLayoutParams(lp);
        bottom.addView(guideTitle);
        // The adapter starts with no data and gets the bar, the dots and the title so it can
        // update them per page; onLoadSucceed hands it the loaded banner items.
        autoAdapter = new AutoViewPagerAdapter(act, null, bottom, pointLinear, guideTitle);
        // The pager advances every 7000 ms once startAutoScroll is called.
        autoScrollView.setInterval(7000);
        return main;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The whole screen is built in code: a title bar whose back button finishes the activity,
        // then the inflated group layout placed below it.
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setBackgroundColor(Color.WHITE);
        HomeTitleUI titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this),
                new HomeTitleUI.Callback() {

                    @Override
                    public void onSeachClick() {
                        SearchAct.startSearchAct(GroupMainAct.this, 192, null, false);
                    }

                    @Override
                    public void onOptionClick() {

                    }

                    @Override
                    public void onBackClick() {
                        finish();
                    }
                }, true, true);
        titleUI.setTitle("圈子");
        // This ID must be set before the BELOW rule a few lines down refers to it.
        titleUI.setId(R.id.hometitleui);
        recommends = new ArrayList<Group>();
        turns = new ArrayList<XbResource>();
        view = (RelativeLayout) View.inflate(this, R.layout.main_fragment_group, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.hometitleui);
        view.setLayoutParams(lp);
        mainLayout.addView(view);
        // 初始化数据
        listView = (SwipeListView) view.findViewById(R.id.main_fragment_group_lv_group);
        listView.setFocusable(false);
        mainGroupAdapter = new MainGroupAdapter(this, this, listView);
        // The header takes list position 0, so every row position the swipe listener reports is
        // one higher than the adapter index.
        listView.addHeaderView(getGuideVew(this));
        // The list stays hidden until a load succeeds and onLoadSucceed makes it visible.
        listView.setVisibility(View.INVISIBLE);
        listView.setSwipeListViewListener(baseSwipeListViewListenernew);
        // FaceConversionUtil.getInstace is run on its own thread so it does not block onCreate.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FaceConversionUtil.getInstace(getApplicationContext());
            }
        }).start();

        // The retry panel reloads immediately, with no delay, when tapped.
        view.findViewById(R.id.main_fragment_group_ll_getfailed).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMineGroupFormNet(0);
            }
        });
        loadingBar = XbLoadingBar.build(view, this);
        AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
        // After the content is set, the first load is started with a 150 ms sleep in the worker
        // before the request.
        setContentView(mainLayout);
        // 获取数据
        getMineGroupFormNet(150);
        super.onCreate(savedInstanceState);
    };

    @Override
    protected void onResume() {
        // The message box and the loading bar are rebuilt on every resume against the same content
        // view.
        msgBox = XbMessageBox.build(view, this);
        loadingBar = XbLoadingBar.build(view, this);
        // Paired with stopAutoScroll in onPause, so the banner only turns while the screen is in
        // front.
        autoScrollView.startAutoScroll();
        // On the first resume, needRefresh is cleared because onCreate's load is already running.
        // Later, a set flag triggers a full reload. Otherwise the adapter is rebound to the
        // current JoinedGroup list and recommends, to pick up joins or leaves made on other
        // screens.
        if (isFirstResume) {
            isFirstResume = false;
            JoinedGroup.needRefresh = false;
        } else if (JoinedGroup.needRefresh) {
            JoinedGroup.needRefresh = false;
            getMineGroupFormNet(0);
        } else {
            mainGroupAdapter.setData(JoinedGroup.getJoineds(), recommends, listView);
        }
        super.onResume();
        // Reports the page to Third_UM with false here and true in onPause.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, GroupMainAct.this,
                getSimplePageName(), false);
    };

    @Override
    public void onPause() {
        autoScrollView.stopAutoScroll();
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, GroupMainAct.this,
                getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        // Builds the page name from a base string plus three appended characters.
        StringBuilder message = new StringBuilder("圈子")
                .append('-')
                .append('首')
                .append('页');
        return message.toString();
    }

    /* 从网络获取圈子数据 */
    private void getMineGroupFormNet(final int delay) {
        // START_LOADING is posted before the worker starts, so the loading bar, the cleared
        // adapters and the hidden list are in place before any result message arrives.
        uiHandler.sendEmptyMessage(UIHandler.WHAT_START_LOADING);
        ManagerInterface.threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The delay only spaces the request out; an interrupt is logged and the load
                    // still goes ahead.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the user data check fails, no request is made and the failed view gets a
                // fixed user-data hint.
                if (Manager.checkUserData()) {
                    // Both lists are handed to NewParkService.mG; onLoadSucceed later reads turns
                    // and recommends from these same fields.
                    ResponseMessage rm = NewParkService.mG(recommends, turns);
                    int rs = HttpClient.analyzeResponseResult(rm);
                    // WHAT_LOADERROR is the default, so an analyze result matching none of the
                    // branches below shows the connection-failure view.
                    int what = UIHandler.WHAT_LOADERROR;
                    String message = null;
                    if (rs == ResponseMessage.ANALYZE_RESULT_OK) {
                        // 数据获取成功,更新用户头像
                        if (Manager.updateUserIcon(false))
                            what = UIHandler.WHAT_LOADSUCCESS;
                        else
                            what = UIHandler.WHAT_LOADSUCCESS_ICONUPDATE_FAILED;
                    } else if (rs == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                        // A cache result counts as success and goes through the same icon check,
                        // but it also carries a hint that network loading failed, which
                        // WHAT_LOADSUCCESS shows as a toast.
                        if (Manager.updateUserIcon(false))
                            what = UIHandler.WHAT_LOADSUCCESS;
                        else
                            what = UIHandler.WHAT_LOADSUCCESS_ICONUPDATE_FAILED;
                        message = "网络数据加载失败，请稍后再试！";
                    } else if (rs == ResponseMessage.ANALYZE_RESULT_FAILED) {// 数据获取失败
                        what = UIHandler.WHAT_LOADFIALED;
                        // The server's own message is forwarded and put into the failed view's
                        // hint by the handler.
                        message = rm.getMessage();
                    } else if (rs == ResponseMessage.ANALYZE_RESULT_ERROR) {// 网络连接失败，显示点击重试的界面
                        what = UIHandler.WHAT_LOADERROR;
                    }
                    // message stays null for a clean success or a connection error, and the
                    // handler then shows no extra toast.
                    uiHandler.obtainMessage(what, message).sendToTarget();
                } else {// 用户信息获取失败
                    uiHandler.obtainMessage(UIHandler.WHAT_LOADFIALED, "用户数据加载失败，轻触屏幕重试！")
                            .sendToTarget();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
    }

    /**
     * Shows the retry panel with the given hint; a tap on the panel reloads through the listener
     * set in onCreate.
     */
    private void showFailedView(String hint) {
        view.findViewById(R.id.main_fragment_group_ll_getfailed).setVisibility(View.VISIBLE);
        TextView text = (TextView) view.findViewById(R.id.main_fragment_group_tv_getfailed);
        text.setText(hint);
    }

    @Override
    public void joinGroup(final Group group) {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
        // 检测用户登录
        if ((!group.isJoin) && (GroupUtils.checkUser() == 1)) {
            msgBox.showToLogin(this, "您还没有登录！");
            return;
        }
        String text = null;
        if (group.isJoin) {
            text = new StringBuilder("正在退出:").append(group.getName())
                    .toString();
        } else {
            text = new StringBuilder("正在加入:").append(group.getName())
                    .toString();
        }
        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG, text)
                .sendToTarget();
        ManagerInterface.threadPool.execute(new Runnable() {

            @Override
            public void run() {
                if (group.isJoin) {// 退圈
                    ResponseMessage rm = GroupService.getInstance().joinGroup(
                            false, group.getOrid(), group.getName(), null);
                    // Success needs all three of these: a response object, a network status of
                    // NET_SUCCESS, and a result of RESULT_OK. A failing status gives the
                    // network-failure text; a failing result gives the server message.
                    if ((rm != null) && (rm.getStatusCode() == HttpClient.NET_SUCCESS)) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            // The local lists are updated on the worker before the message is
                            // posted; the handler then rebinds the adapter from them.
                            leaveSucceed(group.getOrid());
                            uiHandler
                                    .obtainMessage(UIHandler.MSG_WHAT_LEAVE_SUCCEED,
                                            new StringBuilder(group.getName())
                                                    .append(": 我会在这里等你回来的 ( >﹏<。)～")
                                                    .toString())
                                    .sendToTarget();
                        } else {
                            uiHandler
                                    .obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED,
                                            new StringBuilder("退出失败:")
                                                    .append(rm.getMessage()).toString())
                                    .sendToTarget();
                        }
                    } else {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED,
                                "由于网络原因退出失败").sendToTarget();
                    }
                } else {// 加圈
                    // recommends is passed to the service only when it has at most one entry;
                    // otherwise null is passed.
                    ResponseMessage rm = GroupService.getInstance().joinGroup(
                            true, group.getOrid(), group.getName(),
                            (recommends.size() <= 1 ? recommends : null));
                    if ((rm != null) && (rm.getStatusCode() == HttpClient.NET_SUCCESS)) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            joinSucceed(group);
                            // The response object is read as a JoinResult, and isAgain chooses
                            // between the welcome-back text and the first-join text.
                            JoinResult result = (JoinResult) rm.getObj();
                            StringBuilder message = new StringBuilder();
                            if (result.isAgain)
                                message.append(group.getName()).append(
                                        ": 欢迎您回来 ^_^");
                            else
                                message.append(group.getName()).append(
                                        ": 欢迎您的加入 ^_^");
                            uiHandler.obtainMessage(
                                    UIHandler.MSG_WHAT_JOIN_SUCCEED,
                                    message.toString()).sendToTarget();
                            // A level-up toast is sent only for a rejoin that also upgraded. The
                            // 300 ms delay queues it behind the join-success toast.
                            if ((result.isAgain) && (result.upgrade)) {
                                Message msg = new Message();
                                msg.what = UIHandler.MSG_WHAT_SHOW_TOAST;
                                msg.arg1 = 1;
                                msg.obj = new StringBuilder(group.getName())
                                        .append(": 恭喜您").append(result.level)
                                        .append("级了！").toString();
                                uiHandler.sendMessageDelayed(msg, 300);
                            }
                        } else {
                            uiHandler.obtainMessage(
                                    UIHandler.MSG_WHAT_JOIN_FAILED,
                                    new StringBuilder("加入失败:")
                                            .append(rm.getMessage())
                                            .append("，稍后再试试吧").toString())
                                    .sendToTarget();
                        }
                    } else {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED,
                                "由于网络原因加入失败，稍后再试试吧").sendToTarget();
                    }
                }
            }
        });
    }

    /* 数据加载成功后更新界面试图 */
    private void onLoadSucceed() {
        // The banner is bound only when there is at least one item. Infinite looping is enabled
        // only for two or more, so a single image stays still.
        int size = turns.size();
        if (size > 0) {
            autoAdapter.setData(turns);
            autoAdapter.setInfiniteLoop(turns.size() > 1);
            autoScrollView.setAdapter(autoAdapter);
            autoScrollView.setOnPageChangeListener(autoAdapter);
            autoScrollView.startAutoScroll();
        }
        // The list adapter is set here, rather than in onCreate, because START_LOADING clears it
        // before every load.
        mainGroupAdapter.setData(JoinedGroup.getJoineds(), recommends, listView);
        listView.setAdapter(mainGroupAdapter);
        listView.setVisibility(View.VISIBLE);
    }

    /* 跳到热门圈子页面 */
    @Override
    public void startGroupList() {
        // Closes any opened row before leaving the screen.
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
        Intent intent = new Intent(this, GroupListActivity.class);
        startActivity(intent);
    }

    /* 跳到我的话题页面 */
    @Override
    public void startMineTopic() {
        // Closes any opened row before leaving the screen.
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
        Intent intent = new Intent(this, GroupMyTopicMainActivity.class);
        startActivity(intent);
    }

    /* 显示进度窗 */
    private void showProgressDialog(String message, boolean indeterminate) {
        // One non-cancelable dialog is created lazily and reused; later calls only change its
        // message, and show is skipped if it is already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    void dismissProgressDialog() {
        // Safe to call before any dialog exists or after it is gone, which the handler relies on
        // for every join and leave result.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    /**
     * Finds the first joined group with the given orid and always removes it from the joined list.
     * It is also moved back into recommends, marked not joined, only while recommends has fewer
     * than 5 entries. For example, with 4 recommends the left group becomes the fifth; with 5 it
     * disappears from both lists. An unknown orid changes nothing.
     */
    private void leaveSucceed(String orid) {
        Group removeItem = null;
        for (Group group : JoinedGroup.getJoineds()) {
            if (orid.equals(group.getOrid())) {
                removeItem = group;
                break;
            }
        }
        if (removeItem != null) {
            if (recommends.size() < 5) {
                removeItem.isJoin = false;
                recommends.add(removeItem);
            }
            JoinedGroup.getJoineds().remove(removeItem);
        }
    }

    /**
     * Returns at once for a null group or a null joined list. The group is added through
     * JoinedGroup.join only if no joined entry has the same orid, so a repeated success does not
     * add a duplicate. The first recommend with that orid is then removed.
     */
    private void joinSucceed(Group group) {
        if ((group == null) || (JoinedGroup.getJoineds() == null)) {
            return;
        }
        boolean isExist = false;
        for (Group item : JoinedGroup.getJoineds()) {
            if (group.getOrid().equals(item.getOrid())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            group.isJoin = true;
            JoinedGroup.join(group, false);
        }
        Group removeItem = null;
        for (Group item : recommends) {
            if (group.getOrid().equals(item.getOrid())) {
                removeItem = item;
                break;
            }
        }
        if (removeItem != null) {
            recommends.remove(removeItem);
        }
    }

    /**
     * A static class holding only a weak reference, so queued messages do not keep a finished
     * activity alive; messages that arrive after it is collected are dropped.
     */
    private static class UIHandler extends Handler {
        protected static final int WHAT_START_LOADING = 0;
        protected static final int WHAT_LOADSUCCESS = 1;
        protected static final int WHAT_LOADFIALED = 2;
        protected static final int WHAT_LOADERROR = 3;
        protected static final int WHAT_LOADSUCCESS_ICONUPDATE_FAILED = 4;
        /* 加圈成功 */
        protected static final int MSG_WHAT_JOIN_SUCCEED = 5;
        /* 加圈失败 */
        protected static final int MSG_WHAT_JOIN_FAILED = 6;
        /* 退圈成功 */
        protected static final int MSG_WHAT_LEAVE_SUCCEED = 7;
        /* 退圈失败 */
        protected static final int MSG_WHAT_LEAVE_FAILED = 8;
        /* 显示进度窗 */
        protected static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 9;
        /* 除菊花 */
        protected static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 10;
        protected static final int MSG_WHAT_SHOW_TOAST = 11;
        /* 关闭已打开的listView */
        protected static final int MSG_WHAT_CLOSE_LISTVIEW = 12;

        private final WeakReference<GroupMainAct> ref;

        public UIHandler(GroupMainAct fragment) {
            ref = new WeakReference<GroupMainAct>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupMainAct fragment = ref.get();
            if (fragment == null) {
                return;
            }
            // The loading bar is hidden for every message, so any result ends the loading state;
            // only START_LOADING shows it again below.
            fragment.loadingBar.hide();
            switch (msg.what) {
                case WHAT_START_LOADING:
                    // 开始加载
                    fragment.loadingBar.show(null);
                    // Both adapters are cleared so that stale rows and banner pages are not shown
                    // while a reload runs.
                    fragment.listView.setAdapter(null);
                    fragment.autoScrollView.setAdapter(null);
                    fragment.view.findViewById(
                            R.id.main_fragment_group_ll_getfailed).setVisibility(View.GONE);
                    fragment.listView.setVisibility(View.INVISIBLE);
                    break;
                case MSG_WHAT_CLOSE_LISTVIEW:
                    fragment.listView.closeOpenedItems();
                    break;
                case MSG_WHAT_LEAVE_SUCCEED:
                    // The join and leave results all rebind the adapter from the lists the worker
                    // has already updated, then close the progress dialog and show the text as a
                    // long toast.
                    fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(),
                            fragment.recommends, fragment.listView);
                    fragment.dismissProgressDialog();
                    Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case MSG_WHAT_LEAVE_FAILED:
                    fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(),
                            fragment.recommends, fragment.listView);
                    fragment.dismissProgressDialog();
                    Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case MSG_WHAT_JOIN_SUCCEED:
                    fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(),
                            fragment.recommends, fragment.listView);
                    fragment.dismissProgressDialog();
                    Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case MSG_WHAT_JOIN_FAILED:
                    fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(),
                            fragment.recommends, fragment.listView);
                    fragment.dismissProgressDialog();
                    Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case MSG_WHAT_SHOW_PROGRESSDIALOG:
                    fragment.showProgressDialog((String) msg.obj, false);
                    break;
                case MSG_WHAT_DISMISS_PROGRESSDIALOG:
                    fragment.dismissProgressDialog();
                    break;
                case MSG_WHAT_SHOW_TOAST:
                    Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case WHAT_LOADFIALED:// 数据获取失败的情况，重试
                    fragment.showFailedView(new StringBuilder("圈子数据获取失败：")
                            .append(msg.obj)
                            .append(",轻触屏幕重试！").toString());
                    break;
                case WHAT_LOADSUCCESS:
                    fragment.onLoadSucceed();
                    // obj is non-null only for the cache-result case, which adds the
                    // network-failure hint after the list is shown.
                    if (msg.obj != null) {
                        Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
                case WHAT_LOADSUCCESS_ICONUPDATE_FAILED:
                    // This also closes the progress dialog, then shows a short toast about the
                    // icon update before any optional message.
                    fragment.dismissProgressDialog();
                    fragment.onLoadSucceed();
                    Toast.makeText(fragment, "头像更新失败~",
                            Toast.LENGTH_SHORT).show();
                    if (msg.obj != null) {
                        Toast.makeText(fragment, (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
                case WHAT_LOADERROR:// 网络连接失败，请点击重试
                    // A connection failure uses the string resource connect_fail as the retry
                    // hint.
                    fragment.showFailedView(fragment.getString(R.string.connect_fail));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 列表的滑动与点击监听: 点击前部进入圈子详情, 滑动或点击后部时关闭已打开的项.
     */
    final BaseSwipeListViewListener baseSwipeListViewListenernew = new BaseSwipeListViewListener() {

        @Override
        public void onFirstListItem() {
        }

        @Override
        public void onLastListItem() {
        }

        @Override
        public void onStartOpen(int position, int action, boolean right) {
            // Posts MSG_WHAT_CLOSE_LISTVIEW when a row starts opening, so closeOpenedItems runs
            // after the current touch event.
            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
        }

        @Override
        public void onStartClose(int position, boolean right) {
        }

        @Override
        public void onClickFrontView(int position) {
            // Undoes the header offset: the first group row is reported as position 1 and becomes
            // adapter index 0.
            position--;
            // 如果没有item打开,就点击跳转到详情页面
            if (!listView.hasOpened()) {
                String orid = null;
                // The detail screen opens only when the item is a Group with a non-null orid,
                // which is passed under the INTENT_GROUPID extra key.
                Object obj = mainGroupAdapter.getItem(position);
                if ((obj != null) && (obj instanceof Group)) {
                    orid = ((Group) obj).getOrid();
                }
                if (orid != null) {
                    Intent i = new Intent(GroupMainAct.this, GroupDetailActivity.class);
                    i.putExtra("com.qm.group.activity.INTENT_GROUPID", orid);
                    startActivity(i);
                }
            }
        }

        @Override
        public void onClickBackView(int position) {
            // 当背景按钮被点击的时候调用
            uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
        }

        @Override
        public void onMove(int position, float x) {
        }

        @Override
        public void onChoiceStarted() {
        }

        @Override
        public void onChoiceEnded() {
        }

        @Override
        public void onChoiceChanged(int position, boolean selected) {
        }

        @Override
        public int onChangeSwipeMode(int position) {
            // 默认滑动模式
            return -1;
        }

        @Override
        public void onOpened(int position, boolean toRight) {
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
        }

        @Override
        public void onListChanged() {
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
        }
    };
}
