/*
 * Password recovery screen. Submit checks both fields locally, shows a progress dialog and runs
 * the service request on the shared thread pool. The result comes back as a Handler message that
 * updates the result text. Both the back key and the back button reopen the login screen and
 * finish this one.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevel.client.third.Third_UM;
import com.fennovo.qmpark.R;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbUtils;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;

import java.lang.ref.WeakReference;

/**
 * 找回密码：提交用户名和注册邮箱，服务器把新密码发到该邮箱
 */
public class FindpwdAct extends BaseActivity implements View.OnClickListener {

	/**
	 * The only message code UIHandler acts on; other codes are dropped.
	 */
	private static final int WHAT_FINDPWD_RESULT = 1;

	private EditText unameEdit;
	private EditText emailEdit;
	private TextView resultText;
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so results are delivered
	 * there.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		unameEdit = (EditText) findViewById(R.id.findpwd_uname);
		emailEdit = (EditText) findViewById(R.id.findpwd_email);
		resultText = (TextView) findViewById(R.id.findpwd_result);
		findViewById(R.id.findpwd_submit).setOnClickListener(this);
		findViewById(R.id.findpwd_back).setOnClickListener(this);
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

	@Override
	public String getBasePageName() {
		return "找回密码";
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any button action.
		Manager.hideImm(this);
		if (v.getId() == R.id.findpwd_back) {
			backToLogin();
		} else if (v.getId() == R.id.findpwd_submit) {
			final String uname = unameEdit.getText().toString().trim();
			final String email = emailEdit.getText().toString().trim();
			// Both fields were trimmed, so whitespace-only input also stops here.
			if (uname.length() == 0 || email.length() == 0) {
				resultText.setText(R.string.findpwd_input_empty);
				return;
			}
			if (!XbUtils.isEmail(email)) {
				resultText.setText(R.string.findpwd_email_error);
				return;
			}
			// One dialog is built lazily and reused. The user cannot cancel it, so it stays up
			// until a result arrives or the screen is destroyed.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.findpwd_sending));
			}
			progressDialog.show();
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; a null response is reported by UIHandler as a
					// connection error.
					ResponseMessage rm = XingBookService.getInstance().findpwd(uname, email);
					uiHandler.obtainMessage(WHAT_FINDPWD_RESULT, rm).sendToTarget();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 登录页已关闭，返回时重新打开 */
	private void backToLogin() {
		LoginAct.startLoginAct(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Holds the activity weakly so a queued result does not keep a closed screen alive; once the
	 * activity has been collected, the message is ignored.
	 */
	private static class UIHandler extends Handler {
		private final WeakReference<FindpwdAct> ref;

		UIHandler(FindpwdAct act) {
			ref = new WeakReference<FindpwdAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			FindpwdAct act = ref.get();
			if (act == null || msg.what != WHAT_FINDPWD_RESULT) {
				return;
			}
			// The dialog closes before the text changes, whatever the outcome.
			if (act.progressDialog != null && act.progressDialog.isShowing()) {
				act.progressDialog.dismiss();
			}
			ResponseMessage rm = (ResponseMessage) msg.obj;
			if (rm == null) {
				act.resultText.setText(R.string.net_connect_error);
			} else if (rm.getResult() == ResponseMessage.RESULT_OK) {
				Object email = rm.getObj();
				// Shows the email returned by the server, or the typed one when the response
				// carries none.
				act.resultText.setText(act.getString(R.string.findpwd_succeed, email != null ? email : act.emailEdit.getText()));
			} else {
				// Any other result shows the server's own message.
				act.resultText.setText(rm.getMessage());
			}
		}
	}
}
