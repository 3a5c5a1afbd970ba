/*
 * Builds the home screen in code: a title bar, a bottom tab bar, and a content container between
 * them, plus several layers over it: a loading overlay covering the same area, a separate title
 * strip for the today tab, an audio-playing indicator, and a hidden close panel. The bottom-tab
 * callbacks and the today fragment's "more" callback each store a new fragment and tag, then call
 * changeFragment. That method toggles the title bars, resets the loading overlay, adjusts the
 * content margins and swaps the fragment into the container. Load reports change the overlay only
 * when they come from the current fragment, and a failed load is retried on resume.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.qm.audio.activity.XingAudioMainActivity;
import com.qm.baike.activity.XingBaikeMainActivity;
import com.qm.bean.AccountInfo;
import com.qm.cinema.activity.XingVideoMainActivity;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.huiben.activity.HuibenMainActivity;
import com.qm.park.fragment.FragmentBackHandlerHelper;
import com.qm.park.fragment.HomeGroupFragment;
import com.qm.park.fragment.HomeLeyuanFragment;
import com.qm.park.fragment.HomeMineFragment;
import com.qm.park.fragment.HomeTodayFragment;
import com.qm.park.fragment.IHomeFragment;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.CloseUI;
import com.qm.park.ui.HomeBottomUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.park.ui.TodayTitleUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.xingbook.activity.XingBookMainActivity;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as a DownloadRequestInterface by forwarding each request to the manager's download
 * client.
 */
public class HomeActivity extends BaseFragmentActivity implements DownloadRequestInterface{
    private AutoRelativeLayout mainLayout;
    private AutoRelativeLayout contentView;

    private HomeTitleUI titleUI;
    private HomeBottomUI bottomUI;
    private LoadingUI loadingUI;
    private TodayTitleUI todayTitleUI;
    private LinearLayout miniAdLayout;
    private Bundle savedInstanceState;
    /**
     * Set in onCreate and cleared in onDestroy, so the static accessors return null before
     * creation and after destruction.
     */
    private static HomeActivity instance = null;                    //单例HomeActivity
    private ProgressDialog progressDialog;
    private CloseUI closeUI = null;

    public static final int BASE_DETAIL_MTOP=0x64;

    public static Activity getInstance(){
        return instance;
    }

    @Override
    public void onBackPressed() {
        // The fragment helper gets the first chance at a back press; the default activity handling
        // runs only when it reports the press as unhandled. onKeyDown below consumes the back key
        // itself.
        boolean isHandle = FragmentBackHandlerHelper.handleBackPress(this);
        if(!isHandle){
            super.onBackPressed();
        }
    }
    public static Context getContext() {
        // Hands out the application context rather than the activity, or null when no instance is
        // alive.
        return instance == null ? null : instance.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance = this;

        Context context = getApplicationContext();
        mainLayout = new AutoRelativeLayout(context);
        mainLayout.setBackgroundResource(R.color.C7);
        titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback,false,false);
        // The view ids let the relative layout rules below refer to these bars; homebottomui is
        // the anchor for every ABOVE rule in this class.
        titleUI.setId(R.id.hometitleui);
        bottomUI = HomeBottomUI.setup(this, mainLayout, Manager.getUiScaleX(this), homeBottomUICallback);
        bottomUI.setId(R.id.homebottomui);

        contentView = new AutoRelativeLayout(context);
        contentView.setId(R.id.homecontentview);
        // The content spans the full width from the top down to just above the bottom bar, and its
        // top margin equals the title bar's height so it begins below that bar.
        AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(AutoRelativeLayout.ABOVE,R.id.homebottomui);
        params.addRule(AutoRelativeLayout.ALIGN_PARENT_LEFT,1);
        params.addRule(AutoRelativeLayout.ALIGN_PARENT_RIGHT,1);
        params.addRule(AutoRelativeLayout.ALIGN_PARENT_TOP,1);
        params.setMargins(0,titleUI.getRealHeight(),0,0);
        contentView.setLayoutParams(params);
        mainLayout.addView(contentView);

        loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
        // The loading overlay receives the same params object, so it occupies the same area as the
        // content container.
        loadingUI.setLayoutParams(params);

        todayTitleUI = new TodayTitleUI(context,Manager.getUiScale(this), new TodayTitleUI.Callback() {
            @Override
            public void openTeachResult() {
                // Opens the multi-intel screen for a logged-in account and the login screen
                // otherwise.
                if(Manager.accountInfo.isLogin()) {
                    Intent intent = new Intent(HomeActivity.this, MutilIntelActivity.class);
                    startActivity(intent);
                }else{
                    //进入登陆界面
                    Intent intent=new Intent(HomeActivity.this,LoginAct.class);
                    startActivity(intent);
                }
            }

            @Override
            public void openSearch() {
                SearchAct.startSearchAct(HomeActivity.this, -1, null, false);
            }

            @Override
            public void openAccount() {
                //进入家庭界面
                Intent intent=new Intent(HomeActivity.this,FamilyAct.class);
                startActivity(intent);
            }
        },false);
        // The height comes from the strip's own getRealHeight. It is added after contentView, so
        // it draws above the content.
        todayTitleUI.setLayoutParams(new AutoRelativeLayout.LayoutParams(AutoRelativeLayout.LayoutParams.MATCH_PARENT,todayTitleUI.getRealHeight()));
        mainLayout.addView(todayTitleUI);

        //播放状态
        AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, R.id.homebottomui);

        closeUI = CloseUI.setup(mainLayout,this,Manager.getUiScale(this), Constant.getCloseUICallback(this));
        // The close panel starts hidden and is toggled only by the back key handling below.
        closeUI.hide();

        // The today tab is the default. Its callback is attached later, when changeFragment runs.
        fragment = new HomeTodayFragment();
        fragementTag = fragment_today;

        Intent intent = null;
        if(Constant.isChildApp()) {
            // With appType fixed at 100, no case matches, intent stays null, and the today
            // fragment is shown instead of another activity being launched.
            int appType=100;
            switch (appType) {
                case 107:
                    intent = new Intent(context,XingVideoMainActivity.class);
                    break;
                case 106:
                    intent = new Intent(context, XingBaikeMainActivity.class);
                    break;
                case 108:
                    intent = new Intent(context, XingBookMainActivity.class);
                    break;
                case 111:
                    intent = new Intent(context, HuibenMainActivity.class);
                    break;
                case 110:
                    intent = new Intent(context, XingAudioMainActivity.class);
                    intent.putExtra("com.qm.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE", 80);
                    break;
                // Cases 110 and 109 open the same activity and differ only in the restype extra
                // they pass.
                case 109:
                    intent = new Intent(context, XingAudioMainActivity.class);
                    intent.putExtra("com.qm.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE", 64);
                    break;
            }
        }

        // The content view is set before the fragment swap, so the R.id.homecontentview container
        // is attached when changeFragment replaces into it.
        setContentView(mainLayout);
        if(intent != null){
            startActivity(intent);
        }else {
            changeFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before destruction, so its window is not left
        // attached to a finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        instance = null;
        // Shuts down the shared manager together with this activity.
        Manager.getInstance(this).shutdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Outside the child app, any positive pending sign-in gold count is reset to 0 with null
        // info each time the screen resumes.
        if(!Constant.isChildApp()){
            int signInGolds = Manager.getInstance(this).getSignInGolds();
            if(signInGolds > 0){
                Manager.getInstance(this).setSignInGoldsInfo(0, null);
            }
        }
        super.onResume();
        // The same statistics call is made with false on resume and true on pause.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENTACT, this, getSimplePageName(), false);

        // If the last load failed, resuming retries it through the same path as the overlay's
        // reload.
        if (loadingUI.isFailed()) {
            loadingUICallback.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENTACT, this, getSimplePageName(), true);
    }

    /**
     * The dialog is created lazily and reused, and it cannot be cancelled by the user. Calling
     * this while the dialog is showing only replaces its message.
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

    /**
     * Example: for a HomeGroupFragment, hasTitleView becomes false and the today strip is hidden.
     * The society title is set but the title bar is hidden, and the content margin is 0. An
     * unrecognised fragment type keeps the title bar visible with an empty title.
     */
    private void changeFragment(){
        boolean hasTitleView = true;
        String fragTitle = null;
        boolean hasTodayTitle = false;
        if(fragment instanceof HomeLeyuanFragment){
            hasTitleView = false;
            fragTitle = this.getString(R.string.honeMenu_StudyLand);
            if(miniAdLayout!=null)
                miniAdLayout.setVisibility(View.VISIBLE);
        }else if(fragment instanceof HomeTodayFragment){
            // The callback is attached here as well, so the today fragment created in onCreate,
            // which never received it, also gets it.
            fragment.setCallback(homeTodayFragmentCallback);
            fragTitle = this.getString(R.string.homeMenu_Recommd);
            hasTodayTitle = true;
            if(miniAdLayout!=null)
                miniAdLayout.setVisibility(View.GONE);
        }else if(fragment instanceof HomeGroupFragment){
            hasTitleView = false;
            fragTitle = this.getString(R.string.honeMenu_Society);
            if(miniAdLayout!=null)
                miniAdLayout.setVisibility(View.GONE);
        }else if(fragment instanceof HomeMineFragment){
            hasTitleView = false;
            fragTitle = this.getString(R.string.honeMenu_Me);
            if(miniAdLayout!=null)
                miniAdLayout.setVisibility(View.GONE);
        }
        if(fragTitle == null){
            fragTitle = "";
        }
        if(hasTodayTitle){
            updateTodayTitleUI();
            todayTitleUI.setVisibility(View.VISIBLE);
        }else {
            todayTitleUI.setVisibility(View.GONE);
            titleUI.setTitle(fragTitle);
        }
        if(hasTitleView){
            titleUI.setVisibility(View.VISIBLE);
        }else{
            titleUI.setVisibility(View.GONE);
        }
        // Clears the overlay so a loading or failed state left by the previous tab does not carry
        // over.
        loadingUI.resetState();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only the today tag keeps the main title bar visible. That tab therefore keeps the top
        // margin equal to the title height, while the other tabs start at the top of the screen.
        if(fragementTag.equals(fragment_today)){
            AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(AutoRelativeLayout.ABOVE, R.id.homebottomui);
            params.addRule(AutoRelativeLayout.ALIGN_PARENT_LEFT, 1);
            params.addRule(AutoRelativeLayout.ALIGN_PARENT_RIGHT, 1);
            params.addRule(AutoRelativeLayout.ALIGN_PARENT_TOP, 1);
            params.setMargins(0, titleUI.getRealHeight(), 0, 0);
            contentView.setLayoutParams(params);
        }else{
            AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(AutoRelativeLayout.ABOVE,R.id.homebottomui);
            params.addRule(AutoRelativeLayout.ALIGN_PARENT_LEFT,1);
            params.addRule(AutoRelativeLayout.ALIGN_PARENT_RIGHT,1);
            params.addRule(AutoRelativeLayout.ALIGN_PARENT_TOP,1);
            params.setMargins(0,0,0,0);
            contentView.setLayoutParams(params);
        }
        // Replace removes the previous tab's fragment. Each tab switch builds a new fragment
        // instance, so its data loads again.
        transaction.replace(R.id.homecontentview, (Fragment) fragment);
        transaction.commit();
    }

    /**
     * Only fragment_today is ever compared, and only in changeFragment's margin choice. The other
     * tags are just stored.
     */
    private final String fragment_unknown = "unknown";                    //-------------暂不明确
    private final String fragment_today = "HomeTodayFragment";            //-------------今日
    private final String fragment_leyuan = "HomeLeyuanFragment";          //-------------乐园
    private final String fragment_group = "HomeGroupFragment";            //-------------社区
    private final String fragment_mine = "HomeMineFragment";              //-------------我

    private String fragementTag = fragment_unknown;
    /**
     * The current tab's fragment. It is compared by equals in the load callbacks and used by
     * reload.
     */
    private IHomeFragment fragment;
    List<Fragment>fragments=new ArrayList<Fragment>();


    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
        @Override
        public void onBackClick() {

        }

        @Override
        public void onOptionClick() {

        }


        // Opens search with the same arguments as the today strip's search button.
        @Override
        public void onSeachClick() {
            //点击搜索
            SearchAct.startSearchAct(HomeActivity.this,-1,null,false);
        }
    };


    private final HomeBottomUI.Callback homeBottomUICallback = new HomeBottomUI.Callback() {
        // Each tab selection discards the old fragment, creates a new one, and routes through
        // changeFragment.
        @Override
        public void onGroupSelected() {
            fragment = new HomeGroupFragment();
            fragementTag = fragment_group;
            changeFragment();
        }

        @Override
        public void onMineSelected() {
            fragment = new HomeMineFragment();
            fragementTag = fragment_mine;
            changeFragment();
        }

        @Override
        public void onTodaySelected() {
            fragment = new HomeTodayFragment();
            fragment.setCallback(homeTodayFragmentCallback);
            fragementTag = fragment_today;
            changeFragment();
        }

        @Override
        public void onLeyuanSelected() {
            fragment = new HomeLeyuanFragment();
            fragementTag = fragment_leyuan;
            changeFragment();
        }
    };

    private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
        @Override
        public void reload() {
            // Reloads whichever fragment is current at the time of the call, not the one that
            // failed.
            fragment.relaod();
        }
    };

    public void onLoadStart(IHomeFragment fragment) {
        // Reports from a fragment that has since been replaced are ignored, so a late load from an
        // old tab cannot start the overlay for the new one.
        if (fragment.equals(this.fragment)) {
            this.loadingUI.startLoading(null);
        }
    }

    public void onLoadSucceed(IHomeFragment fragment) {
        if(fragment.equals(this.fragment)){
            // A success report from a HomeLeyuanFragment leaves the overlay untouched.
            if(!(fragment instanceof HomeLeyuanFragment)){
                loadingUI.succeedLoading();
            }
        }
    }

    public void onLoadFailed(IHomeFragment fragment, String errMsg) {
        if(fragment.equals(this.fragment)){
            loadingUI.failedLoading(errMsg);

        }
    }

    /**
     * Lets the today fragment jump to the leyuan tab. The restype argument is ignored.
     */
    HomeTodayFragment.Callback homeTodayFragmentCallback = new HomeTodayFragment.Callback() {
        @Override
        public void openmore(int restype) {
            // Moves the bottom bar's highlight to index 1 so it matches the leyuan fragment
            // switched to programmatically here.
            bottomUI.setSelectedIndex(1);
            fragment = new HomeLeyuanFragment();
            fragementTag = fragment_leyuan;
            changeFragment();
        }



    };

    @Override
    public void requestDownload(String strRid, String strBid, String strFileUrl, int restype) {
        // Passes all four values through unchanged.
        Manager.getInstance(this).getDownloadClient().requestDownload(strRid,strBid,strFileUrl,restype);
    }


    /**
     * 刷新顶部（title）栏的头像及标题
     */
    public void updateTodayTitleUI() {
        // The avatar URL is made by substituting the child icon detail for the ${orid} placeholder
        // in the constant template. With no account info, an empty URL is passed.
        AccountInfo accountInfo = Manager.accountInfo;
        if(accountInfo!=null){
            todayTitleUI.setData(Constant.USER_ICON_CHILD_URL.replace("${orid}",accountInfo.userIcon_detail_child), getString(R.string.title_main));
        }else{
            todayTitleUI.setData("",getString(R.string.title_main));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed here to toggle the close panel and never reaches the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                changeCloseLayoutVisibile();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void changeCloseLayoutVisibile(){
        // A visible panel is hidden. Otherwise it is shown with a flag that is true only when a
        // TingRetriever instance exists and its state is Playing.
        if(closeUI.getVisibility() == View.VISIBLE){
            closeUI.hide();
        }else{
            TingRetriever tr = TingRetriever.getInstance();
            closeUI.show(tr != null && tr.mState == MusicService.State.Playing);
        }
    }

    @Override
    public String getSimplePageName() {
        // Both page-name methods return the same fixed name, which is what the statistics calls in
        // onResume and onPause report.
        return getBasePageName();
    }

    @Override
    public String getBasePageName() {
        return "首页";
    }

}
