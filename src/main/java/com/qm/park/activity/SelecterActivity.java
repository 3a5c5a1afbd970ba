/*
 * Lets the user pick a gender from two fixed entries, or walk down a location hierarchy one level
 * at a time, and reports each pick to a static callback. The current level lives in the type
 * field. A pick reported at levels 1 to 3 stores the chosen id, raises the level and reloads; any
 * other pick finishes the activity. Location levels are fetched with a network request whose
 * callbacks post messages to uiHandler, which shows progress, toasts errors or hands the loaded
 * list to the adapter. Each loaded level is cached in histroyData, so the title bar back button
 * can step up a level without a new request.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabeNor.domain.Domain_Locus;
import com.brabeNor.request.Request_QueryLocusByID;
import com.brabeNor.response.Response_QueryLocusByID;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.adapter.SelecterRecyclerViewAdapter;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.SelecterUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SelecterActivity extends BaseAutoLayoutActivity implements View.OnClickListener {
    /**
     * Read from the intent extra "type" with default 0, then raised and lowered as the user moves
     * between location levels; values of 5 or more load nothing.
     */
    private int type;//类型、0：性别选择 1：地区选择 2：小区选择
    private AutoRelativeLayout mainLayout;
    private HomeTitleUI titleUI;
    private RecyclerView listView;
    private SelecterRecyclerViewAdapter adapter;
    private ProgressDialog progressDialog = null;
    /**
     * Data given to the adapter: for gender it maps the ids "1" and "2" to the labels; for a
     * location level it holds one entry, keyed by the level as a string, whose value is the
     * fetched locus list.
     */
    private ArrayMap<String, Object> currentData;
    /**
     * Cache of each loaded level's currentData, keyed by level number as a string; onBackClick
     * reads the entry for the level it returns to.
     */
    private ArrayMap<String, Object> histroyData;
    /**
     * Written on the network callback side in onSuccess and read by the handler once
     * MSG_WHAT_LOAD_SUCCEED is delivered.
     */
    private Response_QueryLocusByID response_queryLocusByID;
    /**
     * Id picked at the previous level; sent as the parent id when querying levels 2 to 4.
     */
    private String selectedID;
    /**
     * Static, so one listener is shared by every instance and stays set until replaced through
     * setup or setCallback.
     */
    private static Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecter);
        histroyData = new ArrayMap<>();
        type = getIntent().getIntExtra("type", 0);
        mainLayout = (AutoRelativeLayout) findViewById(R.id.activity_selecter_main_layout);
        listView = (RecyclerView) mainLayout.findViewById(R.id.activity_selecter_list_view);
        listView.setBackgroundResource(R.color.C5);
        titleUI = HomeTitleUI.setup(SelecterActivity.this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true, false);
        // The title needs a fixed id because the list's BELOW rule uses it to sit under the title.
        titleUI.setId(R.id.hometitleui);
        // Chosen from the starting type only: types 2, 3 and 4 all get the third title, and later
        // level changes leave the title as it is.
        if (type == 0) {
            titleUI.setTitle("选择性别");
        } else if (type == 1) {
            titleUI.setTitle("选择地区");
        } else {
            titleUI.setTitle("选择小区");
        }
        AutoRelativeLayout.LayoutParams _listViewParams = new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _listViewParams.alignWithParent = true;
        _listViewParams.addRule(RelativeLayout.BELOW, titleUI.getId());
        listView.setLayoutParams(_listViewParams);
        adapter = new SelecterRecyclerViewAdapter();
        // One column in a vertical staggered grid, so items lay out as a plain list.
        listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        listView.setAdapter(adapter);
        // Replaces the C5 background set earlier, so C7 is what shows.
        listView.setBackgroundResource(R.color.C7);
        loadData();
    }

    /**
     * Rebuilds currentData for the current type. Gender fills it at once and passes it to the
     * adapter. Any other type below 5 starts an asynchronous fetch that fills it later in the
     * handler. Type 5 or more leaves the new empty map unused and the adapter unchanged.
     */
    private void loadData() {
        currentData = new ArrayMap<>();
        if (type == 0) {
            currentData.put("1", "男");
            currentData.put("2", "女");
            adapter.setData(currentData, type, selecterUICallback);
        } else if (type < 5) {//防呆：只处理0~4的类型
            queryLocus();
        }
    }

    /**
     * Level 1 asks for the children of root id "0"; deeper levels ask for the children of
     * selectedID. Example: picking id "11" at level 1 sets selectedID to "11" and type to 2, so
     * this request asks for the children of "11".
     */
    private void queryLocus() {
        Request_QueryLocusByID request_QueryLocusByID = new Request_QueryLocusByID();
        if (type == 1) {//省
            request_QueryLocusByID.setId("0");
        } else {
            request_QueryLocusByID.setId(selectedID);
        }

        ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
        // None of the callbacks touch views; each one posts a message so the handler does the UI
        // work on its own thread.
        ALREVEL_Client.sendRequest(request_QueryLocusByID.getBaseRequest(), null, 1,
                new ALREVEL_Client.OkHttpCallBack() {

                    @Override
                    public void onStart() {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_START, 0, 0).sendToTarget();
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The error text is resolved here and only the resulting string is posted.
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                    }

                    @Override
                    public void onSuccess(Call call, BaseResponse baseResponse) {
                        // Stored before the success message is posted, so the handler can read the
                        // list when it runs.
                        response_queryLocusByID = new Response_QueryLocusByID();
                        response_queryLocusByID.setBaseResponse(baseResponse);
                        // A result of 0 counts as success. Any other value becomes a failure
                        // message: the server's message if present, the fixed fallback text
                        // otherwise.
                        if (baseResponse.getResult() == 0) {
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED, 0, 0).sendToTarget();
                        } else {
                            String resultMsg = "获取数据失败，请稍后再试!";
                            if (baseResponse.hasMessage()) {
                                resultMsg = baseResponse.getMessage();
                            }
                            uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED, 0, 0, resultMsg).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(Call call, BaseResponse baseResponse) {
                        // Builds the same failure text as a nonzero result in onSuccess.
                        String resultMsg = "获取数据失败，请稍后再试!";
                        if (baseResponse.hasMessage()) {
                            resultMsg = baseResponse.getMessage();
                        }
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED, 0, 0, resultMsg).sendToTarget();
                    }
                });
    }

    /**
     * Instance method that writes the static field, so it has the same effect as setCallback.
     */
    public void setup(Callback callback) {
        this.callback = callback;
    }

    /**
     * 名称：SelecterUI回调接口
     */
    private SelecterUI.Callback selecterUICallback = new SelecterUI.Callback() {
        @Override
        public void getSelectItem(String id, String name, int type) {
            // Switches on the type reported with the item, not on the field; for levels 1 to 3 the
            // field is raised by one from its own current value.
            switch (type) {
                case 0://性别
                    finish();
                    break;
                case 1://省
                case 2://市
                case 3://区
                    selectedID = id;
                    // Example: a pick at level 3 moves to level 4, whose fetch uses the picked id;
                    // a pick then reported at level 4 finishes.
                    SelecterActivity.this.type = SelecterActivity.this.type + 1;
                    loadData();
                    break;
                case 4://小区
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
            // Runs after the switch for every pick, including those that also finished the
            // activity, so the listener sees each intermediate level as well as the last.
            if(callback != null){
                callback.getSelectItem(id, name, type);
            }
        }
    };

    public interface Callback {
        void getSelectItem(String id, String name, int type);
    }

    /**
     * 名称：界面传递接口
     */
    final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
        @Override
        public void onSeachClick() {

        }

        @Override
        public void onBackClick() {
            // Levels 0 and 1 close the page; levels 2 to 4 step up one level from histroyData
            // without a request.
            switch (type) {
                case 0:
                    finish();
                    break;
                case 1:
                    finish();
                    break;
                case 2://市
                case 3://区
                case 4://小区
                    type = type - 1;
                    // Holds null if the level above was never fetched in this activity, as when it
                    // starts directly at type 2, and that null is passed to the adapter.
                    currentData = (ArrayMap<String, Object>) histroyData.get(String.valueOf(type));
                    adapter.setData(currentData, type, selecterUICallback);
                    adapter.notifyDataSetChanged();
                    break;
                // The back button does nothing at level 5.
                case 5:

                    break;
                default:
                    finish();
                    break;
            }
        }

        @Override
        public void onOptionClick() {

        }
    };

    @Override
    public String getBasePageName() {
        return getResources().getString(R.string.activity_selecter);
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

    /**
     * Creates the dialog once and reuses it. The user cannot cancel it, so every show has to be
     * followed by dismissProgressDialog on success or failure.
     */
    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);

        // If the dialog is already showing, only its message changes.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown so a visible dialog is not left on a finished activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getTag() != null){

        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
     * after the activity has been collected goes only to the base handler.
     */
    private static class UIHandler extends Handler {

        protected static final int MSG_WHAT_LOAD_START = 0;
        protected static final int MSG_WHAT_LOAD_SUCCEED = 1;
        protected static final int MSG_WHAT_LOAD_FAILED = 2;
        protected static final int MSG_WHAT_LOAD_NETERROR = 3;
        protected static final int MSG_WHAT_SHOW_TOAST = 4;

        private final WeakReference<SelecterActivity> ref;

        UIHandler(SelecterActivity act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            SelecterActivity act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_LOAD_START:
                    act.showProgressDialog("获取中...");
                    break;
                case MSG_WHAT_LOAD_SUCCEED:
                    act.dismissProgressDialog();
                    // queryLocus posts success without an object, so that message takes the list
                    // branch; a String object would instead be toasted and nothing loaded.
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    } else {//成功处理
                        List<Domain_Locus> list_locus = act.response_queryLocusByID.getLocusList();
                        act.currentData = new ArrayMap<>();
                        // Example: at level 2 this builds {"2": list} and caches it under "2",
                        // which is what onBackClick restores when the user comes back from level
                        // 3.
                        act.currentData.put(String.valueOf(act.type), list_locus);
                        act.histroyData.put(String.valueOf(act.type), act.currentData);
                        act.adapter.setData(act.currentData, act.type, act.selecterUICallback);
                    }

                    break;
                case MSG_WHAT_LOAD_FAILED:
                    act.dismissProgressDialog();
                    // The posted object is joined as text, so a null object shows as "null".
                    Toast.makeText(act, "获取失败：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WHAT_LOAD_NETERROR:
                    act.dismissProgressDialog();
                    Toast.makeText(act, "!-_-由于网络原因获取失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WHAT_SHOW_TOAST:
                    if (msg.obj != null && (msg.obj instanceof String)) {
                        // arg1 is passed as the toast duration, such as Toast.LENGTH_SHORT.
                        Toast.makeText(act, (String) msg.obj, msg.arg1).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private final View.OnClickListener closeKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Field initializers run during construction, before onCreate, so the handler exists before
     * the first fetch; the no-argument Handler constructor binds it to the looper of the
     * constructing thread.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    public static void setCallback(Callback callback) {
        SelecterActivity.callback = callback;
    }
}
