/*
 * Runs the sign-in screen: a phone-number and password form, plus QQ, Sina Weibo and WeChat
 * buttons that go through a two-step UMShareAPI flow of authorizing and then fetching the profile.
 * Both paths end in doLogin, which shows a blocking progress dialog, runs the service login on the
 * shared thread pool and posts the outcome to UIHandler on the main thread. The handler finishes
 * the screen on success, swaps in LogoutDeviceView when the device limit is hit, or opens
 * PerfectInformationActivity for a new social account. The fields loginType, openid and snsBean
 * are shared by the click handler, the auth callbacks and the device-limit retry, so they must be
 * set before doLogin runs.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.qm.common.FileHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.bean.SNSBean;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.InputItemUI;
import com.qm.park.ui.LogoutDeviceView;
import com.qm.ui.TitleBarView;
import com.fennovo.qmpark.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginAct extends BaseAutoLayoutActivity implements View.OnClickListener, TitleBarView.TitleBarListener {
    
    /**
     * Intent extra key for a boolean; when true, a successful login also opens AccountManagerAct,
     * and the value is forwarded to RegAct when the user picks register.
     */
    public static final String INTENT_TOACCOUNTMANAGERACT = "com.qm.park.activity.LoginAct_TOACCOUNTMANAGERACT";
    
    /**
     * Intent extra key naming the caller; its value is only ever compared with
     * FROMACTIVITY_VIPACT.
     */
    public static final String INTENT_FROMACTIVITY = "com.qm.park.activity.INTENT_FROMACTIVITY";
    
    /**
     * Caller value for which a successful login sets result code 1 before the screen finishes.
     */
    public static final String FROMACTIVITY_VIPACT = "com.qm.park.activity.VIPAct";
    
    /**
     * Root of the login form, kept so setContentView can restore it after LogoutDeviceView has
     * replaced it.
     */
    private RelativeLayout mainView;
    
    private HomeTitleUI titleUI;
    
    private EditText userKeyEdit;
    
    private EditText pwdEdit;
    
    private InputItemUI userInputUI;
    
    private InputItemUI pwdInputUI;
    
    /**
     * Lazily created dialog for showProgressDialog and dismissProgressDialog; doLogin uses its own
     * local dialog, so onDestroy only dismisses this one.
     */
    private ProgressDialog progressDialog;
    
    /**
     * 0：常规，1：QQ，2：新浪微博，3：微信
     */
    private int loginType = 0;
    
    
    /**
     * Profile built by the last SNS profile callback; it is sent with the SNS login and serialized
     * to JSON when the server reports a new social account.
     */
    private SNSBean snsBean;
    
    /**
     * 第三方账号标识号
     */
    private String openid = null;
    
    
    /**
     * Read from the extras; UIHandler checks it after a successful login, and the register click
     * forwards it.
     */
    private boolean needToAccountManager = false;
    
    /** 是否执行过finish()方法了，避免短时间内多次调用 */
    private boolean isFinish = false;
    
    /**
     * Stays null when the activity is started without extras, as startLoginAct and startCuActivity
     * do.
     */
    private String fromActivity = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Extras are null when no extras were supplied, so both fields keep their defaults of
        // false and null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            needToAccountManager = bundle.getBoolean(INTENT_TOACCOUNTMANAGERACT);
            fromActivity = bundle.getString(INTENT_FROMACTIVITY);
        }
        
        setContentView(R.layout.activity_login);
        mainView = (RelativeLayout)findViewById(R.id.login_main);
        mainView.setId(R.id.VIEW_ID_LOGINLAYOUT);
        
        // Making the root clickable routes taps on empty space into onClick, which hides the soft
        // keyboard and then falls through to the default case.
        mainView.setClickable(true);
        mainView.setOnClickListener(this);
        mainView.setBackgroundColor(-657931);
        mainView.setScrollContainer(true);
        mainView.setVerticalScrollBarEnabled(true);
        
        // TITLE
        titleUI = HomeTitleUI.setup(this, mainView, Manager.getUiScale(this), homeTitleUICallback, true, false);
        titleUI.setId(R.id.hometitleui);
        titleUI.setTitle("");
        titleUI.setBackgroundResource(R.color.transparent);
        
        // 用户名输入框
        userInputUI = new InputItemUI((RelativeLayout)mainView.findViewById(R.id.login_userNameUtil), this);
        userInputUI.setAttr(R.drawable.icon_shouji_h, R.drawable.icon_shouji_n, R.string.login_user_name, null, false);
        // The inner EditText is kept because onClick and the device-limit retry read the typed
        // text straight from it.
        userKeyEdit = userInputUI.textView;
        // Restricts the account field to a numeric keyboard.
        userKeyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        // 密码输入框
        pwdInputUI = new InputItemUI((RelativeLayout)mainView.findViewById(R.id.login_pwdUtil), this);
        pwdInputUI.setAttr(R.drawable.icon_mima_h, R.drawable.icon_mima_n, R.string.login_pwd, null, false);
        pwdEdit = pwdInputUI.textView;
        // The password variation masks the typed characters.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        
        // bindOnClickListener skips any id that is not found under mainView, so a layout without
        // one of these buttons does not crash.
        bindOnClickListener(R.id.login_loginBtn);
        bindOnClickListener(R.id.login_forgetPwd);
        bindOnClickListener(R.id.login_register);
        bindOnClickListener(R.id.login_weixinBtn);
        bindOnClickListener(R.id.login_weiboBtn);
        bindOnClickListener(R.id.login_qqBtn);
        
        // Must be set before any SNS button is clicked, because onClick and the auth callbacks
        // call through this field.
        mShareAPI = UMShareAPI.get(this);
        
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are reported with false here and true in onPause, under the name built
        // from getSimplePageName.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }
    
    @Override
    public String getBasePageName() {
        // Fixed page name used for statistics.
        return new StringBuilder("用户登录").toString();
    }
    
    @Override
    public void onClick(View v) {
        // 隐藏虚拟键盘
        Manager.hideImm(this);
        switch (v.getId()) {
            case R.id.login_forgetPwd : { // 忘记密码
                Intent intent = new Intent(this, FindpwdAct.class);
                startActivity(intent);
                // actFinish rather than finish, so isFinish blocks any doLogin that arrives
                // afterwards.
                actFinish();
            }
                break;
            case R.id.login_loginBtn : { // 点击登录
                // Resetting loginType and openid makes a later device-limit retry take the
                // password branch rather than resending an old SNS profile.
                loginType = 0;
                openid = null;
                
                Editable userkey = userKeyEdit.getText();
                Editable pwd = pwdEdit.getText();
                
                // Either field being empty shows a toast, and the break skips doLogin.
                if (userkey.length() == 0 || pwd.length() == 0) {
                    Toast.makeText(this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
                    break;
                }
                
                doLogin(userkey.toString(), pwd.toString(), null, loginType);
            }
                break;
            
            case R.id.login_register : { // 点击注册
                Intent intent = new Intent(this, RegAct.class);
                // Forwards needToAccountManager under RegAct's own extra key.
                intent.putExtra("com.qm.park.activity.RegAct_TOACCOUNTMANAGERACT", needToAccountManager);
                startActivity(intent);
                // Result code 1 is set before finishing so the caller receives it.
                setResult(1);
                actFinish();
            }
                break;
            
            case R.id.login_weixinBtn : { // 第三方 微信登录
                Log.w("++++", "微信第三方登录");
                loginType = 3;
                // WeChat auth starts only when the app is installed; otherwise the click just
                // leaves loginType at 3.
                if (mShareAPI.isInstall(LoginAct.this, SHARE_MEDIA.WEIXIN)) {
                    mShareAPI.doOauthVerify(LoginAct.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                }
                
            }
                break;
            
            case R.id.login_weiboBtn : { // 第三方 新浪微博登录
                Log.w("++++", "新浪微博第三方登录");
                // Unlike WeChat and QQ, Weibo auth starts without an install check.
                loginType = 2;
                mShareAPI.doOauthVerify(LoginAct.this, SHARE_MEDIA.SINA, umAuthListener);
            }
                break;
            
            case R.id.login_qqBtn : { // 第三方 QQ登录
                Log.w("++++", "QQ第三方登录");
                loginType = 1;
                // As with WeChat, QQ auth starts only when the QQ app is installed.
                if (mShareAPI.isInstall(LoginAct.this, SHARE_MEDIA.QQ)) {
                    mShareAPI.doOauthVerify(LoginAct.this, SHARE_MEDIA.QQ, umAuthListener);
                }
            }
                break;
            
            default :
                break;
        }
    }
    
    /**
     * 执行登录操作
     * 
     * @param userkey
     * @param pwd
     * @param snsBean
     * @param loginType
     */
    private void doLogin(String userkey, String pwd, SNSBean snsBean, int loginType) {
        // Once actFinish has run, further login attempts are ignored, for example a late profile
        // callback.
        if (isFinish) {
            return;
        }
        
        // The dialog cannot be cancelled, so it stays until the worker dismisses it at the end of
        // run.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("正在登录...");
        progress.show();
        
        // Final copies let the anonymous Runnable capture the arguments.
        final String userkey2 = userkey;
        final String pwd2 = pwd;
        final SNSBean snsBean2 = snsBean;
        final int loginType2 = loginType;
        Runnable userLoginRun = new Runnable() {
            @Override
            public void run() {
                // Becomes msg.what: -1 means no response or an HTTP failure, 200 means the request
                // succeeded, and RESULT_SNSLOGIN_IS_NEW replaces 200 when the server reports a new
                // social account.
                int result = -1;
                // 开始登录
                ResponseMessage rm = XingBookService.getInstance().login(userkey2, StringUtil.MD5(pwd2), snsBean2, loginType2);
                if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                    result = 200;
                    
                    if (rm.getResult() == ResponseMessage.RESULT_OK) {
                        // The account is saved and the user cache cleared on the worker thread,
                        // before UIHandler sees the message.
                        Manager.getInstance(getApplicationContext()).saveLocalAccountInfo(true);
                        FileHelper.clearUserCacheFile();
                    }
                    // Example: a successful request whose result is RESULT_SNSLOGIN_IS_NEW posts
                    // what = RESULT_SNSLOGIN_IS_NEW, so the handler opens
                    // PerfectInformationActivity instead of the 200 branch.
                    if (rm.getResult() == ResponseMessage.RESULT_SNSLOGIN_IS_NEW) {
                        result = ResponseMessage.RESULT_SNSLOGIN_IS_NEW;
                    }
                }
                
                // The dialog is dismissed before the message is posted, whatever the outcome.
                progress.dismiss();
                // rm may be null when result is -1; the handler's -1 branch does not read it.
                uiHandler.obtainMessage(result, rm).sendToTarget();
            }
        };
        
        ManagerInterface.threadPool.execute(userLoginRun);
        
    }
    
    
    
    /**
     * Only the back button acts; it calls finish directly, so isFinish stays false.
     */
    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
        
        @Override
        public void onSeachClick() {
            
        }
        
        @Override
        public void onOptionClick() {
            
            
        }
        
        @Override
        public void onBackClick() {
            finish();
        }
        
    };
    
    @Override
    public void onTitleBarClicked(int id) {
        // Any title-bar action except the option action restores the login form, for example to
        // leave the device-limit view.
        if (id != TitleBarView.ACTION_OPTION) {
            setContentView(mainView);
        }
    }
    
    /**
     * Created on the first device-limit response and reused afterwards.
     */
    LogoutDeviceView logoutView;
    
    /**
     * Receives the device map from the server response, fills LogoutDeviceView and shows it in
     * place of the form.
     */
    public void showDeviceLimitLayout(HashMap<String, String> deviceMap) {
        if (logoutView == null) {
            logoutView = new LogoutDeviceView(this);
            logoutView.setBackgroundColor(-657931);
            // 点击下一步按钮的操作
            logoutView.callBack = new LogoutDeviceView.CallBack() {
                @Override
                public void login() {
                    setContentView(mainView);
                    
                    if (loginType == 0) {
                        Editable userkey = userKeyEdit.getText();
                        Editable pwd = pwdEdit.getText();
                        
                        if (userkey.length() == 0 || pwd.length() == 0) {
                            Toast.makeText(LoginAct.this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            doLogin(userkey.toString(), pwd.toString(), null, loginType);
                        }
                    } else {
                        if (openid != null) {
                            doLogin("SNS", "SNS", snsBean, loginType);
                        }
                    }
                    
                }
            };
        }
        // initView runs on every call, so a reused view still shows the latest device map.
        logoutView.initView(deviceMap, this, this);
        setContentView(logoutView);
    }
    
    /**
     * Static, with a WeakReference, so queued login results do not keep a destroyed activity
     * alive.
     */
    static class UIHandler extends Handler {
        private final WeakReference<LoginAct> ref;
        
        UIHandler(LoginAct act) {
            ref = new WeakReference<LoginAct>(act);
        }
        
        @Override
        public void handleMessage(Message msg) {
            LoginAct act = ref.get();
            if (act == null) {
                // the account is saved already, so 我的 still refreshes it
                if (msg.what == 200 && ((ResponseMessage) msg.obj).getResult() == ResponseMessage.RESULT_OK) {
                    Manager.needRefreshAccountInfo = true;
                }
                return;
            }
            
            // Only a successful request carries a ResponseMessage whose result is checked here.
            if (msg.what == 200) {
                ResponseMessage rm = (ResponseMessage)msg.obj;
                
                if (rm.getResult() == ResponseMessage.RESULT_OK) {
                    Manager.needRefreshAccountInfo = true;
                    
                    if (act.needToAccountManager) {
                        Intent intent = new Intent(act, AccountManagerAct.class);
                        act.startActivity(intent);
                    }
                    // The null check is redundant with equals, but the result code is set only for
                    // the VIPAct caller.
                    if (act.fromActivity != null && FROMACTIVITY_VIPACT.equals(act.fromActivity)) {
                        act.setResult(1);
                    }
                    // actFinish marks the screen finished so no second login can start.
                    act.actFinish();
                } else if (rm.getResult() == ResponseMessage.RESULT_DEVICE_UPPERLIMIT) {
                    // 登录设备数量超限
                    act.showDeviceLimitLayout((HashMap)rm.getObj());
                } else {
                    // Every other server result shows the server's own message.
                    Toast.makeText(act, rm.getMessage(), Toast.LENGTH_SHORT).show();
                }
                
            } else if (msg.what == ResponseMessage.RESULT_SNSLOGIN_IS_NEW) {
                Intent intent = new Intent(act, PerfectInformationActivity.class);
                // The profile is serialized with fastjson, and openid is passed as a separate
                // extra.
                String snsBeanStr = JSON.toJSONString(act.snsBean);
                intent.putExtra("snsBean", snsBeanStr);
                intent.putExtra("openid", act.openid);
                act.startActivity(intent);
                
            } else {
                
                // Reached for what = -1, that is, no response or a failed request.
                Toast.makeText(act, "由于网络原因未能登录成功，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    
    /**
     * Reuses one dialog and only updates its message if it is already showing.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    
    /**
     * Safe to call at any time; it does nothing if the dialog was never created or is hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void startCuActivity(Context context) {
        Intent intent = new Intent(context, LoginAct.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    
    /** 第三方SNS接口 */
    UMShareAPI mShareAPI;
    
    // 授权回调 接口 -------------------------------------
    private UMAuthListener umAuthListener = new UMAuthListener() {
        
        /**
         * @desc 授权成功的回调
         * @param platform
         *            平台名称
         * @param action
         *            行为序号
         * @param data
         *            用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Action 0 (authorize) requests the profile for the platform chosen by loginType,
            // which calls back here with action 2.
            switch (action) {
                case 0 : { // 授权
                    Log.e("ACTION_AUTHORIZE", "SUCCESS");
                    switch (loginType) {
                        case 1 : // QQ回调
                            mShareAPI.getPlatformInfo(LoginAct.this, SHARE_MEDIA.QQ, umAuthListener);
                            break;
                        case 2 : // 新浪回调
                            mShareAPI.getPlatformInfo(LoginAct.this, SHARE_MEDIA.SINA, umAuthListener);
                            break;
                        case 3 : // 微信第三方回调
                            mShareAPI.getPlatformInfo(LoginAct.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                            break;
                        
                        default :
                            break;
                    }
                }
                    break;
                case 2 : { // 获取用户资料
                    Log.e("ACTION_GET_PROFILE", "SUCCESS");
                    // openid is cleared so that only a profile containing an id starts a login.
                    openid = null;
                    
                    // setSNSBean creates a fresh SNSBean again, so the bean made here is replaced
                    // for all three platforms.
                    snsBean = new SNSBean(loginType);
                    switch (loginType) {
                        case 1 : // QQ回调
                            setSNSBean(data, false);
                            break;
                        case 2 : // 新浪回调
                            setSNSBean(data, true);
                            break;
                        case 3 : // 微信第三方回调
                            setSNSBean(data, false);
                            break;
                        
                        default :
                            break;
                    }
                    
                    // A profile with no openid or uid ends the flow without a login.
                    if (openid != null) {
                        // 调登录接口
                        doLogin("SNS", "SNS", snsBean, loginType);
                    }
                }
                    break;
                case 1 : { // 删除授权
                    Log.e("ACTION_DELETE", "SUCCESS");
                }
                    break;
                default :
                    break;
            }
        }
        
        /**
         * @desc 授权失败的回调
         * @param platform
         *            平台名称
         * @param action
         *            行为序号
         * @param t
         *            错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // A generic toast appears for every failed action, followed by a specific message for
            // authorize and profile failures.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
            switch (action) {
                case 0 : { // 授权
                    Log.e("ACTION_AUTHORIZE", "onError");
                    Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
                }
                    break;
                case 2 : { // 获取用户资料
                    Log.e("ACTION_GET_PROFILE", "onError");
                    Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
                }
                    break;
                case 1 : { // 删除授权
                    Log.e("ACTION_DELETE", "onError");
                }
                    break;
                default :
                    break;
            }
        }
        
        /**
         * @desc 授权取消的回调
         * @param platform
         *            平台名称
         * @param action
         *            行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancel at any step is only logged; loginType keeps the chosen platform.
            switch (action) {
                case 0 : { // 授权
                    Log.e("ACTION_DELETE", "onCancel");
                }
                    break;
                case 2 : { // 获取用户资料
                    Log.e("ACTION_DELETE", "onCancel");
                }
                    break;
                case 1 : { // 删除授权
                    Log.e("ACTION_DELETE", "onCancel");
                }
                    break;
                default :
                    break;
            }
        }
        
        /**
         * @desc 对象数据封装
         * @param data
         *            用户资料返回
         * @param isSINA
         *            是否为新浪微博返回的资料
         */
        private void setSNSBean(Map<String, String> data, boolean isSINA) {
            // Starts from an empty bean for the current loginType; only keys present in data are
            // copied.
            snsBean = new SNSBean(loginType);
            if (isSINA) { // 新浪微博
                // Weibo's uid serves as both openid and unionid.
                if (data.containsKey("uid")) {
                    openid = data.get("uid").toString();
                    snsBean.setOpenid(data.get("uid").toString());
                }
                if (data.containsKey("uid")) {
                    snsBean.setUnionid(data.get("uid").toString());
                }
                if (data.containsKey("avatar_hd")) {
                    snsBean.setHeadimgurl(data.get("avatar_hd").toString());
                }
                if (data.containsKey("country")) {
                    snsBean.setCountry(data.get("country").toString());
                }
                if (data.containsKey("name")) {
                    snsBean.setNickname(data.get("name").toString());
                }
                if (data.containsKey("city")) {
                    snsBean.setCity(data.get("city").toString());
                }
                if (data.containsKey("gender")) {
                    // Gender mapping: "m" becomes "1", "f" becomes "2", and any other value is
                    // stored unchanged.
                    if (data.get("gender").toString().equals("m")) {
                        snsBean.setGender("1");
                    } else if (data.get("gender").toString().equals("f")) {
                        snsBean.setGender("2");
                    } else {
                        snsBean.setGender(data.get("gender").toString());
                    }
                }
                // Location is split on spaces: "广东 深圳" gives province 广东 and city 深圳, overriding
                // the city set above; a single word sets only the province.
                if (data.containsKey("location")) {
                    String location = data.get("location").toString();
                    String[] locations = location.split(" ");
                    if (locations.length > 0) {
                        snsBean.setProvince(locations[0]);
                    }
                    if (locations.length > 1) {
                        snsBean.setCity(locations[1]);
                    }
                }
            } else { // QQ、微信
                // QQ and WeChat supply openid under that key; uid, if present, becomes the
                // unionid.
                if (data.containsKey("openid")) {
                    openid = data.get("openid").toString();
                    snsBean.setOpenid(data.get("openid").toString());
                }
                if (data.containsKey("uid")) {
                    snsBean.setUnionid(data.get("uid").toString());
                }
                if (data.containsKey("profile_image_url")) {
                    snsBean.setHeadimgurl(data.get("profile_image_url").toString());
                }
                if (data.containsKey("country")) {
                    snsBean.setCountry(data.get("country").toString());
                }
                if (data.containsKey("screen_name")) {
                    snsBean.setNickname(data.get("screen_name").toString());
                }
                if (data.containsKey("city")) {
                    snsBean.setCity(data.get("city").toString());
                }
                if (data.containsKey("gender")) {
                    // Gender mapping: "男" becomes "1", "女" becomes "2", and anything else is
                    // stored as given.
                    if (data.get("gender").toString().equals("男")) {
                        snsBean.setGender("1");
                    } else if (data.get("gender").toString().equals("女")) {
                        snsBean.setGender("2");
                    } else {
                        snsBean.setGender(data.get("gender").toString());
                    }
                }
                if (data.containsKey("province")) {
                    snsBean.setProvince(data.get("province").toString());
                }
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results returning from the platform app are forwarded to UMShareAPI, which delivers them
        // to umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    private void actFinish() {
        // The flag is set before finish so doLogin ignores calls that arrive while the activity is
        // closing.
        isFinish = true;
        finish();
    }
    
    @Override
    protected void onDestroy() {
        // The helper dialog is dismissed before the window is torn down.
        dismissProgressDialog();
        super.onDestroy();
    }
    
    /**
     * Same as startCuActivity, adding FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
     */
    public static void startLoginAct(Context context) {
        Intent intent = new Intent(context, LoginAct.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    
    /**
     * Looks the id up under mainView and attaches this listener only if the view exists.
     */
    private void bindOnClickListener(int textViewResId) {
        View view = mainView.findViewById(textViewResId);
        if (null != view) {
            view.setOnClickListener(this);
        }
    }
    
}
