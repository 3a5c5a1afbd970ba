/*
 * Shows the user's toys (NFC labels) in a list and lets each row unbind a toy or allow or deny its
 * login. onCreate builds the title bar, adapter and loading view, then requests the list.
 * loadData, toyLoginControl and toyDelete each send a request through ALREVEL_Client with a
 * callback that shows a non-cancelable progress dialog and posts status codes to UIHandler, which
 * swaps adapters and loading states. The label list field is shared state: a successful query
 * replaces it, and handler cases and isLoginCheck rebind the adapter to it. Row actions run only
 * after isLoginCheck passes.
 */
package com.qm.toy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabeNor.domain.Domain_NFCLabel;
import com.brabeNor.request.Request_NFCAllowedLogin;
import com.brabeNor.request.Request_QueryMyToys;
import com.brabeNor.request.Request_UnBingdingNFCLabel;
import com.brabeNor.response.Response_NFCAllowedLogin;
import com.brabeNor.response.Response_QueryMyToys;
import com.brabeNor.response.Response_UnBingdingNFCLabel;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.bean.SearchCondition;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.toy.adapter.MyToysAdapter;
import com.qm.toy.ui.ToyItemUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;
import com.alrevel.client.third.Third_UM;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyToysActivity extends BaseActivity {
    private WeakReference<MyToysActivity> ref;
    protected HomeTitleUI titleUI;
    private RelativeLayout mainLayout;
    private ListView listView;
    private LoadingUI loadingUI;
    private MyToysAdapter allAdapter;

    /**
     * Labels currently backing the list. It starts empty and is replaced as a whole, never edited
     * in place, by the query response and by setAllData.
     */
    private List<Domain_NFCLabel> domain_nfcLabelArrayList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_toys);
        mainLayout=(RelativeLayout) findViewById(R.id.my_toys_mainlayout);
        listView= (ListView) mainLayout.findViewById(R.id.toy_my_ui_list_lv);
        titleUI = HomeTitleUI.setupForMyArt(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback,true);
        // The id must be set before the layout params below reference it, because a BELOW rule
        // points at a view id.
        titleUI.setId(R.id.my_toys_title_ui);
        titleUI.setTitle(getString(R.string.app_name_toy));
        // These params make the loading view fill the space under the title bar rather than
        // overlap it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleUI.getId());
        //绑定列表
        allAdapter = new MyToysAdapter(this,toyItemUICallback);
        //绑定加载框
        loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
        loadingUI.setLayoutParams(lp);
        //设置查询条件
        condition = new SearchCondition();
        // The condition has to exist before loadData runs, because the query sends this object
        // with its request; until this line the field is null.
        condition.setType(XbResourceType.XBRESTYPE_TOY);
        loadData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same page report is sent here with true and in onResume with false.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
        // A list load that ended in the failed state is retried through the loading callback each
        // time the page resumes.
        if (loadingUI.isFailed()) {
            loadingUICallback.reload();
        }
    }

    @Override
    public String getBasePageName() {
        return getString(R.string.app_name_toy);
    }
    /**
     * Returns true when an account is logged in. Otherwise it shows a toast, and if labels are
     * already held it rebinds the adapter to them, so the rows keep their last loaded data. It
     * then returns false, and the calling row action is skipped.
     */
    private Boolean isLoginCheck() {
        if (Manager.accountInfo.isLogin())
            return true;
        Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
        if (domain_nfcLabelArrayList.size() > 0) {
            allAdapter.setData(domain_nfcLabelArrayList);
            listView.setAdapter(allAdapter);
        }
        return false;
    }

    /**
     * Query filter for the toy list. It is set to the toy resource type in onCreate and passed on
     * every list request.
     */
    private SearchCondition condition;

    /*加载玩具列表*/
    private void loadData(final int delay) {
        final Request_QueryMyToys request_queryMyToys = new Request_QueryMyToys();
        // The server prefix is configured again before each request. toyLoginControl and toyDelete
        // do the same.
        ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
        ALREVEL_Client.sendRequest(request_queryMyToys.getBaseRequest(), condition, 1, new ALREVEL_Client.OkHttpCallBack() {
            // A field initializer of the callback, so the dialog appears when the callback is
            // built, before sendRequest is called. onFinish dismisses it.
            final ProgressDialog progressDialog = showProgress("加载玩具列表中", false);

            @Override
            public void onStart() {
                // The start message clears the list's adapter and puts the loading view into its
                // loading state.
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, 0, 0).sendToTarget();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                // No handler case matches the finish codes, so these messages only reach Handler's
                // default handling.
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FINISH, 0, 0).sendToTarget();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure sends the localized network error string as msg.obj, which
                // failedLoading then displays.
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }

            @Override
            public void onSuccess(Call call, BaseResponse baseResponse) {
                Response_QueryMyToys response_queryMyToys = new Response_QueryMyToys();
                response_queryMyToys.setBaseResponse(baseResponse);
                // The shared list is replaced on the callback's thread. The succeed message that
                // follows makes the handler bind the adapter to this new list.
                domain_nfcLabelArrayList = response_queryMyToys.getNfcLabelList();
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED, 0, 0).sendToTarget();
            }

            @Override
            public void onError(Call call, BaseResponse baseResponse) {
                // A server-reported error passes the response's own message to the loading view.
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED, 0, 0, baseResponse.getMessage()).sendToTarget();
            }
        });
    }

    /*玩具授权登录设置*/
    private void toyLoginControl(int delay,final Boolean isAllowedLogin, String NFCID) {
        // Sends one NFC id with the allowed flag, encoded as the string "true" or "false". It uses
        // a null condition and 2 where the list query passes its condition and 1.
        final Request_NFCAllowedLogin request_nfcAllowedLogin = new Request_NFCAllowedLogin();
        ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
        request_nfcAllowedLogin.setnFCID(NFCID);
        request_nfcAllowedLogin.setAllowedLogin(isAllowedLogin ? "true" : "false");
        ALREVEL_Client.sendRequest(request_nfcAllowedLogin.getBaseRequest(), null, 2, new ALREVEL_Client.OkHttpCallBack() {
            final ProgressDialog progressDialog = showProgress("处理中", false);

            @Override
            public void onStart() {
                // The boolean picks the allow or deny code, so one callback serves both buttons.
                uiHandler.obtainMessage(isAllowedLogin ? UIHandler.MSG_WHAT_ALLOWREG_START : UIHandler.MSG_WHAT_DENYREG_START, 0, 0).sendToTarget();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                uiHandler.obtainMessage(isAllowedLogin ? UIHandler.MSG_WHAT_ALLOWREG_FINISH : UIHandler.MSG_WHAT_DENYREG_FINISH, 0, 0).sendToTarget();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_ALLOWREG_FAILED, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }

            @Override
            public void onSuccess(Call call, BaseResponse baseResponse) {
                Response_NFCAllowedLogin response_nfcAllowedLogin = new Response_NFCAllowedLogin();
                response_nfcAllowedLogin.setBaseResponse(baseResponse);
                Domain_NFCLabel domain_nfcLabel = response_nfcAllowedLogin.getDomain_nfcLabel();
                // The adapter is updated only when the response carries a label, using that
                // label's id. The succeed message is posted either way.
                if (domain_nfcLabel != null) {
                    allAdapter.toyLoginSetting(domain_nfcLabel.getNFCID(),isAllowedLogin);
                }
                uiHandler.obtainMessage(isAllowedLogin ? UIHandler.MSG_WHAT_ALLOWREG_SUCCEED : UIHandler.MSG_WHAT_DENYREG_SUCCEED, 0, 0).sendToTarget();
            }

            @Override
            public void onError(Call call, BaseResponse baseResponse) {
                uiHandler.obtainMessage(isAllowedLogin ? UIHandler.MSG_WHAT_ALLOWREG_FAILED : UIHandler.MSG_WHAT_DENYREG_FAILED, 0, 0, baseResponse.getMessage()).sendToTarget();
            }
        });
    }

    //@brief 进度指示对话框显示
    private ProgressDialog showProgress(String msg, Boolean cancelable) {
        // Builds and shows the dialog at once, then returns it so the caller can dismiss it later.
        ProgressDialog ret = new ProgressDialog(this);
        ret.setCancelable(cancelable);
        ret.setMessage(msg);
        ret.show();
        return ret;
    }
    /*解绑玩具*/
    private void toyDelete(int delay, String NFCID) {
        // Asks the server to unbind the label with the given NFC id, then lets the adapter drop
        // the matching row.
        final Request_UnBingdingNFCLabel request_unBingdingNFCLabel = new Request_UnBingdingNFCLabel();
        ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
        request_unBingdingNFCLabel.setnFCID(NFCID);
        ALREVEL_Client.sendRequest(request_unBingdingNFCLabel.getBaseRequest(), null, 2, new ALREVEL_Client.OkHttpCallBack() {
            final ProgressDialog progressDialog = showProgress("处理中", false);

            @Override
            public void onStart() {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_DEL_START, 0, 0).sendToTarget();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_DEL_FINISH, 0, 0).sendToTarget();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_DEL_FAILED, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }

            @Override
            public void onSuccess(Call call, BaseResponse baseResponse) {
                Response_UnBingdingNFCLabel response_unBingdingNFCLabel = new Response_UnBingdingNFCLabel();
                response_unBingdingNFCLabel.setBaseResponse(baseResponse);
                // The row removed is the one named by the id the server returns, not necessarily
                // the argument. Without a returned label, no row changes.
                Domain_NFCLabel domain_nfcLabel = response_unBingdingNFCLabel.getDomain_nfcLabel();
                if (domain_nfcLabel != null) {
                    allAdapter.unbindToy(domain_nfcLabel.getNFCID());
                }
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_DEL_SUCCEED, 0, 0).sendToTarget();
            }

            @Override
            public void onError(Call call, BaseResponse baseResponse) {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_DEL_FAILED, 0, 0, baseResponse.getMessage()).sendToTarget();
            }
        });
    }
    //@brief 消息处理器
    private static class UIHandler extends Handler {
        private final WeakReference<MyToysActivity> ref;

        /**
         * Codes 1 to 12 are start, failed and succeed for load, allow, deny and delete. Codes 13
         * to 16 are the finish codes. They must stay distinct, because handleMessage switches on
         * them.
         */
        protected static final int MSG_WHAT_LOADING_START = 1;
        protected static final int MSG_WHAT_LOAD_FAILED = 2;
        protected static final int MSG_WHAT_LOAD_SUCCEED = 3;
        protected static final int MSG_WHAT_ALLOWREG_START = 4;
        protected static final int MSG_WHAT_ALLOWREG_FAILED = 5;
        protected static final int MSG_WHAT_ALLOWREG_SUCCEED = 6;
        protected static final int MSG_WHAT_DENYREG_START = 7;
        protected static final int MSG_WHAT_DENYREG_FAILED = 8;
        protected static final int MSG_WHAT_DENYREG_SUCCEED = 9;
        protected static final int MSG_WHAT_DEL_START = 10;
        protected static final int MSG_WHAT_DEL_FAILED = 11;
        protected static final int MSG_WHAT_DEL_SUCCEED = 12;

        protected static final int MSG_WHAT_LOAD_FINISH = 13;
        protected static final int MSG_WHAT_ALLOWREG_FINISH = 14;
        protected static final int MSG_WHAT_DENYREG_FINISH = 15;
        protected static final int MSG_WHAT_DEL_FINISH = 16;

        public UIHandler(MyToysActivity act) {
            ref = new WeakReference<MyToysActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MyToysActivity act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_LOADING_START:
                    // The adapter is detached while loading, so stale rows do not show under the
                    // loading view.
                    act.listView.setAdapter(null);
                    act.loadingUI.startLoading(null);
                    break;
                case MSG_WHAT_LOAD_FAILED:
                    act.loadingUI.failedLoading((String) msg.obj);
                    break;
                case MSG_WHAT_LOAD_SUCCEED:
                    act.allAdapter.setData(act.domain_nfcLabelArrayList);
                    act.listView.setAdapter(act.allAdapter);
                    act.loadingUI.succeedLoading();
                    break;
                case MSG_WHAT_ALLOWREG_FAILED:
                case MSG_WHAT_DENYREG_FAILED:
                case MSG_WHAT_DEL_FAILED:
                    // After a failed allow, deny or delete, the adapter is rebound to the
                    // activity's stored list, which restores the rows from the last load.
                    act.allAdapter.setData(act.domain_nfcLabelArrayList);
                    act.listView.setAdapter(act.allAdapter);
                    break;
                case MSG_WHAT_ALLOWREG_SUCCEED:
                case MSG_WHAT_DENYREG_SUCCEED:
                case MSG_WHAT_DEL_SUCCEED:
                    // On success the adapter has already been changed in onSuccess. Setting it
                    // again on the list view redraws the rows.
                    act.listView.setAdapter(act.allAdapter);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created with the activity, so the handler is bound to that thread's looper. All of the
     * callbacks' view updates run there.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    //TitleUI事件
    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
        @Override
        public void onBackClick() {
            // The back button closes this screen.
            finish();
        }

        @Override
        public void onSeachClick() {

        }

        @Override
        public void onOptionClick() {

        }
    };
    //加载列表事件
    private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
        @Override
        public void reload() {

        }
    };
    //列表中item点击事件
    final ToyItemUI.Callback toyItemUICallback = new ToyItemUI.Callback() {
        @Override
        public void showDetail(String NFCID) {

        }

        @Override
        public void deleteToy(String NFCID) {
            if (isLoginCheck()) {
                toyDelete(0, NFCID);
            }
        }

        @Override
        public void allowedLogin(String NFCID) {
            if (isLoginCheck()) {
                toyLoginControl(0, true, NFCID);
            }
        }

        @Override
        public void denyLogin(String NFCID) {
            if (isLoginCheck()) {
                // Deny uses the same request as allow, with the flag false.
                toyLoginControl(0, false, NFCID);
            }
        }
    };

    public List<Domain_NFCLabel> getAllData() {
        return domain_nfcLabelArrayList;
    }

    /**
     * Only replaces the reference. The list view changes only when a handler message or
     * isLoginCheck rebinds the adapter.
     */
    public void setAllData(List<Domain_NFCLabel> data) {
        domain_nfcLabelArrayList = data;
    }
}
