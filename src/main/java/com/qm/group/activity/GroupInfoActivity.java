/*
 * Shows the details of the group held by GroupDetailActivity and lets the user join or leave it.
 * onCreate reads that group, scales base pixel sizes by the UI scale and lays out every row. The
 * join button runs Join, which calls the group service on the shared thread pool. Results come
 * back as messages to UIHandler on the main thread, which swaps the button image, closes the
 * progress dialog and shows a toast. The group's isJoin flag decides which request is sent.
 */
package com.qm.group.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.bean.Group;
import com.qm.group.bean.JoinResult;
import com.qm.group.common.GroupUtils;
import com.qm.group.common.TaoxinReplace;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/**
 * 圈子详情Activity
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read in onCreate, which finishes the screen when it or its orid is missing, so all later
     * code relies on it being non-null.
     */
    private Group group;


    private ImageView join;
    private ProgressDialog progressDialog;


    /**
     * Base sizes in design pixels; onCreate multiplies each by Manager.getUiScale and stores the
     * real pixel values in the fields below.
     */
    private static final int BASE_PADDING = 15;
    private static final int BASE_SIZE_GROUPICON = 134;
    private static final int BASE_SIZE_USERICON = 88;
    private static final int BASE_TAG_W = 170;


    private static final int BASE_TEXTSIZE_GROUPNAME = 38;
    private static final int BASE_TEXTSIZE_GROUPBRIEF = 33;
    private static final int BASE_TEXTSIZE_INFOTAG = 33;
    private static final int BASE_TEXTSIZE_INFO = 33;
    private static final int BASE_TEXTSIZE_CONTENT = 30;
    private int padding;
    private int size_groupicon;
    private int size_usericon;


    private int tag_w;
    private float textsize_groupname;
    private float textsize_groupbrief;

    private float textsize_infotag;
    private float textsize_info;
    private float textsize_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The group comes from the detail screen's current instance, not from the Intent; when
        // that instance is absent, group stays null and the check below ends this screen.
        GroupDetailActivity gda = GroupDetailActivity.getInstance();
        if (gda != null) {
            group = gda.getGroup();
        }

        // An empty orid is treated like a missing one, since canLeave, join and leave are all
        // keyed by it.
        if (group == null || group.getOrid() == null || "".equals(group.getOrid())) {
            finish();
            return;
        }


        setContentView(R.layout.group_layout_info);

        // Sizes are truncated to int but text sizes stay fractional; with scale 0.5, padding
        // becomes (int) 7.5 = 7 and the group icon (int) 67.0 = 67.
        float scale = Manager.getUiScale(this);
        this.textsize_groupname = BASE_TEXTSIZE_GROUPNAME * scale;
        this.textsize_groupbrief = BASE_TEXTSIZE_GROUPBRIEF * scale;
        this.textsize_infotag = BASE_TEXTSIZE_INFOTAG * scale;
        this.textsize_info = BASE_TEXTSIZE_INFO * scale;
        this.textsize_content = BASE_TEXTSIZE_CONTENT * scale;

        this.size_groupicon = (int) (BASE_SIZE_GROUPICON * scale);
        this.size_usericon = (int) (BASE_SIZE_USERICON * scale);

        this.padding = (int) (BASE_PADDING * scale);
        this.tag_w = (int) (BASE_TAG_W * scale);


        // 标题
        TitleBarView titleBar = new TitleBarView(this, null);
        titleBar.title = "圈子详情";
        titleBar.setBackgroundColor(0xFFFECD06);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
        ((RelativeLayout) findViewById(R.id.group_info_title)).addView(titleBar);


        ImageView groupIcon = (ImageView) findViewById(R.id.group_info_img_groupicon);
        groupIcon.setPadding(padding * 2, padding, padding, padding);
        ViewGroup.LayoutParams groupIcon_params = groupIcon.getLayoutParams();
        // The box matches the padding set above: 2p left plus p right is 3p extra width, p top and
        // bottom is 2p extra height; at scale 1 that gives 134+45 = 179 by 134+30 = 164.
        groupIcon_params.width = size_groupicon + padding * 3;
        groupIcon_params.height = size_groupicon + padding * 2;

        TextView tv = (TextView) findViewById(R.id.group_info_tv_name);
        // Applied as raw pixels because the size is already scaled.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_groupname);
        tv.setTextColor(Color.BLACK);
        tv.setText(group.getName());

        tv = (TextView) findViewById(R.id.group_info_tv_brief);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_groupbrief);
        tv.setTextColor(0xFF999999);
        tv.setText(group.getBrief());

        tv = (TextView) findViewById(R.id.group_info_catalogtag);
        tv.setTextColor(0xFF666666);
        // Every tag label gets the same width tag_w, so the value texts beside them start at the
        // same offset.
        tv.getLayoutParams().width = tag_w;
        tv.setPadding(0, padding * 2, padding, padding * 2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_infotag);
        tv = (TextView) findViewById(R.id.group_info_tv_catalog);
        tv.setTextColor(0xFF999999);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_info);
        tv.setText(group.catalog);


        tv = (TextView) findViewById(R.id.group_info_postnumtag);
        tv.getLayoutParams().width = tag_w;
        tv.setTextColor(0xFF666666);
        tv.setPadding(0, padding * 2, padding, padding * 2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_infotag);
        tv = (TextView) findViewById(R.id.group_info_tv_postnum);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_info);
        tv.setTextColor(0xFF999999);
        tv.setText(StringUtil.getViewNumString(group.topicNum));

        tv = (TextView) findViewById(R.id.group_info_usertag);
        tv.getLayoutParams().width = tag_w;
        tv.setPadding(0, padding * 2, padding, padding * 2);
        tv.setTextColor(0xFF666666);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_infotag);
        tv = (TextView) findViewById(R.id.group_info_tv_user);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_info);
        tv.setTextColor(0xFF999999);
        // Owner name and owner icon share a gap of padding*3/2, which integer math makes 22 when
        // padding is 15.
        tv.setPadding(0, 0, 0, padding * 3 / 2);
        tv.setText(group.getGroupOwner().getuName());


        ImageView userIcon = (ImageView) findViewById(R.id.group_info_img_user);
        userIcon.setPadding(0, padding * 3 / 2, 0, 0);

        ViewGroup.LayoutParams userIcon_params = userIcon.getLayoutParams();
        userIcon_params.width = size_usericon + padding * 3;
        // At scale 1 the owner icon box is 88+45 = 133 wide and 88+60 = 148 high.
        userIcon_params.height = size_usericon + padding * 4;


        join = (ImageView) findViewById(R.id.group_info_img_join);
        join.setPadding(padding, padding * 2, padding * 2, padding * 2);

        // Leave image when joined, join image otherwise; UIHandler swaps it after each successful
        // request.
        if (group.isJoin) {
            join.setImageBitmap(Manager.decodeBitmap(getResources(), R.drawable.group_leave));
        } else {
            join.setImageBitmap(Manager.decodeBitmap(getResources(), R.drawable.group_join));
        }


        join.setOnClickListener(this);

        // Visibility depends only on JoinedGroup.canLeave for this orid, not on isJoin; when that
        // returns false the button is gone and Join cannot be reached.
        if (!JoinedGroup.canLeave(group.getOrid())) {
            join.setVisibility(View.GONE);
        } else {
            join.setVisibility(View.VISIBLE);
        }


        tv = (TextView) findViewById(R.id.group_info_ruletag);
        tv.getLayoutParams().width = tag_w;
        tv.setPadding(0, padding * 2, padding, padding * 2);
        tv.setTextColor(0xFF666666);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_infotag);
        tv = (TextView) findViewById(R.id.group_info_tv_rule);
        tv.setPadding(padding * 2, 0, padding * 2, padding * 2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textsize_content);
        tv.setTextColor(0xFF999999);

        // Each "[桃心]" marker in the summary is handled by TaoxinReplace with the heart drawable,
        // which also receives the info text size cut to an int.
        TaoxinReplace imgSpan = new TaoxinReplace("[桃心]", ContextCompat.getDrawable(getApplicationContext(), R.drawable.group_detail_taoxin));
        tv.setText(imgSpan.replace(group.summary, (int) textsize_info));

        LinearLayout.LayoutParams topline_Params = (LinearLayout.LayoutParams) findViewById(R.id.group_info_topline).getLayoutParams();
        // padding*2/3 uses integer division: 15 gives 10, 7 gives 4.
        topline_Params.setMargins(0, padding * 2 / 3, 0, 0);
        topline_Params = (LinearLayout.LayoutParams) findViewById(R.id.group_info_rule_topline).getLayoutParams();
        topline_Params.setMargins(0, padding * 2 / 3, 0, 0);


        //图片载入
        ImageHelper.setRoundImageWithCache(group.getUrlIcon(), groupIcon, R.drawable.default_group_icon, true, false, 0, null, true);
        // The owner icon URL is built from the owner's iconDetail by GroupUtils; each icon has its
        // own default drawable.
        ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(group.getGroupOwner().iconDetail), userIcon, R.drawable.default_group_user_icon, false, false, 0, null, true);//头像

    }



    /**
     * Message codes for UIHandler; every message built in Join carries its toast or dialog text in
     * obj.
     */
    private static final int MSG_WHAT_JOIN_SUCCEED = 3;
    private static final int MSG_WHAT_JOIN_FAILED = 4;
    private static final int MSG_WHAT_LEAVE_SUCCEED = 5;
    private static final int MSG_WHAT_LEAVE_FAILED = 6;
    private static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 7;
    private static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 8;
    private static final int MSG_WHAT_SHOW_TOAST = 9;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_info_img_join:
                Join(group);

                break;
        }

    }

    /**
     * Picks leave or join from group.isJoin, shows a non-cancelable progress dialog with the
     * matching text, then makes the network call on the pool thread. Every outcome posts exactly
     * one result message, and each of those closes the dialog.
     */
    public void Join(final Group group) {
        String str;
        if (group.isJoin) {
            str = "正在退出:" + group.getName();
        } else {
            str = "正在加入:" + group.getName();
        }
        uiHandler.obtainMessage(MSG_WHAT_SHOW_PROGRESSDIALOG, str).sendToTarget();

        ManagerInterface.threadPool.execute(new Runnable() {

            @Override
            public void run() {
                if (group.isJoin) {//退出圈子
                    // A null response or non-success status counts as a network failure; a success
                    // status with a result other than RESULT_OK is a refusal, and its message is
                    // shown.
                    ResponseMessage rm = GroupService.getInstance().joinGroup(false, group.getOrid(), group.getName(), null);
                    if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {//成功
                            // isJoin is cleared before JoinedGroup.leave and the message, so the
                            // next tap sends a join request.
                            group.isJoin = false;

                            JoinedGroup.leave(group.getOrid(), true);

                            uiHandler.obtainMessage(MSG_WHAT_LEAVE_SUCCEED, group.getName() + ": 我会在这里等你回来的 ( >﹏<。)～").sendToTarget();
                        } else {//失败
                            uiHandler.obtainMessage(MSG_WHAT_LEAVE_FAILED, "退出失败:" + rm.getMessage()).sendToTarget();
                        }
                    } else {//与服务器连接问题
                        uiHandler.obtainMessage(MSG_WHAT_LEAVE_FAILED, "由于网络原因退出失败").sendToTarget();
                    }
                } else {//加入圈子
                    ResponseMessage rm = GroupService.getInstance().joinGroup(true, group.getOrid(), group.getName(), null);
                    if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {//成功

                            // On success the response object is cast to JoinResult; isAgain picks
                            // the welcome-back text over the first-join text.
                            JoinResult obj = (JoinResult) rm.getObj();
                            StringBuilder sb = new StringBuilder();
                            if (obj.isAgain) {
                                sb.append(group.getName()).append(": 欢迎您回来 ^_^");
                            } else {
                                sb.append(group.getName()).append(": 欢迎您的加入 ^_^");
                            }

                            JoinedGroup.join(group, false);

                            uiHandler.obtainMessage(MSG_WHAT_JOIN_SUCCEED, sb.toString()).sendToTarget();

                            // The level-up toast is sent only for a rejoin that reports an
                            // upgrade, 300 ms after the join message is queued. arg1 = 1 serves as
                            // the toast duration, the value of Toast.LENGTH_LONG.
                            if (obj.isAgain && obj.upgrade) {
                                //升级了
                                Message msg = new Message();
                                msg.what = MSG_WHAT_SHOW_TOAST;
                                msg.arg1 = 1;
                                msg.obj = group.getName() + ": 恭喜您" + obj.level + "级了！";
                                //延迟显示
                                uiHandler.sendMessageDelayed(msg, 300);
                            }


                        } else {//失败
                            uiHandler.obtainMessage(MSG_WHAT_JOIN_FAILED, "加入失败:" + rm.getMessage() + "，稍后再试试吧").sendToTarget();
                        }
                    } else {//与服务器连接问题
                        uiHandler.obtainMessage(MSG_WHAT_JOIN_FAILED, "由于网络原因加入失败，稍后再试试吧").sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Holds the activity weakly so queued or delayed messages do not keep a finished screen in
     * memory; once it is collected, messages are dropped.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<GroupInfoActivity> ref;

        UIHandler(GroupInfoActivity act) {
            ref = new WeakReference<GroupInfoActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {

            GroupInfoActivity act = ref.get();
            if (act != null) {

                // Result codes close the progress dialog before toasting; the two success codes
                // also switch the button to the image for the opposite action.
                switch (msg.what) {


                    case MSG_WHAT_JOIN_SUCCEED://加入成功
                        act.join.setImageBitmap(Manager.decodeBitmap(act.getResources(), R.drawable.group_leave));
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_JOIN_FAILED://加入失敗
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_LEAVE_SUCCEED://退出成功
                        act.join.setImageBitmap(Manager.decodeBitmap(act.getResources(), R.drawable.group_join));
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_LEAVE_FAILED://退出失败
                        act.dismissProgressDialog();
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_WHAT_SHOW_PROGRESSDIALOG:
                        act.showProgressDialog((String) msg.obj, false);
                        break;
                    case MSG_WHAT_DISMISS_PROGRESSDIALOG:
                        act.dismissProgressDialog();
                        break;
                    case MSG_WHAT_SHOW_TOAST:
                        // The duration comes from arg1 as set by the sender.
                        Toast.makeText(act, (String) msg.obj, msg.arg1).show();
                        break;

                }

                super.handleMessage(msg);
            }
        }
    }

    /**
     * Created together with the activity on the main thread, so messages posted from the pool
     * thread are handled there.
     */
    private final UIHandler uiHandler = new UIHandler(this);


    /**
     * Reuses one non-cancelable dialog: later calls only change the message and indeterminate
     * flag, and show is skipped while visible, so repeated calls never stack dialogs.
     */
    private void showProgressDialog(String message, boolean indeterminate) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    void dismissProgressDialog() {

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page with flag false here and true in onPause, so each visible period is
        // reported as a pair.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }


    @Override
    public String getBasePageName() {
        // Fixed label, the same for every group.
        return new StringBuilder("圈子-圈子信息").toString();
    }

}
