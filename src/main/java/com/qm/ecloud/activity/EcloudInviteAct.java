/*
 * Shows an invitation-code activation screen: a title bar above an ECloudCourseInviteView that
 * fills the rest of the screen. The view calls invite(no) through its Callback. invite posts START
 * so a modal progress dialog appears, sends the code through ECloudService on the thread pool and
 * stores the returned detail. It then posts a result message to UIHandler. On success, the detail
 * is passed statically to ECloudGradeDetailAct, that screen is opened and this one closes; on
 * failure the dialog is dismissed and a toast is shown.
 */
package com.qm.ecloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.ecloud.bean.ECloudGradeDetail;
import com.qm.ecloud.service.ECloudService;
import com.qm.ecloud.view.ECloudCourseInviteView;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/***
 * 教育云-邀请码激活
 *
 */
public class EcloudInviteAct extends BaseActivity implements 
     ECloudCourseInviteView.Callback {
	
	/**
	 * Set by the pool worker in invite; UIHandler reads it on success and passes it to the detail
	 * screen.
	 */
	private ECloudGradeDetail detail = null;

    private final UIHandler uiHandler = new UIHandler(this);

    /**
     * Created lazily by showProgressDialog and reused for every later request.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getApplicationContext();

        final RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(0xfff5f5f5);
        setContentView(mainLayout);

        // 标题
        int width = Manager.getScreenWidth(this);
        TitleBarView titleBar = new TitleBarView(this, null);

        titleBar.title =  "奇米故事课堂";

        titleBar.setBackgroundColor(0xffcc0014);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(width, TitleBarView.height));
        mainLayout.addView(titleBar);
        

        // The activity itself is passed as the Callback, so the view's submit action comes back
        // into invite.
        ECloudCourseInviteView eCloudCourseInviteView = new ECloudCourseInviteView(context, this ,Manager.getUiScale(this));
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        headerParams.topMargin = TitleBarView.height;
        eCloudCourseInviteView.setLayoutParams(headerParams);
        mainLayout.addView(eCloudCourseInviteView);
        
        // A tap on empty space in the invite view hides the soft keyboard.
        eCloudCourseInviteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.hideImm(EcloudInviteAct.this);
			}
		});
        super.onCreate(savedInstanceState);
    }

    @Override
    public void invite(final String no) {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_BIND_START);
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
            	String msg = null;
            	// FAILED is the default, so an OK status with a null object, or an unlisted
            	// status, ends as FAILED with a null msg. That produces the network-failure toast.
            	int what = UIHandler.MSG_WHAT_BIND_FAILED;
            	
            	ResponseMessage rm = ECloudService.getInstance()
		                .invite(no);
            	
            	int status = HttpClient.analyzeResponseResult(rm);
		        if (status == ResponseMessage.ANALYZE_RESULT_OK) {
		        	if (rm.getObj() != null) {
		        		detail = (ECloudGradeDetail)rm.getObj();
                    }
		            if (null != detail) {
		                what = UIHandler.MSG_WHAT_BIND_SUCCEED;
		            }
		
		        } else if (status == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
		        	// A detail served from cache is treated as a successful activation, just as in
		        	// the OK branch.
		        	if (rm.getObj() != null) {
		        		detail = (ECloudGradeDetail)rm.getObj();
                    }
		            if (null != detail) {
		                msg = "网络数据加载失败，请稍后再试！";
		                what = UIHandler.MSG_WHAT_BIND_SUCCEED;
		            }
		
		        } else if (status == ResponseMessage.ANALYZE_RESULT_FAILED) {
		            // The server's message is appended after the failure prefix in the toast.
		            msg = rm.getMessage();
		            what = UIHandler.MSG_WHAT_BIND_FAILED;
		        }

                // 更新
                Message.obtain(uiHandler, what, msg).sendToTarget();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
            getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
            getSimplePageName(), true);
    }

    @Override
    public String getBasePageName() {
        return "教育云-邀请码激活".toString();
    }

    /**
     * Keeps only a weak reference to the activity, so a result that arrives after the activity has
     * been collected is dropped without touching any UI.
     */
    private static class UIHandler extends Handler {
        // handler
        protected static final int MSG_WHAT_BIND_START = 1;
        protected static final int MSG_WHAT_BIND_SUCCEED = 2;
        protected static final int MSG_WHAT_BIND_FAILED = 3;

        private final WeakReference<EcloudInviteAct> ref;

        protected UIHandler(EcloudInviteAct act) {
            ref = new WeakReference<EcloudInviteAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
        	EcloudInviteAct act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_BIND_START:
                    // Opens the non-cancelable dialog, or updates its text if it is already
                    // showing.
                    act.showProgressDialog("请稍等···");
                    break;
                case MSG_WHAT_BIND_SUCCEED:
                	Toast.makeText(act, "操作成功！", Toast.LENGTH_SHORT).show();
                    act.dismissProgressDialog();
                    act.finish();

                    // The detail screen gets its data through a static setter rather than Intent
                    // extras, so the setter has to run before startActivity.
                    ECloudGradeDetailAct.setEcloudGradeDetail(act.detail);
            		Intent intent = new Intent(act, ECloudGradeDetailAct.class);
            		act.startActivity(intent);
                    act.finish();
                    break;
                case MSG_WHAT_BIND_FAILED:
                    act.dismissProgressDialog();
                    // A null obj means no server message was available, so the failure is reported
                    // as a network problem.
                    if (msg.obj == null) {
                    	Toast.makeText(act,
                    			"由于网络原因操作失败，请检查网络后重试！", Toast.LENGTH_LONG).show();
                    } else {
                    	Toast.makeText(act, "操作失败:"
                    			+ msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds the dialog once, with back-key and outside-touch cancelling disabled. Every call
     * replaces the message text and shows the dialog only if it is not already visible.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    /**
     * Safe to call before any dialog exists or after it has already been dismissed; it only
     * dismisses a dialog that is showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
