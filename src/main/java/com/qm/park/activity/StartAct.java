/*
 * Shows the launch screen while a check-in with the server runs in the background, then sends the
 * user to the next screen. onCreate starts run() on the shared thread pool. run() arms a
 * seven-second timeout message and issues the check-in; its callbacks copy the reply into
 * checkInInfo, sync the stored identity and request headers, prepare local data and post a result
 * message. Every message lands in checkTask through the weak-referenced handler, which records the
 * init or timeout flag and navigates only while the activity is resumed. alreadyEnter makes only
 * the first qualifying message leave the screen, and onResume re-runs the check for results that
 * arrived while paused.
 */
package com.qm.park.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabeNor.response.Response_Checkin;
import com.qm.bean.CheckInInfo;
import com.qm.common.Constant;
import com.qm.common.FileHelper;
import com.qm.common.Identify;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.Version;
import com.qm.common.XbUtils;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.helper.FilterHelper;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;
import com.alrevel.client.third.Third_UM;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

public class StartAct extends BaseActivity implements Runnable {
    private static final int BASE_COPYRIGHT_HEIGHT = 80;
    private static final int BASE_COPYRIGHT_FONTSIZE = 32;

    /**
     * Posted when check-in has finished either way; arg1 is 0 for success, or EXTRA_CHECKIN_ERROR
     * or EXTRA_NETWORK_ERROR, which only decide which toast is shown.
     */
    private static final int WHAT_SERVICE_INIT_OK = 1;

    /**
     * Posted seven seconds after run() starts so the user can reach the home screen even if
     * check-in never answers.
     */
    private static final int WHAT_FROCE_ENTER = 3;
    private static final int EXTRA_CHECKIN_ERROR = 1;
    private static final int EXTRA_NETWORK_ERROR = 2;
    /**
     * Carries no event; it only makes checkTask re-evaluate the flags, which onResume relies on.
     */
    private static final int WHAT_NOTHING = 0;

    /**
     * Set once the splash views are built so that later focus gains do not add them a second time.
     */
    private boolean hasUisetup = false;
    /**
     * True between onResume and onPause; navigation waits for it so that no activity is started
     * from a paused screen.
     */
    private boolean inActiveMode = false;
    private XbLayout mainLayout;

    /**
     * isServiceInit and isOutFroceTime record which of the two triggers has arrived; alreadyEnter
     * latches after the first navigation so that a late timeout or result message is ignored.
     */
    private boolean isServiceInit = false;
    private boolean isOutFroceTime = false;
    private boolean alreadyEnter = false;

    /**
     * Created in run() and filled by the check-in callbacks; checkTask reads it to choose the
     * target screen and treats null as "no server data".
     */
    private CheckInInfo checkInInfo;

    /**
     * Held in fields so onDestroy can recycle them.
     */
    private Bitmap bgBitmap;
    private Bitmap iconBitmap;
    private Bitmap titleBitmap;
    Manager manager;

    /**
     * Holds the activity weakly so the pending seven-second message cannot keep a finished
     * activity alive; messages for a collected activity are dropped.
     */
    static class UiHandler extends android.os.Handler {
        private final WeakReference<StartAct> ref;

        UiHandler(StartAct act) {
            super();
            ref = new WeakReference<StartAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            StartAct act = ref.get();
            if (act != null) {
                act.checkTask(msg.what, msg.arg1);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and checkTask runs on the UI thread.
     */
    final Handler handler = new UiHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XbUtils.loadContant(this);
        UMShareAPI.get(this);
        Third_UM.config(this);
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        if (Constant.PID == 84) {
        }
        Constant.WapsAppInfo.showAd = false;

        manager = new Manager(this.getApplicationContext());
        mainLayout = new XbLayout(this);
        mainLayout.setBackgroundColor(0xff46affe);
        setContentView(mainLayout);
        // The content view is set first so the blue background shows while run() performs the
        // check-in off the UI thread.
        ManagerInterface.threadPool.execute(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Layout needs the real window size, which Manager reads in initDisplay, so views are
        // built on the first focus gain rather than in onCreate; hasUisetup stops later focus
        // changes from rebuilding them.
        if (hasFocus == true && hasUisetup == false) {
            Resources resources = this.getResources();
            manager.initDisplay(getWindow(), resources.getConfiguration().orientation);

            float uiScale = Manager.getUiScale(this);
            int screenWidth = Manager.getScreenWidth(this);
            int screenHeight = Manager.getScreenHeight(this);
            int left, top, right, bottom;
            bgBitmap = Manager.decodeBitmap(resources, R.drawable.start_bg);
            ImageView bg = new ImageView(this);
            bg.setImageBitmap(bgBitmap);
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bg.layout(0, 0, screenWidth, screenHeight);
            mainLayout.addView(bg);

            ImageView title = new ImageView(this);
            titleBitmap = Manager.decodeBitmap(resources, Constant.getStartTitleImgId(100));
            // The title is centred horizontally, and its top edge sits 100 scaled units above
            // mid-screen, extending down by its own height. The variables named bottom and top are
            // passed as top and bottom. With screenHeight 1920 and scale 1, the title starts at y
            // 860.
            left = (screenWidth - titleBitmap.getWidth()) / 2;
            right = screenWidth - left;
            bottom = (screenHeight / 2) - Math.round(100 * uiScale);
            top = bottom + titleBitmap.getHeight();
            title.layout(left, bottom, right, top);
            title.setImageBitmap(titleBitmap);
            mainLayout.addView(title);

            ImageView uiimage = new ImageView(this);
            iconBitmap = Manager.decodeBitmap(resources, R.drawable.main_logo);

            uiimage.setImageBitmap(iconBitmap);
            // The logo's bottom edge sits a further 50 scaled units higher, so with the same
            // numbers it ends at y 810, leaving a 50 px gap above the title.
            bottom = (screenHeight / 2) - Math.round(100 * uiScale);
            bottom -= Math.round(50 * uiScale);
            top = bottom - iconBitmap.getHeight();
            left = (screenWidth - iconBitmap.getWidth()) / 2;
            right = screenWidth - left;
            uiimage.layout(left, top, right, bottom);
            mainLayout.addView(uiimage);


            StringBuilder bld = new StringBuilder();
            if (Constant.PID == -1) {
                bld.append("测试客户端，只限于公司内网使用！");
            } else {
                bld.append("©2016 奇米乐园");
            }
            PackageInfo pi;
            // Appends " v" and the installed version name; if the package lookup fails, the label
            // is shown without a version.
            try {
                pi = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                bld.append(' ');
                bld.append('v');
                bld.append(pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }
            XbLabelView labelView = new XbLabelView(this);
            labelView.text = bld.toString();
            labelView.textSize = BASE_COPYRIGHT_FONTSIZE * Manager.getUiScaleX(this);
            labelView.textColor = 0xffffffff;
            labelView.textGravity = Gravity.CENTER;
            // The label spans the full width and the bottom 80 scaled units of the screen.
            labelView.layout(0, Math.round(Manager.getScreenHeight(this)
                            - BASE_COPYRIGHT_HEIGHT * Manager.getUiScaleX(this)),
                    Manager.getScreenWidth(this), Manager.getScreenHeight(this));
            mainLayout.addView(labelView);

            hasUisetup = true;
        }
    }

    /**
     * Every handler message arrives here. The method reports failures with a toast, records the
     * trigger, then navigates once a trigger has arrived and the screen is resumed. Trace:
     * check-in returns at 4 s while the screen is paused, so isServiceInit is set but nothing
     * happens; onResume posts WHAT_NOTHING and the screen is left; the 7 s timeout then finds
     * alreadyEnter set and does nothing.
     */
    synchronized private void checkTask(int what, int extra) {
        if (what == WHAT_SERVICE_INIT_OK) {
            if (extra == EXTRA_NETWORK_ERROR) {
                Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_SHORT)
                        .show();
            } else if (extra == EXTRA_CHECKIN_ERROR) {
                Toast.makeText(this, "检测用户信息失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        if (what == WHAT_SERVICE_INIT_OK) {
            this.isServiceInit = true;
        }
        if (what == WHAT_FROCE_ENTER) {
            this.isOutFroceTime = true;
        }
        if (alreadyEnter == false) {
            // A finished check-in takes precedence over the timeout, and the target is picked in
            // priority order: unbind, forced update (needUpdate 2), first-run guide, then home.
            if (this.isServiceInit && inActiveMode) {
                alreadyEnter = true;
                Intent intent;
                // 在checkInInfo没有初始化，或者，判断两个
                if ((checkInInfo != null) && checkInInfo.needUnbind) {
                    // Unbind receives the server's mid and uid as extras, because onSuccess leaves
                    // them out of the stored identity in this case.
                    intent = new Intent(this.getApplicationContext(), UnbindAct.class);
                    intent.putExtra("com.qm.park.EXTRA_MID_AFTERUNBIND", checkInInfo.mid);
                    intent.putExtra("com.qm.park.EXTRA_UID_AFTERUNBIND", checkInInfo.uid);

                } else if (checkInInfo != null && checkInInfo.needUpdate == 2) {
                    intent = new Intent(this.getApplicationContext(), UpdateAct.class);
                    intent.putExtra("versionName", checkInInfo.version.getVersionName());
                    intent.putExtra("packageUrl", checkInInfo.packageUrl);
                    intent.putExtra("info", checkInInfo.info);
                } else if (Manager.getIdentify().isShowGuide()) {
                    intent = new Intent(this.getApplicationContext(), GuideAct.class);
                } else {
                    intent = new Intent(this.getApplicationContext(), HomeActivity.class);
                }
                // 在checkInInfo没有初始化，或者，也跳转
                if (checkInInfo != null && checkInInfo.signInGolds > 0) {
                    // A positive sign-in reward is handed to Manager before leaving, whichever
                    // screen was chosen.
                    manager.setSignInGoldsInfo(checkInInfo.signInGolds, checkInInfo.signin_gold_prompt);
                }
                // CLEAR_TOP together with finish() removes the splash from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                this.overridePendingTransition(R.anim.animation_in,
                        R.anim.animation_out);
            } else if (this.isOutFroceTime && inActiveMode) {
                alreadyEnter = true;
                Intent intent = new Intent(this.getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                this.overridePendingTransition(R.anim.animation_in,
                        R.anim.animation_out);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the user cannot leave the splash before routing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void run() {
        // Created here on the pool thread, before the request that fills it.
        if (checkInInfo == null) {
            checkInInfo = new CheckInInfo();
        }
        // The timer starts when the background task starts, not when the screen appears.
        handler.sendEmptyMessageDelayed(WHAT_FROCE_ENTER, 7 * 1000);
        checkInInfo.new_initWithSax(new ALREVEL_Client.OkHttpCallBack() {

            @Override
            public void onStart() {
                return;
            }

            @Override
            public void onFinish() {
                return;
            }

            // Network failure: local data is still prepared, but FilterHelper is initialised with
            // false, and the message carries EXTRA_NETWORK_ERROR so checkTask shows a connection
            // toast.
            @Override
            public void onFailure(Call call, IOException e) {
                int extra = 0;
                extra = EXTRA_NETWORK_ERROR;
                FilterHelper.init(false);
                DatabaseHelper databaseHelper = manager.getDatabaseHelper();
                databaseHelper.recoveryBooks(Constant.isTest == 1, null, null);
                databaseHelper.pickupDownload();
                handler.obtainMessage(WHAT_SERVICE_INIT_OK, extra, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                return;
            }

            // Copies each field the response carries into checkInInfo and leaves absent fields at
            // their current values. It then applies the fields to shared state and prepares local
            // data before posting success.
            @Override
            public void onSuccess(Call call, BaseResponse baseResponse) {
                Response_Checkin response = new Response_Checkin();
                response.setBaseResponse(baseResponse);
                int extra = 0;
                // The uid is parsed with Long.parseLong when the server sends one; otherwise the
                // stored uid is kept, so the comparison below sees no change.
                checkInInfo.uid = response.hasUid() ? Long.parseLong(response.getUid()) : Manager.getIdentify().getUid();

                if (response.hasVersion_latest()) {
                    checkInInfo.version = new Version();
                    if (response.getVersion_latest().hasId()) {
                        checkInInfo.version.setVersionId(response.getVersion_latest().getId());
                    }
                    if (response.getVersion_latest().hasName()) {
                        checkInInfo.version.setVersionName(response.getVersion_latest().getName());
                    }
                    if (response.getVersion_latest().hasCode()) {
                        checkInInfo.version.setVersionCode(response.getVersion_latest().getCode());
                    }
                    if (response.getVersion_latest().hasMini()) {
                        checkInInfo.version.setVersionMini(response.getVersion_latest().getMini());
                    }
                    if (response.getVersion_latest().hasInfo()) {
                        checkInInfo.info = response.getVersion_latest().getInfo();
                    }
                    // needUpdate is read only when a latest version is present; 1 triggers the
                    // minimum-version update below, and 2 makes checkTask open UpdateAct.
                    if (response.hasNeedUpdate()) {
                        checkInInfo.needUpdate = response.getNeedUpdate();
                    }

                    if (response.getVersion_latest().hasUrl()) {
                        checkInInfo.packageUrl = response.getVersion_latest().getUrl();
                    }
                }
                if (response.hasMid()) {
                    checkInInfo.mid = Integer.parseInt(response.getMid());
                }
                if (response.hasNoticeId()) {
                    checkInInfo.noticeId = response.getNoticeId();
                }
                if (response.hasCity()) {
                    checkInInfo.city = response.getCity();
                }
                if (response.hasPrice()) {
                    checkInInfo.price = response.getPrice();
                }
                if (response.hasGift()) {
                    checkInInfo.giftId = response.getGift();
                }
                if (response.hasMembers()) {
                    Manager.getIdentify().setMemberList(response.getMembers());
                }

                if (response.hasUnbind()) {
                    checkInInfo.needUnbind = response.getUnbind();
                }

                if (response.hasIcons()) {
                    Manager.accountInfo.setUserIconDetail(response.getIcons());
                }

                if (response.hasSignInGolds()) {
                    checkInInfo.signInGolds = response.getSignInGolds();
                }

                if (response.hasSignin_gold_prompt()) {
                    checkInInfo.signin_gold_prompt = response.getSignin_gold_prompt();
                }

                Identify identify = Manager.getIdentify();

                // While an unbind is pending, the stored identity and headers are left as they
                // are. Otherwise a changed mid or uid is saved and pushed into the client's
                // default headers, so later requests carry it.
                if (!checkInInfo.needUnbind) {
                    if (checkInInfo.mid != identify.getMid()) {
                        identify.setMid(checkInInfo.mid);
                        Manager.getClient().updateDefaultHeaders("mid", String.valueOf(checkInInfo.mid));
                    }
                    //设置用户UID
                    if (checkInInfo.uid != identify.getUid()) {
                        identify.setUid(checkInInfo.uid);
                        Manager.getClient().updateDefaultHeaders("uid", String.valueOf(checkInInfo.uid));
                    }
                }
                // Records the minimum version and refreshes the ver header that later requests
                // send.
                if (checkInInfo.needUpdate == 1) {
                    identify.miniUpdate(checkInInfo.version.getVersionMini());
                    Manager.getClient().updateDefaultHeaders("ver", identify.getVersion().getVer());
                }

                Manager.getInstance(StartAct.this).noticeId = checkInInfo.noticeId;

                // The stored price type is reloaded and replaced only when the server sends a
                // different value, keeping Constant.pricetype and storage in step.
                Constant.pricetype = identify.loadPrice();
                int newPrice = checkInInfo.price;
                if (Constant.pricetype != newPrice) {
                    identify.savePrice(newPrice);
                    Constant.pricetype = newPrice;
                }
                DatabaseHelper databaseHelper;
                manager.setGiftId(checkInInfo.giftId);

                // Called once with true and once with false.
                FileHelper.updateUserIcon(true, getResources());
                FileHelper.updateUserIcon(false, getResources());

                // Same database steps as the failure paths, run before posting so the next screen
                // finds books recovered and downloads picked up.
                FilterHelper.init(true);
                databaseHelper = manager.getDatabaseHelper();
                databaseHelper.recoveryBooks(Constant.isTest == 1, null, null);
                databaseHelper.pickupDownload();
                handler.obtainMessage(WHAT_SERVICE_INIT_OK, extra, 0)
                        .sendToTarget();
            }

            // The server answered with an error: handled like a network failure, but flagged
            // EXTRA_CHECKIN_ERROR so checkTask shows the user-info toast.
            @Override
            public void onError(Call call, BaseResponse baseResponse) {
                int extra = 0;
                extra = EXTRA_CHECKIN_ERROR;
                FilterHelper.init(false);
                DatabaseHelper databaseHelper = manager.getDatabaseHelper();
                databaseHelper.recoveryBooks(Constant.isTest == 1, null, null);
                databaseHelper.pickupDownload();
                handler.obtainMessage(WHAT_SERVICE_INIT_OK, extra, 0).sendToTarget();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this makes checkTask hold any navigation until the next resume.
        inActiveMode = false;
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inActiveMode = true;
        // Re-evaluates the flags in case check-in or the timeout finished while the screen was
        // paused.
        handler.sendEmptyMessage(WHAT_NOTHING);
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    public String getBasePageName() {
        final StringBuilder builder = new StringBuilder();
        builder.append("闪屏");
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // Recycles the three splash bitmaps, skipping any that are null or already recycled;
        // exceptions are ignored so super.onDestroy still runs.
        try {
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                bgBitmap = null;
            }
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
                iconBitmap = null;
            }
            if (titleBitmap != null && !titleBitmap.isRecycled()) {
                titleBitmap.recycle();
                titleBitmap = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
