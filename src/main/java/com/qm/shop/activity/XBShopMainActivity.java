/*
 * Shows a shop screen with two tabs, a recommended list and the user's saved collection, each
 * filtered by one of three content types picked from a drop-down label. onCreate builds the views
 * in code, and onResume, tab changes and drop-down picks call loadData, which sends a request
 * through ALREVEL_Client whose callbacks post messages to UIHandler. The handler, running on the
 * main thread, builds a fresh adapter and layout manager for the RecyclerView. segmentTag (tab)
 * and dropDownTag (type) are shared state read both when a request is built and when its reply is
 * handled. Edit mode works only on the collection tab: it shows a bottom bar for select-all and
 * delete, and a successful delete reloads the list. On the collection tab a logged-out user is
 * sent to the login screen, and isPostback makes the next onResume switch back to the recommended
 * tab.
 */
package com.qm.shop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabeNor.domain.Domain_AD;
import com.brabeNor.domain.Domain_ShopItem;
import com.brabeNor.domain.Domain_ShopSectionItem;
import com.brabeNor.domain.Domain_ShopSectionTitle;
import com.brabeNor.request.Request_QueryAD;
import com.brabeNor.request.Request_QueryShopCollectionItem;
import com.brabeNor.request.Request_QueryShopRecommendItem;
import com.brabeNor.request.Request_UpdateShopCollectionItem;
import com.brabeNor.response.Response_QueryAD;
import com.brabeNor.response.Response_QueryShopCollectionItem;
import com.brabeNor.response.Response_QueryShopRecommendItem;
import com.brabeNor.response.Response_UpdateShopCollectionItem;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.BaseAutoLayoutActivity;
import com.qm.park.activity.LoginAct;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.park.ui.MainSegmentUI;
import com.qm.park.ui.SeparationUI;
import com.qm.shop.adapter.XBShopMainCollectionRecyclerViewAdapter;
import com.qm.shop.adapter.XBShopMainRecommendRecyclerViewAdapter;
import com.qm.shop.ui.XBBaseShopItemUI;
import com.qm.shop.ui.XBShopCollectionItemUI;
import com.qm.ui.BannerView;
import com.qm.ui.DropListView;
import com.qm.ui.XBSelectAllBottomUI;
import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Network replies reach the views only through uiHandler; the list fields below are written in
 * request callbacks and read when the matching message is handled.
 */
public class XBShopMainActivity extends BaseAutoLayoutActivity {
    // 主布局
    private AutoRelativeLayout mainLayout;
    /**
     * Pop-up list that DropListView creates with the type label as its anchor; picking an entry
     * runs dropListCallback.
     */
    private ListPopupWindow dropdownUI;
    protected HomeTitleUI titleUI;
    protected XBSelectAllBottomUI bottomUI;
    private LoadingUI loadingUI;
    private Context context;
    /**
     * Three type labels; the index of the picked label is stored in dropDownTag and sent as the
     * type of every recommend, collection and delete request.
     */
    private List<String> dropDownList = new ArrayList<String>();
    /**
     * Index into dropDownList, starting at 0 so it matches the first label shown on the type
     * button.
     */
    private Integer dropDownTag = 0;
    /**
     * Tab index in the order the tabs are added: 0 is the recommended tab and 1 is the collection
     * tab. loadData treats any value other than 0 as the collection tab.
     */
    private Integer segmentTag = 0;
    /**
     * While true, item clicks do not open pages and collection rows can be selected for deletion.
     */
    private boolean openEditMode = false;// 是否打开编辑模式
    // 删除中
    private boolean isDeleting = false;
    // 是否返回
    private boolean isPostback = false;

    // view加载
    private AutoLinearLayout mainLinearLayout;
    private AutoRelativeLayout mainContentLayout;
    private MainSegmentUI segmentUI;
    private BannerView bannerView;
    private SeparationUI separationUI;
    private RecyclerView recyclerView;
    protected ImageButton setupUI;
    private XBShopMainRecommendRecyclerViewAdapter recommendAdapter;
    private XBShopMainCollectionRecyclerViewAdapter collectionAdapter;

    /**
     * Filled by the recommend request callback and read when MSG_WHAT_LOAD_SUCCEED_DATA is handled
     * on tab 0.
     */
    private List<Domain_ShopSectionItem> recommendList;
    /**
     * Filled by the collection request callback and handed to the collection adapter when the data
     * message is handled on tab 1.
     */
    private List<Domain_ShopItem> collectionList;
    /**
     * Filled by the ad request; the banner click listener looks it up by position at click time.
     */
    private List<Domain_AD> adList;

    /**
     * Handles the bottom bar shown in edit mode: select-all goes to the collection adapter, and
     * delete sends the selected ids to the server.
     */
    private final XBSelectAllBottomUI.Callback selectAllBottomUICallback = new XBSelectAllBottomUI.Callback() {
        @Override
        public void onClickSelectAll() {
            // Do select All
            collectionAdapter.doSelectAll();
        }

        @Override
        public void onDelete() {
            // Reads the selection from the adapter; with nothing selected it shows a toast and
            // returns while edit mode stays open.
            List<Domain_ShopItem> sList = collectionAdapter.getSelectList();
            if (sList == null || sList.size() <= 0) {
                Toast.makeText(getApplicationContext(), "请选择需要删除的收藏", Toast.LENGTH_SHORT).show();
                return;
            }
            // Leaves edit mode before the request is sent, which hides the bottom bar and turns
            // off selection in the adapter.
            setEditMode(false);
            Request_UpdateShopCollectionItem request = new Request_UpdateShopCollectionItem();
            ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
            // Deletion is scoped to the content type currently picked in the drop-down.
            request.setType(dropDownTag);
            request.setMode(0);
            // The request carries only item ids, copied from the selected items in selection
            // order.
            List<String> tmpList = new ArrayList<String>();
            for (Domain_ShopItem item : sList) {
                tmpList.add(item.getId());
            }
            request.setIdList(tmpList);
            // The progress dialog is a field of this callback object, so it appears when the
            // object is built, just before sendRequest runs, and onFinish dismisses it.
            ALREVEL_Client.sendRequest(request.getBaseRequest(), null, 1, new ALREVEL_Client.OkHttpCallBack() {
                // 进度条
                final ProgressDialog progressDialog = showProgress("删除中...", false);

                @Override
                public void onStart() {
                    // DELETE_START sets isDeleting and shows the loading page.
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELETE_START, 0, 0).sendToTarget();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELETE_FINISH, 0, 0).sendToTarget();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure reports a fixed network-error string rather than the
                    // exception text.
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELETE_FAILED, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }

                @Override
                public void onSuccess(Call call, BaseResponse baseRsp) {
                    Response_UpdateShopCollectionItem rsp = new Response_UpdateShopCollectionItem();
                    rsp.setBaseResponse(baseRsp);
                    // A reply that carries a message counts as a failed delete and shows that
                    // message. Otherwise DELETE_SUCCEED reloads the list.
                    if (rsp.hasMessage()) {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELETE_FAILED, 0, 0, baseRsp.getMessage()).sendToTarget();
                    } else {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELETE_SUCCEED, 0, 0).sendToTarget();
                    }
                }

                @Override
                public void onError(Call call, BaseResponse baseRsp) {
                    // Server errors here go out as a delete-failure message.
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELETE_FAILED, 0, 0, baseRsp.getMessage()).sendToTarget();
                }
            });
        }

        @Override
        public void onOpen(boolean isDoOpen) {

        }
    };

    // MARK: Activity的生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below can find the main and
        // content layouts.
        setContentView(R.layout.activity_shop_main);
        // 主布局view
        mainLayout = (AutoRelativeLayout) findViewById(R.id.shop_main_mainlayout);
        // Application context, later used to start the login screen from the handler.
        context = this.getApplicationContext();

        // 创建首页标题
        titleUI = HomeTitleUI.setupWithoutSearch(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true);
        // The setup (edit) button starts hidden; the handler shows it only after collection data
        // loads and hides it again for recommended data.
        setupUI = createSetupButton();
        setupUI.setVisibility(View.GONE);
        titleUI.addView(setupUI);
        // The title needs an id so the content layout and the loading page can be placed BELOW it.
        titleUI.setId(R.id.shop_main_title_ui);
        titleUI.setTitle(getString(R.string.app_name_shop));

        // 底部hortipUI
        AutoRelativeLayout.LayoutParams layoutParams1 = new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonFun.getRealSizeByAutoLayout(100));
        // The bottom bar spans the full width at the bottom, 100 auto-layout units tall; onResume
        // hides it through setEditMode.
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        bottomUI = new XBSelectAllBottomUI(this.getApplicationContext(), 1.0f, selectAllBottomUICallback, layoutParams1);
        bottomUI.setId(R.id.ui_select_all_bottom_main_layout);
        mainLayout.addView(bottomUI);

        // 内容主布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Content fills the space under the title bar.
        layoutParams.addRule(RelativeLayout.BELOW, titleUI.getId());
        mainContentLayout = (AutoRelativeLayout) mainLayout.findViewById(R.id.shop_main_content);
        mainContentLayout.setLayoutParams(layoutParams);

        // 创建加载页面
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, titleUI.getId());
        // The loading page covers the same area under the title, so it can hide content while
        // requests run.
        loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
        loadingUI.setLayoutParams(layoutParams);

        // 主内容线性布局
        mainLinearLayout = (AutoLinearLayout) mainContentLayout.findViewById(R.id.shop_main_linelayout);
        // 页签
        ArrayList<String> strs = new ArrayList<String>();
        // Insertion order sets the tab indexes: 0 is recommended and 1 is collection, matching
        // segmentTag.
        strs.add(0, "推荐");
        strs.add(1, "收藏");
        MainSegmentUI.Callback mainSegmentUICallback = new MainSegmentUI.Callback() {
            @Override
            public void onSegmentClicked(int tag) {
                // setEditMode runs before segmentTag changes, so when leaving the collection tab
                // it still sees 1 and turns off edit mode in the collection adapter.
                setEditMode(false);
                segmentTag = tag;
                // Switching tabs reloads only the list; ads are requested from onResume.
                loadData();
            }
        };
        segmentUI = MainSegmentUI.setup(getApplicationContext(), mainSegmentUICallback, strs);
        mainLinearLayout.addView(segmentUI);

        dropDownList.add("奇米书");
        dropDownList.add("奇米音频");
        dropDownList.add("奇米视频");
        TextView rightBut = new TextView(this.getApplicationContext());
        // The label starts on the first type, which matches the initial dropDownTag of 0.
        rightBut.setText("奇米书");
        // Text grows with the auto-layout scale only when the scale is above 1. For example, a
        // scale of 1.5 gives 1.5 × T3, while 0.8 keeps plain T3.
        rightBut.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonFun.getUiScaleByAutoLayout() > 1.0f ? CommonFun.getUiScaleByAutoLayout() * (getResources().getDimension(R.dimen.T3)) : (getResources().getDimension(R.dimen.T3)));
        rightBut.setBackgroundColor(Color.rgb(254, 205, 6));
        rightBut.setGravity(Gravity.CENTER);
        // Button of 150 × 50 auto-layout units, right-aligned in the tab bar with a 30-unit right
        // margin.
        AutoRelativeLayout.LayoutParams layoutParams2 = new AutoRelativeLayout.LayoutParams(CommonFun.getRealSizeByAutoLayout(150), CommonFun.getRealSizeByAutoLayout(50));
        layoutParams2.setMargins(0, 0, CommonFun.getRealSizeByAutoLayout(30), 0);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        rightBut.setLayoutParams(layoutParams2);
        // Clicking the label leaves edit mode; the label is also passed to createDropList as the
        // pop-up's anchor.
        rightBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
        segmentUI.addView(rightBut);
        DropListView dropListView = new DropListView();
        DropListView.Callback dropListCallback = new DropListView.Callback() {
            @Override
            public void itemClick(int position) {
                // The picked row index becomes the type, then edit mode closes and the current tab
                // reloads.
                dropDownTag = position;
                setEditMode(false);
                loadData();
            }
        };
        dropdownUI = dropListView.createDropList(this, rightBut, dropDownList, dropListCallback);
        // 广告
        bannerView = new BannerView(this.getApplicationContext());
        // Banner 230 auto-layout units tall, shown only on the recommended tab by bannerShow.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonFun.getRealSizeByAutoLayout(230));
        bannerView.setLayoutParams(layoutParams3);
        bannerView.setBackgroundColor(Color.WHITE);
        mainLinearLayout.addView(bannerView);
        // 分隔
        separationUI = SeparationUI.setup(this.getApplicationContext());
        mainLinearLayout.addView(separationUI);
        // 列表
        recyclerView = new RecyclerView(this.getApplicationContext());
        AutoRelativeLayout.LayoutParams layoutParams4 = new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutParams(layoutParams4);
        mainLinearLayout.addView(recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
                this,
                this.getSimplePageName(),
                true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics get the same page name as onPause, with the flag set to false here and
        // true there.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
                this,
                this.getSimplePageName(),
                false);
        // 非编辑模式
        setEditMode(false);
        // isPostback is set when the login screen is launched. Coming back from it moves to the
        // recommended tab, so the login prompt does not open again right away.
        if (isPostback && segmentTag > 0) {
            segmentTag = 0;
            isPostback = false;
            segmentUI.setSelectedTag(segmentTag);
        }
        // Ads are requested only for the recommended tab, the only tab that shows the banner.
        if (segmentTag == 0) {
            loadAD();
        }
        // The current tab's list is reloaded on every resume.
        loadData();
    }

    @Override
    public String getBasePageName() {
        return getString(R.string.app_name_shop);
    }

    // MARK: UI Callback
    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
        @Override
        public void onSeachClick() {

        }

        @Override
        public void onBackClick() {
            // Back in the title bar closes this screen.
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

    // MARK: Private Method
    private ProgressDialog showProgress(String msg, Boolean cancelable) {
        // Built with the activity rather than the application context, because a dialog needs an
        // activity window to show in.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Requests the banner ads without a progress dialog. Success stores adList and posts
     * LOAD_SUCCEED_AD, which fills the banner.
     */
    private void loadAD() {
        Request_QueryAD request = new Request_QueryAD();
        request.setTag(0);
        ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
        ALREVEL_Client.sendRequest(request.getBaseRequest(), null, 1, new ALREVEL_Client.OkHttpCallBack() {

            @Override
            public void onStart() {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START_AD, 0, 0).sendToTarget();
            }

            @Override
            public void onFinish() {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FINISH_AD, 0, 0).sendToTarget();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED_AD, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }

            @Override
            public void onSuccess(Call call, BaseResponse baseRsp) {
                Response_QueryAD rsp = new Response_QueryAD();
                rsp.setBaseResponse(baseRsp);
                // adList is assigned before the message is sent, so the handler reads the new
                // list.
                adList = rsp.getAdList();
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED_AD, 0, 0).sendToTarget();
            }

            @Override
            public void onError(Call call, BaseResponse baseRsp) {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED_AD, 0, 0, baseRsp.getMessage()).sendToTarget();
            }
        });
    }

    /**
     * Picks the request by segmentTag. Tab 0 asks for recommended sections and tab 1 asks for the
     * saved collection, both filtered by dropDownTag. Replies are reported through the LOAD_*_DATA
     * messages.
     */
    private void loadData() {
        if (segmentTag == 0) {
            final Request_QueryShopRecommendItem request = new Request_QueryShopRecommendItem();
            ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
            request.setType(dropDownTag);
            ALREVEL_Client.sendRequest(request.getBaseRequest(), null, 1, new ALREVEL_Client.OkHttpCallBack() {
                // 进度条
                final ProgressDialog progressDialog = showProgress("加载中...", false);

                @Override
                public void onStart() {
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START_DATA, 0, 0).sendToTarget();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FINISH_DATA, 0, 0).sendToTarget();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED_DATA, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }

                @Override
                public void onSuccess(Call call, BaseResponse baseRsp) {
                    Response_QueryShopRecommendItem rsp = new Response_QueryShopRecommendItem();
                    rsp.setBaseResponse(baseRsp);
                    // recommendList is set before the success message, which the handler flattens
                    // into adapter rows.
                    recommendList = rsp.getShopRecommendItemList();
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED_DATA, 0, 0).sendToTarget();
                }

                @Override
                public void onError(Call call, BaseResponse baseRsp) {
                    uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED_DATA, 0, 0, baseRsp.getMessage()).sendToTarget();
                }
            });
        } else {
            // The collection needs a logged-in account. Otherwise no request is sent and the
            // handler opens the login screen.
            if (Manager.accountInfo.isLogin()) {
                final Request_QueryShopCollectionItem request = new Request_QueryShopCollectionItem();
                ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
                request.setType(dropDownTag);
                ALREVEL_Client.sendRequest(request.getBaseRequest(), null, 1, new ALREVEL_Client.OkHttpCallBack() {
                    // 进度条
                    final ProgressDialog progressDialog = showProgress("加载中...", false);

                    @Override
                    public void onStart() {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START_DATA, 0, 0).sendToTarget();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FINISH_DATA, 0, 0).sendToTarget();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED_DATA, 0, 0, getResources().getString(R.string.netWork_Error)).sendToTarget();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                    }

                    @Override
                    public void onSuccess(Call call, BaseResponse baseRsp) {
                        Response_QueryShopCollectionItem rsp = new Response_QueryShopCollectionItem();
                        rsp.setBaseResponse(baseRsp);
                        // collectionList is set before the success message, which hands it to the
                        // collection adapter.
                        collectionList = rsp.getShopCollectionItemList();
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED_DATA, 0, 0).sendToTarget();
                    }

                    @Override
                    public void onError(Call call, BaseResponse baseRsp) {
                        uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_FAILED_DATA, 0, 0, baseRsp.getMessage()).sendToTarget();
                    }
                });
            } else {
                uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOGIN, 0, 0).sendToTarget();
            }
        }
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
     * not an Activity, so the flag is added only in that case.
     */
    public static void startCuActivity(Context context, Intent intent) {

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * The banner and its separator are shown or hidden together, so tab 1 shows no gap where the
     * banner was.
     */
    private void bannerShow(boolean isShow) {
        if (isShow) {
            bannerView.setVisibility(View.VISIBLE);
            separationUI.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
            separationUI.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the address with ACTION_VIEW and leaves the choice of app to the system.
     */
    private void openWeb(String urlString) {
        // 交给系统默认程序打开
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(urlString);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Builds the title-bar button that switches edit mode on and off.
     */
    private ImageButton createSetupButton() {
        ImageButton btn = new ImageButton(this.getApplicationContext());
        btn.setBackgroundResource(R.drawable.nav_shezhi);
        AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, 10, 0);
        // Both sizes are WRAP_CONTENT, so copying the height leaves the width as WRAP_CONTENT too.
        params.width = (params.height);
        btn.setLayoutParams(params);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click switches edit mode to the opposite state.
                setEditMode(!openEditMode);
            }
        });
        return btn;
    }

    /**
     * The select-all state turns on only when the list has items and every one is selected. For
     * example, 3 rows with 3 selected turns it on, 3 rows with 2 selected leaves it off, and 0
     * rows leaves it off.
     */
    private void checkSelectAllState() {
        bottomUI.setSelectMode(false);
        if (collectionAdapter != null) {
            if (collectionAdapter.getItemCount() > 0 && collectionAdapter.getSelectList() != null && collectionAdapter.getSelectList().size() == collectionAdapter.getItemCount()) {
                bottomUI.setSelectMode(true);
            }
        }
    }

    /**
     * 设置编辑模式
     *
     * @param openEditMode true:可以多选 false: 非编辑
     */
    private void setEditMode(boolean openEditMode) {
        // Edit mode has an effect only on the collection tab. The bottom bar changes visibility
        // only when the mode actually changes, while the adapter is told the mode on every call.
        if (segmentTag == 1) {
            if (openEditMode) {
                // 可以编辑
                if (this.openEditMode != openEditMode) {
                    // 还未编辑
                    bottomUI.setVisibility(View.VISIBLE);
                    checkSelectAllState();
                }
            } else {
                // 不编辑
                if (this.openEditMode != openEditMode) {
                    // 还未取消编辑
                    bottomUI.setVisibility(View.GONE);
                }
            }
            if (collectionAdapter != null) {
                collectionAdapter.changeEditMode(openEditMode);
            }
        } else {
            // On any other tab the bottom bar is always hidden.
            bottomUI.setVisibility(View.GONE);
        }
        // The flag is stored whichever tab is shown, and the click callbacks read it to block
        // opening pages.
        this.openEditMode = openEditMode;
    }

    // MARK :Handller
    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * closed activity in memory. It is built during field setup on the main thread, so
     * handleMessage runs on that thread's looper.
     */
    private static class UIHandler extends Handler {
        protected final static int MSG_WHAT_LOADING_START_AD = 0x0001;// 广告加载中
        protected final static int MSG_WHAT_LOADING_START_DATA = 0x0002;// 数据加载中
        protected final static int MSG_WHAT_LOAD_FAILED_AD = 0x0003;// 广告加载失败
        protected final static int MSG_WHAT_LOAD_FAILED_DATA = 0x0004;// 数据失败
        protected final static int MSG_WHAT_LOAD_SUCCEED_AD = 0x0005;// 广告加载成功
        protected final static int MSG_WHAT_LOAD_SUCCEED_DATA = 0x0006;// 数据加载成功
        protected final static int MSG_WHAT_LOAD_FINISH_AD = 0x0007;// 广告加载结束
        protected final static int MSG_WHAT_LOAD_FINISH_DATA = 0x0008;// 数据加载结束
        protected final static int MSG_WHAT_DELETE_START = 0x0009;// 删除开始
        protected final static int MSG_WHAT_DELETE_FINISH = 0x000A;// 删除结束
        protected final static int MSG_WHAT_DELETE_SUCCEED = 0x000B;// 删除成功
        protected final static int MSG_WHAT_DELETE_FAILED = 0x000C;// 删除失败
        /**
         * Sent by loadData instead of a request when the collection tab is opened without a login.
         */
        protected final static int MSG_WHAT_LOGIN = 0x000D;// 需要登录
        private final WeakReference<XBShopMainActivity> ref;

        public UIHandler(XBShopMainActivity act) {
            this.ref = new WeakReference<XBShopMainActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is gone, so the message is dropped without touching any views.
            XBShopMainActivity act = this.ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_LOADING_START_DATA:
                    // Loading starts for both tabs; the progress dialog from the request callback
                    // shows at the same time.
                    act.loadingUI.startLoading(null);
                    break;
                case MSG_WHAT_LOAD_FAILED_DATA:
                    // While a delete is running, a data-failure message only clears isDeleting and
                    // leaves the loading page as it is.
                    if (!act.isDeleting) {
                        // The text is either the network-error string or the server message
                        // carried in msg.obj.
                        act.loadingUI.failedLoading((String) msg.obj);
                    } else {
                        act.isDeleting = false;
                    }
                    break;
                // A new click listener is installed on each ad load. It looks up the address in
                // adList by the tapped position at click time.
                case MSG_WHAT_LOAD_SUCCEED_AD:
                    // ad
                    BannerView.OnBannerItemClickListener bannerItemClickListener = new BannerView.OnBannerItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            XBShopMainActivity act = ref.get();
                            act.openWeb(act.adList.get(position).getJumpURLString());
                        }
                    };
                    act.bannerView.setOnBannerItemClickListener(bannerItemClickListener);
                    act.bannerView.setList(act.adList, false);
                    break;
                case MSG_WHAT_LOAD_SUCCEED_DATA:
                    // data
                    if (act.segmentTag == 0) {
                        act.setupUI.setVisibility(View.GONE);
                        act.bannerShow(true);
                        act.recommendAdapter = new XBShopMainRecommendRecyclerViewAdapter();
                        act.recommendAdapter.setCallback(act.shopItemUICallback);
                        // Flattens sections into one row list: each section title followed by its
                        // items. For example, sections with 2 and 3 items give [title, a, b,
                        // title, c, d, e], which is 7 rows.
                        final List<Object> data = new ArrayList<Object>();
                        for (Domain_ShopSectionItem item : act.recommendList) {
                            data.add(item.getSectionTitle());
                            for (Domain_ShopItem item1 : item.getShopItemList()) {
                                data.add(item1);
                            }
                        }
                        act.recommendAdapter.setDataList(data);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(act.getApplicationContext(), 2);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                Object object = data.get(position);
                                // Titles take both of the 2 columns, so each section header spans
                                // the full width and items sit two per row.
                                return (object instanceof Domain_ShopSectionTitle) ? 2 : 1;
                            }
                        });
                        act.recyclerView.setLayoutManager(gridLayoutManager);
                        act.recyclerView.setAdapter(act.recommendAdapter);
                    } else {
                        // On the collection tab the edit button shows and the banner hides; items
                        // are laid out in a single column.
                        act.setupUI.setVisibility(View.VISIBLE);
                        act.collectionAdapter = new XBShopMainCollectionRecyclerViewAdapter();
                        act.collectionAdapter.setCallback(act.shopCollectionItemUICallback);
                        act.bannerShow(false);
                        act.recommendAdapter = new XBShopMainRecommendRecyclerViewAdapter();
                        final List<Domain_ShopItem> data = act.collectionList;
                        act.collectionAdapter.setDataList(data);
                        // A single-column grid in which every row has span 1, so rows stack like a
                        // plain list.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(act.getApplicationContext(), 1);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return 1;
                            }
                        });
                        act.recyclerView.setLayoutManager(gridLayoutManager);
                        act.recyclerView.setAdapter(act.collectionAdapter);
                    }
                    // Hides the loading page once the new adapter is in place.
                    act.loadingUI.succeedLoading();
                    break;
                case MSG_WHAT_DELETE_START:
                    // Marks a delete as in progress; MSG_WHAT_LOAD_FAILED_DATA reads this flag.
                    act.isDeleting = true;
                    act.loadingUI.startLoading(null);
                    break;
                case MSG_WHAT_DELETE_SUCCEED:
                    act.isDeleting = false;
                    // After a successful delete the current tab is reloaded, so the removed items
                    // drop out of the list.
                    act.loadData();
                    break;
                case MSG_WHAT_DELETE_FAILED:
                    act.isDeleting = false;
                    act.loadingUI.failedLoading((String) msg.obj);
                    break;
                case MSG_WHAT_LOGIN:
                    // Set before launching login so the next onResume switches back to the
                    // recommended tab.
                    act.isPostback = true;
                    LoginAct.startCuActivity(act.context);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Recommended items open their address unless edit mode is on.
     */
    XBBaseShopItemUI.Callback shopItemUICallback = new XBBaseShopItemUI.Callback() {
        @Override
        public void onShopItemClick(String urlString) {
            if (!openEditMode) {
                openWeb(urlString);
            }
        }
    };

    XBShopCollectionItemUI.Callback shopCollectionItemUICallback = new XBShopCollectionItemUI.Callback() {
        @Override
        public void onShopCollectionItemClick(String urlString) {
            // While editing, a tap on a collection row does not open its page; selection goes
            // through onSelect instead.
            if (!openEditMode) {
                openWeb(urlString);
            }
        }

        @Override
        public void onSelect(Domain_ShopItem item) {
            // Passes the tapped item to the adapter's selection, then rechecks whether every row
            // is now selected so the select-all control stays in step.
            collectionAdapter.addOrdeleteEditItem(item);
            checkSelectAllState();
        }
    };
}
