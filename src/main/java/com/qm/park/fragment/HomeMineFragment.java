package com.qm.park.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.qm.audio.activity.MyAudioActivity;
import com.qm.bean.AccountInfo;
import com.qm.cinema.activity.MyVideoActivity;
import com.qm.common.Constant;
import com.qm.common.Identify;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.huiben.activity.MyHuibenActivity;
import com.qm.paint.activity.MyArtActivity;
import com.qm.park.activity.FamilyAct;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.LoginAct;
import com.qm.park.activity.MutilIntelActivity;
import com.qm.park.activity.UpdateAct;
import com.qm.park.activity.VIPAct;
import com.qm.park.activity.XingbiAct;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.xingbook.activity.MyDownXingBookActivity;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Title: HomeMineFragment
 *
 * Description: 首页底部导航条-我的栏
 *
 */
public class HomeMineFragment extends BaseFragment implements IHomeFragment, View.OnClickListener {

    /**
     * Used only for the warning that onDestroy logs when closing the progress dialog fails.
     */
    private static final String TAG = HomeMineFragment.class.getSimpleName();

    /**
     * 各个可点击项按钮的ID
     */
    private static final int BTN_ID_ABOUT = 12;      //关于我们
    /**
     * These plain ints share the onClick switch with R.id values, so they must never equal any of
     * those generated IDs.
     */
    private static final int BTN_ID_FEEDBACK = 13;   //意见反馈
    private static final int BTN_ID_VERSION = 15;    //当前版本号
    private static final int BTN_ID_WINGOLD = 16;    //星币
    private static final int BTN_ID_MY_HUABAN = 17;  //我的画板

    /**
     * Topic IDs passed as the GroupTopicDetail extra in the about and feedback cases of onClick.
     */
    private static final String XB_TOPIC_ABOUT = "21480e4a7453423389728a6618c8d7a8"; // 关于我们的圈子ID
    private static final String XB_TOPIC_FEEDBACK = "5797a2e8e09a46fdaa101aa10d32f6e1"; // 意见反馈的圈子ID

    /**
     * 控件
     */
    private XbLabelView parentHeadView;
    /**
     * parentHeadView, loginMenu, vipMenu and xingbiMenu are the fields that refreshUI rewrites
     * after layout. The other views are used only while onCreateView builds the screen.
     */
    private XbLabelView loginMenu;
    private XbLabelView myMiMenu;
    private XbLabelView vipMenu;
    private XbLabelView xingbiMenu;
    private XbLabelView myBookBtn;
    private XbLabelView myTingtingBtn;
    private XbLabelView myArtsBtn;
    private XbLabelView aboutBtn;
    private XbLabelView feedbackBtn;
    private XbLabelView clearCacheBtn;
    // 是否正在从服务器加载账号信息
    private boolean isLoading = false;
    // UI线程的Handler
    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * Both IHomeFragment callbacks are left empty, so reload requests and callbacks have no effect
     * on this tab.
     */
    @Override
    public void relaod() {

    }

    @Override
    public void setCallback(Object mCallback) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout is absolute. Each child gets explicit pixel bounds through layout() instead of
        // layout params, so every size below is a design value times sScale.
        Context ctx = getActivity();

        XbLayout mainLayout = new XbLayout(ctx);
        mainLayout.setBackgroundColor(0xffebebeb);

        // With a scale of 1.5, padding is round(20*1.5)=30 and each list row is round(140*1.5)=210
        // pixels tall.
        float sScale = Manager.getUiScaleX(getActivity());
        int sW = Manager.getScreenWidth(getActivity());
        int padding = Math.round(20 * sScale);
        int btnHeight = Math.round(140 * sScale);
        int btnLeft = padding;
        int btnRight = sW - padding;
        int topmargin = padding;
        int bnpd = Math.round(20 * sScale);
        int pd = bnpd;
        // Height of the translucent strip across the bottom of the header image that holds the
        // VIP, Mi and coin menus.
        int menuBarHeight = Math.round(72 * sScale);

        Resources res = getResources();

        // 顶部背景图片
        Bitmap bg = Manager.decodeBitmap(res, R.drawable.me_bg);
        ImageView bgImage = new ImageView(ctx);
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImage.setImageBitmap(bg);
        // The header keeps the bitmap's aspect ratio at full screen width. For example, a 750x400
        // image on a 1080-pixel screen gives round(1080/750*400)=576. The bitmap must decode
        // successfully, or getWidth fails here.
        int _h = Math.round(sW / (float) bg.getWidth() * bg.getHeight());
        bgImage.layout(0, 0, sW, _h);
        mainLayout.addView(bgImage);

        // 家长头像
        Bitmap parentIcon = Manager.accountInfo.getParentHeadBitmap(getResources());
        int iSize = (int) (164 * sScale);
        parentHeadView = new XbLabelView(ctx);
        parentHeadView.setId(R.id.BTN_ID_ACCOUNT);
        parentHeadView.setOnClickListener(this);
        parentHeadView.iconW = iSize;
        parentHeadView.iconH = iSize;
        parentHeadView.icon = parentIcon;
        parentHeadView.text = getString(R.string.parrents_Str);
        parentHeadView.textSize = 38 * sScale;
        parentHeadView.textColor = Color.WHITE;
        parentHeadView.textGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        parentHeadView.optionText = getString(R.string.babys_age_unknown);
        parentHeadView.optionTextSize = 26 * sScale;
        parentHeadView.optionTextColor = Color.WHITE;
        parentHeadView.isVertical = true;
        parentHeadView.padding = Math.round(10 * sScale);
        parentHeadView.setHilighted(0, 0xffff992a);
        // The avatar takes the middle half of the width, from 25% to 75%, and ends where the menu
        // strip begins.
        parentHeadView.layout((int) Math.round(sW * 0.25), 0, (int) Math.round(sW * 0.75), _h - menuBarHeight);
        mainLayout.addView(parentHeadView);

        loginMenu = new XbLabelView(ctx);
        loginMenu.setId(R.id.BTN_ID_LOGIN);
        loginMenu.setOnClickListener(this);
        loginMenu.text = getString(R.string.register_Str);
        loginMenu.textSize = 34 * sScale;
        loginMenu.textColor = Color.WHITE;
        loginMenu.textGravity = Gravity.CENTER;
        loginMenu.roundCornerSize = 10 * sScale;
        loginMenu.bgColor = 0x7f000000;
        loginMenu.setHilighted(loginMenu.bgColor, 0xffff992a);
        float lbw = 182 * sScale;
        float lbh = 62 * sScale;
        // The login button sits 14 design units from the right edge and is centred vertically in
        // the header above the strip. With _h=576, a strip of 108 and a button height of 93, its
        // top is round((576-108-93)/2)=188.
        int lbl = Math.round(sW - lbw - 14 * sScale);
        int lbt = Math.round((_h - menuBarHeight - lbh) / 2);
        loginMenu.layout(lbl, lbt, Math.round(lbl + lbw), Math.round(lbt + lbh));
        mainLayout.addView(loginMenu);

        // The three menus below are positioned relative to this wrapper, so each has top 0 and
        // height menuBarHeight.
        XbLayout wrapper = new XbLayout(ctx);
        wrapper.layout(0, _h - menuBarHeight, sW, _h);
        wrapper.setBackgroundColor(0x7f000000);
        mainLayout.addView(wrapper);

        // VIP
        vipMenu = new XbLabelView(ctx);
        vipMenu.setId(R.id.BTN_ID_VIP);
        vipMenu.setOnClickListener(this);
        vipMenu.icon = Manager.decodeBitmap(res, R.drawable.me_icon_vip);
        vipMenu.text = getString(R.string.vip_Str);
        vipMenu.textSize = 32 * sScale;
        vipMenu.textColor = Color.WHITE;
        vipMenu.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        vipMenu.padding = Math.round(10 * sScale);
        vipMenu.setHilighted(vipMenu.bgColor, 0xffff992a);
        int ll = Math.round(20 * sScale);
        // The VIP label starts ll from the left and is only as wide as getViewMinWidth reports for
        // its content.
        vipMenu.layout(ll, 0, ll + Math.round(vipMenu.getViewMinWidth()), menuBarHeight);
        wrapper.addView(vipMenu);

        // 米迷
        myMiMenu = vipMenu.clone();
        myMiMenu.setId(R.id.BTN_ID_MI);
        myMiMenu.setOnClickListener(this);
        myMiMenu.icon = Manager.decodeBitmap(res, R.drawable.me_icon_mi);
        myMiMenu.text = getString(R.string.myMi_Str);
        myMiMenu.layout(sW - ll - Math.round(myMiMenu.getViewMinWidth()), 0, sW - ll, menuBarHeight);
        wrapper.addView(myMiMenu);

        // 星币
        xingbiMenu = vipMenu.clone();
        xingbiMenu.setId(R.id.BTN_ID_XINGBI);
        xingbiMenu.setOnClickListener(this);
        xingbiMenu.icon = Manager.decodeBitmap(res, R.drawable.me_icon_xingbi);
        xingbiMenu.text = getString(R.string.miBi_DefaultStr);
        // The coin menu is centred at left = round((sW - mbw)/2). Its width depends on the text,
        // so refreshUI repeats this centring whenever the balance text changes.
        float mbw = xingbiMenu.getViewMinWidth();
        int mbl = Math.round((sW - mbw) / 2);
        xingbiMenu.layout(mbl, 0, mbl + Math.round(mbw), menuBarHeight);
        wrapper.addView(xingbiMenu);

        // 我的星书
        int btnTop = _h + topmargin;
        myBookBtn = new XbLabelView(ctx);
        myBookBtn.setOnClickListener(this);
        myBookBtn.setId(R.id.BTN_ID_MY_BOOK);
        myBookBtn.text = getString(R.string.myBook_Str);
        myBookBtn.textSize = 40 * sScale;
        myBookBtn.textColor = 0xff666666;
        myBookBtn.icon = Manager.decodeBitmap(res, R.drawable.me_menu_xingbook);
        myBookBtn.bgColor = 0xffffffff;
        myBookBtn.roundCornerSize = 30;
        myBookBtn.roundCornerType = 1;
        myBookBtn.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        myBookBtn.setArrow(0xff9a9a9a, Math.round(26 * sScale), Math.round(48 * sScale), 1);
        myBookBtn.padding = pd;
        myBookBtn.setHilighted(0xffd5d5d5);
        myBookBtn.layout(btnLeft, btnTop, btnRight, btnTop+btnHeight);
        mainLayout.addView(myBookBtn);

        // 我的听听
        myTingtingBtn = myBookBtn.clone();
        myTingtingBtn.setOnClickListener(this);
        myTingtingBtn.setId(R.id.BTN_ID_MY_TINGTING);
        myTingtingBtn.text = getString(R.string.myListen_Str);
        myTingtingBtn.icon = Manager.decodeBitmap(res, R.drawable.me_menu_ting);
        myTingtingBtn.roundCornerSize = 0;
        myTingtingBtn.setBorder(0xffebebeb, Math.round(2 * sScale), 0, 4, 0, 0);
        myBookBtn.setHilightedAction(false, myTingtingBtn);
        btnTop += btnHeight;
        myTingtingBtn.layout(btnLeft, btnTop, btnRight, btnTop+btnHeight);
        mainLayout.addView(myTingtingBtn);

        // 我的影片
        XbLabelView myMovieBtn = myBookBtn.clone();
        myMovieBtn.setOnClickListener(this);
        myMovieBtn.setId(R.id.BTN_ID_MY_MOVIE);
        myMovieBtn.text = getString(R.string.myMovie_Str);
        myMovieBtn.icon = Manager.decodeBitmap(res, R.drawable.me_menu_movie);
        myMovieBtn.roundCornerType = 2;
        myMovieBtn.setBorder(0xffebebeb, Math.round(2 * sScale), 0, 4, 0, 0);
        myMovieBtn.setHilightedAction(true, myMovieBtn);
        btnTop += btnHeight;
        myMovieBtn.layout(btnLeft, btnTop, btnRight, btnTop+btnHeight);
        mainLayout.addView(myMovieBtn);

        // 我的画卷
        btnTop += btnHeight + topmargin;
        myArtsBtn = myBookBtn.clone();
        myArtsBtn.setOnClickListener(this);
        myArtsBtn.setId(R.id.BTN_ID_MY_ARTS);
        myArtsBtn.text = getString(R.string.myArt_Str);
        myArtsBtn.icon = Manager.decodeBitmap(res, R.drawable.me_menu_arts);
        myArtsBtn.roundCornerType = 0;
        myArtsBtn.layout(btnLeft, btnTop, btnRight, btnTop+btnHeight);
        mainLayout.addView(myArtsBtn);

        // 清除缓存
        btnTop += topmargin+btnHeight;
        clearCacheBtn = myBookBtn.clone();
        clearCacheBtn.setOnClickListener(this);
        clearCacheBtn.setId(R.id.BTN_ID_CLEARCACHE);
        clearCacheBtn.text = getString(R.string.clearCache_Str);
        clearCacheBtn.icon = Manager.decodeBitmap(res, R.drawable.me_menu_clear);
        clearCacheBtn.roundCornerType = 0;
        clearCacheBtn.layout(btnLeft, btnTop, btnRight, btnTop+btnHeight);
        mainLayout.addView(clearCacheBtn);

        // 版权信息
        XbLabelView versionBtn = new XbLabelView(ctx);
        versionBtn.text = getString(R.string.copyRight_Str);
        versionBtn.textColor = 0xff666666;
        versionBtn.textSize = 32 * sScale;
        versionBtn.textGravity = Gravity.CENTER;
        versionBtn.layout(0, btnTop+btnHeight, sW, btnTop+btnHeight+Math.round(120*sScale));
        mainLayout.addView(versionBtn);

        mainLayout.layout(0, 0, sW, btnTop+btnHeight+Math.round(120*sScale));
        mainLayout.inScrollView = true;
        ScrollView scrollView = new ScrollView(ctx);
        scrollView.setBackgroundColor(0xffebebeb);
        scrollView.setScrollContainer(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(lp);
        scrollView.addView(mainLayout);

        // The scroll view is wrapped in a RelativeLayout, which becomes the fragment's root view.
        RelativeLayout main = new RelativeLayout(ctx);
        main.addView(scrollView);
        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // loadAccountInfoFromServer casts getActivity() to HomeActivity to show its dialog, so
        // this fragment must be attached to a HomeActivity at this point.
        loadAccountInfoFromServer();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // 账号信息有变化时刷新界面
        if(Manager.needRefreshAccountInfo) {
            Manager.needRefreshAccountInfo = false;
            refreshUI();
        }
        super.onResume();
        // The final argument is false here and true in onPause, so the two statistics calls
        // bracket the time the page is visible.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, getSimplePageName(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return new StringBuilder("主界面-我的").toString();
    }

    @Override
    public void onDestroy() {
        // Closes any progress dialog this fragment opened, for the account load or the cache wipe.
        // Any exception, including a host that is not a HomeActivity, is caught and only logged.
        try {
            Activity act = getActivity();
            if (act != null)
                ((HomeActivity) act).dismissProgressDialog();
        } catch (Exception e) {
            Log.w(TAG, "Method onDestroy throws Exception!");
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Most cases only choose an Intent, and the block at the end starts it with the
        // right-to-left slide. The version case returns early after starting its own activity. The
        // cache case leaves intent null and works in the background. A detached fragment ignores
        // clicks.
        Activity act = getActivity();
        if (act != null) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.BTN_ID_MI:
                    // The Mi menu needs a logged-in account; otherwise the user is sent to
                    // LoginAct.
                    if(Manager.accountInfo.isLogin())
                        intent = new Intent(act, MutilIntelActivity.class);
                    else
                        intent = new Intent(act, LoginAct.class);
                    break;
                case R.id.BTN_ID_XINGBI:
                    intent = new Intent(act, XingbiAct.class);
                    break;
                case R.id.BTN_ID_VIP:
                    intent = new Intent(act, VIPAct.class);
                    break;
                case R.id.BTN_ID_ACCOUNT:
                    intent = new Intent(act, FamilyAct.class);
                    break;
                case R.id.BTN_ID_MY_BOOK:
                    intent = new Intent(act, MyDownXingBookActivity.class);
                    break;
                case R.id.BTN_ID_MY_TINGTING:
                    intent = new Intent(act, MyAudioActivity.class);
                    // MyAudioActivity serves two rows, and the value of this extra tells them
                    // apart.
                    intent.putExtra("com.qm.audio.activity.MyDownAudioActivity.INTENT_RESTYPE", 80);
                    break;
                case R.id.BTN_ID_MY_ERGE:
                    intent = new Intent(act, MyAudioActivity.class);
                    intent.putExtra("com.qm.audio.activity.MyDownAudioActivity.INTENT_RESTYPE", 64);
                    break;
                case R.id.BTN_ID_MY_MOVIE:
                    intent = new Intent(act, MyVideoActivity.class);
                    break;
                case R.id.BTN_ID_MY_ARTS:
                    intent = new Intent(act, MyArtActivity.class);
                    break;
                case R.id.BTN_ID_MY_HUIBEN:
                    intent = new Intent(act, MyHuibenActivity.class);
                    break;
                case BTN_ID_VERSION:
                    // 若当前为最新版本，直接去应用市场
                    Manager.getInstance(act);
                    Identify identify = Manager.getIdentify();
                    if (identify.hasNewVersion()) {
                        intent = new Intent(act, UpdateAct.class);
                    } else {
                        try {
                            // With no newer version, the click opens this package's store page
                            // through the market: URI. If no app can handle it, the
                            // ActivityNotFoundException is caught and a toast asks the user to
                            // install an app store.
                            Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
                            gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(gotoMarket);
                            act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(act, "请安装应用商店（如：应用宝、360手机助手等）后再进行点评。", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                    break;
                case BTN_ID_WINGOLD:
                    intent = new Intent(act, XingbiAct.class);
                    break;
                case BTN_ID_ABOUT:
                    intent = new Intent(act, GroupTopicDetail.class);
                    intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", XB_TOPIC_ABOUT);
                    break;
                case BTN_ID_FEEDBACK:
                    intent = new Intent(act, GroupTopicDetail.class);
                    intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", XB_TOPIC_FEEDBACK);
                    break;
                case R.id.BTN_ID_CLEARCACHE:
                    // The dialog opens through the handler, then the wipe runs on the shared
                    // thread pool. deleteFile posts a progress message for each file, and exactly
                    // one success or failure message follows, which closes the dialog.
                    uiHandler.obtainMessage(UIHandler.WHAT_SHOW_PROGRESSDIALOG, "清除缓存数据").sendToTarget();
                    ManagerInterface.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            ImageHelper.clearImageCache();
                            // For a directory, deleteFile removes only its contents and never the
                            // directory itself, so CACHE_PATH stays in place after a successful
                            // wipe.
                            File file = new File(Constant.CACHE_PATH);
                            if (deleteFile(file))
                                uiHandler.obtainMessage(UIHandler.WHAT_CLEARCACHE_SUCCEED).sendToTarget();
                            else
                                uiHandler.obtainMessage(UIHandler.WHAT_CLEARCACHE_FAILED).sendToTarget();
                        }
                    });
                    break;
                case R.id.BTN_ID_LOGIN:
                    intent = new Intent(act, LoginAct.class);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
            }
        }
    }

    /**
     * 从服务器中加载账号信息
     */
    private void loadAccountInfoFromServer() {
        // While a load is in flight, further calls do nothing. The flag is cleared again by the
        // worker after it posts its result, and by the handler when that result arrives.
        if (!isLoading) {
            isLoading = true;
            ((HomeActivity) getActivity()).showProgressDialog("正在加载账号信息...");
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    XingBookService service = XingBookService.getInstance();
                    // resultCode stays -1 unless the request returns NET_SUCCESS. It then becomes
                    // 200 even when the result is not RESULT_OK, so the handler shows a toast only
                    // for network failures and stays silent on a server refusal.
                    int resultCode = -1;
                    ResponseMessage rm = service.getAccountInfo();
                    if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                        if (rm.getResult() == ResponseMessage.RESULT_OK) {
                            Context ctx = getActivity();
                            // If the fragment has been detached, the application-wide fallback is
                            // used. That fallback can be null, which the next line checks before
                            // saving.
                            Manager manager = (ctx != null) ? Manager.getInstance(ctx.getApplicationContext()) : Manager.getInstanceCanNull();
                            if (manager != null)
                                manager.saveLocalAccountInfo(true);
                        }
                        resultCode = 200;
                    }
                    HomeActivity act = (HomeActivity) getActivity();
                    if (act != null)
                        // 关闭进度条
                        act.dismissProgressDialog();
                    // rm travels in msg.obj and resultCode in arg1. rm can be null only when
                    // resultCode is -1, and the handler reads rm only when arg1 is 200.
                    uiHandler.obtainMessage(UIHandler.WHAT_LOADING_USERINFO, resultCode, 0, rm).sendToTarget();
                    isLoading = false;
                }
            });
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        // Reads the global Manager.accountInfo and rewrites the four header views. It changes
        // views, so it is called only from onResume and from the handler.
        AccountInfo ai = Manager.accountInfo;

        // 设置家长头像、呢称
        parentHeadView.text = ai.isLogin() ? ai.getUserName() : "未登录";
        parentHeadView.optionText = ai.getChildInfoStr();
        parentHeadView.icon = ai.getParentHeadBitmap(getResources());
        parentHeadView.invalidate();

        // 根据用户状态显示或隐藏登录按钮
        if ( ai.userState == AccountInfo.USERSTATE_ANON ){
            loginMenu.setVisibility(View.VISIBLE);
        }else {
            loginMenu.setVisibility( View.GONE );
        }

        //设置会员信息
        if(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)) {
            vipMenu.text = "我是会员";
        }
        else {
            vipMenu.text = "不是会员";
        }
        vipMenu.invalidate();

        //设置米币信息
        if (ai.balance >= 10000) {
            int wan = ai.balance / 10000;
            StringBuffer sb = new StringBuffer();
            sb.append("米币： ");
            if (wan > 1000) {
                sb.append("大量");
            } else if (wan > 0) {
                sb.append(wan);
                sb.append("万");
                if (ai.balance % 10000 > 0)
                    sb.append('+');
            } else {
                sb.append(ai.balance);
            }
            xingbiMenu.text = sb.toString();
        } else {
            xingbiMenu.text = "米币: " + ai.balance;
        }
        int screenWidth = Manager.getScreenWidth(getActivity());
        float mbw = xingbiMenu.getViewMinWidth();
        // Re-centres the coin menu for its new text width, keeping top 0 and its current bottom.
        xingbiMenu.layout(Math.round((screenWidth - mbw) / 2),0,Math.round((screenWidth - mbw) / 2+mbw),xingbiMenu.getBottom());
    }

    /**
     * 递归删除文件，无论文件是否是夹，都无所谓
     * @param file
     */
    private boolean deleteFile(File file) {
        // Works depth first and stops at the first file that fails to delete, returning false and
        // leaving the rest in place. An empty directory, or one whose list() returns null, counts
        // as success. Each deleted file posts its name as progress text. This runs on the pool
        // thread, so the view is updated only through uiHandler.
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteFile(new File(file, child));
                    if (!success)
                        return false;
                }
            }
        } else {
            boolean success = file.delete();
            if (!success)
                return false;
            else {
                uiHandler.obtainMessage(UIHandler.WHAT_SHOW_PROGRESSDIALOG, ("删除文件：" + file.getName())).sendToTarget();
            }
        }
        return true;
    }

    /**
     * 防内存泄露的Handler
     */
    static class UIHandler extends Handler {
        private final WeakReference<HomeMineFragment> ref;
        /**
         * Message codes: WHAT_LOADING_USERINFO carries the load result, WHAT_SHOW_PROGRESSDIALOG
         * carries dialog text in obj, and the last two close the dialog after a cache wipe.
         */
        protected static final int WHAT_LOADING_USERINFO = 1; //载入用户信息
        protected static final int WHAT_SHOW_PROGRESSDIALOG = 2;
        protected static final int WHAT_CLEARCACHE_SUCCEED = 3;
        protected static final int WHAT_CLEARCACHE_FAILED = 4;

        UIHandler(HomeMineFragment fragment) {
            ref = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            HomeMineFragment fragment = ref.get();
            if (fragment != null) {
                HomeActivity act = (HomeActivity) fragment.getActivity();
                if (act == null) {
                    return;
                }
                switch (msg.what) {
                    case WHAT_LOADING_USERINFO:
                        ResponseMessage rm = (ResponseMessage) msg.obj;
                        // An arg1 of 200 means the request reached the server. The UI is refreshed
                        // only when the result is RESULT_OK; any other arg1 means a network
                        // failure and shows a toast.
                        if (msg.arg1 == 200) {
                            if (rm.getResult() == ResponseMessage.RESULT_OK) {
                                fragment.refreshUI();
                            }
                        } else {
                            Toast.makeText(act, "由于网络原因未能加载账号信息，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                        // Clears the in-flight flag on the UI side too, so the next
                        // loadAccountInfoFromServer call may start a new load.
                        fragment.isLoading = false;
                        break;
                    case WHAT_SHOW_PROGRESSDIALOG:
                        // Sent once when the cache wipe starts and again for each deleted file,
                        // each time with the text in msg.obj.
                        act.showProgressDialog((String) msg.obj);
                        break;
                    case WHAT_CLEARCACHE_SUCCEED:
                        act.dismissProgressDialog();
                        Toast.makeText(act, "缓存清除成功！", Toast.LENGTH_LONG).show();
                        break;
                    case WHAT_CLEARCACHE_FAILED:
                        act.dismissProgressDialog();
                        Toast.makeText(act, "缓存清除失败，稍后再试吧！", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

}
