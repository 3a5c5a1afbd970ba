/*
 * Displays group catalogs and the groups of the selected catalog, loaded from the network on a
 * pool thread, with a per-group button to join or leave. Worker runnables never touch views; each
 * outcome is posted as a message to UIHandler, which then updates the adapters, loading bar,
 * failure view, progress dialog and toasts on the handler's thread. The catalogs list is passed to
 * GroupService.listGroupByCatalog on the worker and read afterwards by the handler and by
 * onItemClick. Tapping the failure view repeats the load, and tapping a group row opens its detail
 * screen.
 */
package com.qm.group.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.adapter.GroupCatalogAdapter;
import com.qm.group.adapter.GroupListAdapter;
import com.qm.group.bean.Group;
import com.qm.group.bean.GroupCatalog;
import com.qm.group.bean.JoinResult;
import com.qm.group.common.GroupUtils;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Serves as click listener for the failure view, item listener for both lists and callback for the
 * join/leave button reported by GroupListAdapter.
 */
public class GroupListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        GroupListAdapter.CallBack {
    
    /**
     * 定义listview
     */
    private ListView lv_catalog, lv_group;
    /**
     * The catalog adapter holds the highlighted index; the group adapter is given the groups of
     * the selected catalog through setGroups.
     */
    private GroupCatalogAdapter adapter_catalog;
    private GroupListAdapter adapter_group;

    /**
     * Shared across threads: the worker passes it to the service, the handler reads it on message
     * 200, and onItemClick indexes it by the clicked row position.
     */
    private ArrayList<GroupCatalog> catalogs;

    // 当前列表数据获取失败时，显示失败信息
    private View failedView;
    private TextView failedTextView;

    private RelativeLayout mainLayout;
    private TitleBarView titleBar;

    /**
     * Assigned only in onResume, so btnClick depends on the activity having resumed before a
     * button press.
     */
    private XbMessageBox msgBox;
    private XbLoadingBar loadingBar;
    
    /**
     * Created lazily by showProgressDialog and reused for every later request.
     */
    private ProgressDialog progressDialog;

    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity; the worker runnables post all results here.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages, including the delayed level-up
     * toast, do not keep a finished activity reachable.
     */
    private static class UIHandler extends Handler {
        /**
         * 开始网络通讯
         */
        protected static final int MSG_WHAT_START_NETWORK = 1;
        /**
         * 列表数据获取失败
         */
        protected static final int MSG_WHAT_GET_FAILED = 2;
        
        
        /**
         * 加入圈子成功
         */
        protected static final int MSG_WHAT_JOIN_SUCCEED = 3;
        /**
         * 加入圈子失败
         */
        protected static final int MSG_WHAT_JOIN_FAILED = 4;
        /**
         * 圈子退出成功
         */
        protected static final int MSG_WHAT_LEAVE_SUCCEED = 5;
        /**
         * 圈子退出失败
         */
        protected static final int MSG_WHAT_LEAVE_FAILED = 6;
        
        /**
         * 显示进度等待
         */
        protected static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 7;
        /**
         * 关闭进度等待
         */
        protected static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 8;
        /**
         * 加入成功后升级，显示Toast
         */
        protected static final int MSG_WHAT_SHOW_TOAST = 9;

        private final WeakReference<GroupListActivity> ref;
        
        UIHandler(GroupListActivity act){
            this.ref = new WeakReference<GroupListActivity>(act);
        }
        
        @Override
        public void handleMessage(Message msg) {
            GroupListActivity act = ref.get();
            // Once the activity has been collected, pending messages are dropped.
            if (act == null) {
                return;
            }
            switch (msg.what) {
            case MSG_WHAT_START_NETWORK:
                // Hides the previous failure text before the loading bar appears for a new
                // attempt.
                act.failedView.setVisibility(View.GONE);
                act.loadingBar.show();
                break;
                
            case MSG_WHAT_LEAVE_SUCCEED:
                // The adapter's data was already changed on the worker by leaveSucceed, so this
                // only redraws the list before closing the dialog and showing msg.obj.
                act.adapter_group.notifyDataSetChanged();
                act.dismissProgressDialog();
                Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
                
            case MSG_WHAT_LEAVE_FAILED:
                act.dismissProgressDialog();
                Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;

            case MSG_WHAT_JOIN_SUCCEED:
                // As with leaving, joinSucceed has already updated the adapter on the worker; this
                // redraws and reports the welcome text.
                act.adapter_group.notifyDataSetChanged();
                act.dismissProgressDialog();
                Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
                
            case MSG_WHAT_JOIN_FAILED:
                act.dismissProgressDialog();
                Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
                break;
            case MSG_WHAT_GET_FAILED:
                // msg.obj is the server text from rm.getMessage(), embedded in a prompt that
                // invites a retry tap.
                act.showFailedView("加载失败："+msg.obj+",轻触屏幕重试！");
                act.loadingBar.hide();
                break;
            case MSG_WHAT_SHOW_PROGRESSDIALOG:
                // Always non-indeterminate; the text is the "leaving" or "joining" line built in
                // btnClick.
                act.showProgressDialog((String)msg.obj, false);
                break;
            case MSG_WHAT_DISMISS_PROGRESSDIALOG:
                act.dismissProgressDialog();
                break;
                
            case MSG_WHAT_SHOW_TOAST:
                // The toast duration is taken from arg1, which btnClick sets to Toast.LENGTH_LONG.
                Toast.makeText(act, (String)msg.obj, msg.arg1).show();
                break;

            // Code 200 follows a successful load: with at least one catalog both list containers
            // are shown and catalog 0 is selected with its groups; with none, the failure view
            // shows an empty-data message.
            case 200:
                if (act.catalogs.size() > 0) {
                    act.findViewById(R.id.group_list_ll_catalog).setVisibility(View.VISIBLE);
                    act.findViewById(R.id.group_list_ll_group).setVisibility(View.VISIBLE);
                    act.adapter_catalog.setCurrentIndex(0);
                    act.adapter_group.setGroups(act.catalogs.get(0).getGroups());
                } else {
                    act.showFailedView("没有圈子信息，稍后再试吧^_^");
                }
                act.loadingBar.hide();
                break;

            // Code -1 means no response or a status other than NET_SUCCESS.
            case -1:
                act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
                act.loadingBar.hide();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root layout is kept because the message box and loading bar are both built on it.
        mainLayout = (RelativeLayout) View.inflate(this, R.layout.group_layout_list, null);
        setContentView(mainLayout);
        
        
        catalogs = new ArrayList<GroupCatalog>();
        
        // 标题
        titleBar = new TitleBarView(this, null);
        titleBar.title = "圈子列表";
        titleBar.setBackgroundColor(0xfffecd06);
        // The title bar spans the full screen width at TitleBarView.height.
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
        ((RelativeLayout) findViewById(R.id.group_list_title)).addView(titleBar);

        // 列表
        lv_catalog = (ListView) findViewById(R.id.group_list_lv_catalog);
        adapter_catalog = new GroupCatalogAdapter(this, catalogs, lv_catalog);
        lv_catalog.setAdapter(adapter_catalog);
        lv_catalog.setOnItemClickListener(this);

        lv_group = (ListView) findViewById(R.id.group_list_lv_group);
        // Starts without groups (null) until message 200 supplies the first catalog's list.
        adapter_group = new GroupListAdapter(this, this, null);
        lv_group.setAdapter(adapter_group);
        lv_group.setOnItemClickListener(this);

        // 失败视图设置监听等
        failedView = findViewById(R.id.group_list_ll_getfailed);
        failedTextView = (TextView) findViewById(R.id.group_list_tv_getfailed);
        failedView.setOnClickListener(this);

        loadingBar = XbLoadingBar.build(mainLayout, this);
        
        // 加载
        listGroupByCatalogFromNet(150);
    }

    /**
     * Posts START_NETWORK first so the loading bar shows, then on a pool thread sleeps delay ms
     * and calls the service, mapping the outcome to exactly one message: 200, GET_FAILED with the
     * server message, or -1. An interrupt during the sleep is printed and the load still goes
     * ahead.
     */
    private void listGroupByCatalogFromNet(final int delay) {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
        
        ManagerInterface.threadPool.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ResponseMessage rm = GroupService.getInstance().listGroupByCatalog(catalogs);
                // A null response or failed status is treated as a network error; only a reached
                // server is checked for RESULT_OK.
                if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                    if (rm.getResult() == ResponseMessage.RESULT_OK) {
                        uiHandler.sendEmptyMessage(200);
                    } else {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
                    }
                } else {
                    uiHandler.sendEmptyMessage(-1);
                }
            }

        });

    }

    /**
     * 显示获取列表失败界面
     */
    private void showFailedView(String message) {
        // Used for errors and for an empty result alike, so tapping it always retries the load.
        failedTextView.setText(message);
        failedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.group_list_ll_getfailed:
            // 列表获取失败，轻触屏幕再次获取
            listGroupByCatalogFromNet(0);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.group_list_lv_catalog:
            // The same position selects the highlighted catalog and the groups passed to the group
            // adapter.
            adapter_catalog.setCurrentIndex(position);
            ArrayList<Group> groups = catalogs.get(position).getGroups();
            adapter_group.setGroups(groups);
            break;
        case R.id.group_list_lv_group:
            Object obj = adapter_group.getItem(position);
            // Only rows whose item is a Group open the detail screen, which receives the group's
            // getOrid() under the extra key below.
            if (obj instanceof Group) {
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra("com.qm.group.activity.INTENT_GROUPID", ((Group) obj).getOrid());
                startActivity(intent);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void btnClick(final Group group) {
        
        // The login check guards joining only: with isJoin false and checkUser() returning 1 the
        // login prompt appears and nothing is sent, while leaving skips the check.
        if (group.isJoin == false // 未登录
                && GroupUtils.checkUser()==1) {
            msgBox.showToLogin(this, "您还没有登录！");
            return;
        }
        String text = null;
        if(group.isJoin){
            //退出
            text = "正在退出:"+group.getName();
        } else {
            //加入
            text = "正在加入:"+group.getName();
        }
        // The dialog is raised through the handler, so it appears when this message is processed
        // rather than inline.
        uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG, text).sendToTarget();
        
        ManagerInterface.threadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                // isJoin is read again on the worker; true sends joinGroup(false, ...) to leave,
                // false sends joinGroup(true, ...) to join.
                if(group.isJoin){
                    //退出
                    ResponseMessage rm = GroupService.getInstance().joinGroup(false, group.getOrid(), group.getName(),null);
                    if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            // The adapter is updated on the worker before the handler calls
                            // notifyDataSetChanged.
                            adapter_group.leaveSucceed(group.getOrid());
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_SUCCEED, group.getName()+": 我会在这里等你回来的 ( >﹏<。)～").sendToTarget();
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED, "退出失败:"+rm.getMessage()).sendToTarget();
                        }
                    } else {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED, "由于网络原因退出失败").sendToTarget();
                    }
                } else {
                    //加入
                    ResponseMessage rm = GroupService.getInstance().joinGroup(true, group.getOrid(), group.getName(),null);
                    if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            //成功
                            JoinResult result = (JoinResult) rm.getObj();
                            StringBuilder message = new StringBuilder();
                            if (result.isAgain) {//再次加入
                                message.append(group.getName()).append(": 欢迎您回来 ^_^");
                            } else {
                                message.append(group.getName()).append(": 欢迎您的加入 ^_^");
                            }
                            adapter_group.joinSucceed(group);
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_SUCCEED, message.toString()).sendToTarget();
                            // The level-up toast is only for a rejoin that reports upgrade, and is
                            // posted 300 ms later so it comes after the join success message.
                            if (result.isAgain && result.upgrade) {//升级
                                Message msg = new Message();
                                msg.what = UIHandler.MSG_WHAT_SHOW_TOAST;
                                msg.arg1 = Toast.LENGTH_LONG;
                                msg.obj = group.getName()+": 恭喜您"+result.level+"级了！";
                                uiHandler.sendMessageDelayed(msg, 300);
                            }
                        } else {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED, "加入失败:" + rm.getMessage()+"，稍后再试试吧").sendToTarget();
                        }
                    } else {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED, "由于网络原因加入失败，稍后再试试吧").sendToTarget();
                    }
                }
            }
        });
    }
    
    /**
     * Reuses one non-cancelable dialog, replacing its text, and calls show only when it is not
     * already visible, so back-to-back requests do not stack dialogs.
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

    void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so every result case can
        // call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        // The message box and loading bar are rebuilt on each resume, before super.onResume.
        msgBox = XbMessageBox.build(mainLayout, this);
        loadingBar = XbLoadingBar.build(mainLayout, this);
        super.onResume();
        // Resume reports the page to Third_UM with false; onPause reports it with true.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }
    
    @Override
    public String getBasePageName() {
        return new StringBuilder("圈子-列表").toString();
    }
}
