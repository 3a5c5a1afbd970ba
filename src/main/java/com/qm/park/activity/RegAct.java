/*
 * Runs a phone-and-password sign-up screen. onCreate places a title bar, two labelled input rows
 * and a register button at absolute coordinates on an XbLayout. onClick validates the inputs,
 * hashes the password and submits the request on the shared thread pool. The worker posts the
 * outcome to UIHandler with message code 200 when the HTTP status was NET_SUCCESS and -1
 * otherwise, so the result is handled on the main thread. UIHandler then toasts an error, shows a
 * success box or opens another screen, and the needToAccountManager flag from the launching intent
 * decides whether AccountManagerAct opens after a success that carries server text.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.AccountInfo;
import com.qm.common.FileHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbUtils;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class RegAct extends BaseActivity implements View.OnClickListener {
	private XbLayout mainLayout;

	private EditText nameEdit;
	private EditText pwdEdit;
	private EditText mdnEdit;

	private EditText emailEdit;
	private EditText inviterEdit;

	public static final String INTENT_TOACCOUNTMANAGERACT = "com.qm.park.activity.RegAct_TOACCOUNTMANAGERACT";
	private boolean needToAccountManager = false;
	private XbLabelView info;

	private XbMessageBox msgBox;

	private final UIHandler uiHandler = new UIHandler(this);
	/**
	 * Static handler that holds the activity only through a WeakReference, so a pending result
	 * does not keep a finished activity alive. A null get() means the screen is gone, and only the
	 * global refresh flag is still set.
	 */
	static class UIHandler extends Handler {
		private final WeakReference<RegAct> ref;

		UIHandler(RegAct act) {
			ref = new WeakReference<RegAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			RegAct act = ref.get();

			if (msg.what == 200) {
				ResponseMessage rm = (ResponseMessage) msg.obj;
				switch (rm.getResult()) {
				case 0:
					// Set before the null check, so the account data is marked stale even when the
					// activity has already been collected.
					Manager.needRefreshAccountInfo = true;
					if (act == null) {
						break;
					}
					// A non-empty server text is shown in msgBox, which onResume must already have
					// built. Only the box's button finishes the activity, and it first opens
					// AccountManagerAct when the intent asked for it.
					if (rm.getObj() != null && !"".equals(rm.getObj())) {
						String msgStr = (String) rm.getObj();
						act.msgBox.showMessageBox("注册成功", msgStr, "知道了", null,
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (act.needToAccountManager) {
											Intent it = new Intent(act,
													AccountManagerAct.class);
											act.startActivity(it);
										}
										act.finish();
									}
								}, null, false, false);
					} else {

						// With no server text, registration goes straight on to
						// PerfectInformationActivity and this screen closes.
						Intent it = new Intent(act,
								PerfectInformationActivity.class);
						act.startActivity(it);
						act.finish();

					}
					break;
				default:
					// Any other result code, including a successful HTTP status with a nonzero
					// result, is shown as the server's message text.
					if (act != null) {
						Toast.makeText(act, rm.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			} else if (act != null) {
				Toast.makeText(act, "无网络连接，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// The flag turns on only when the extra exists and is true; the literal key has the same
		// value as INTENT_TOACCOUNTMANAGERACT.
		if (bundle != null
				&& bundle.containsKey("com.qm.park.activity.RegAct_TOACCOUNTMANAGERACT")) {
			if (bundle.getBoolean("com.qm.park.activity.RegAct_TOACCOUNTMANAGERACT")) {
				needToAccountManager = true;
			}
		}

		mainLayout = new XbLayout(this);
		mainLayout.setId(R.id.VIEW_ID_REGLAYOUT);
		// Clicks on the background reach onClick, which hides the soft keyboard and then falls
		// into the default branch.
		mainLayout.setOnClickListener(this);
		mainLayout.setBackgroundColor(-657931);
		mainLayout.setScrollContainer(true);
		mainLayout.setVerticalScrollBarEnabled(true);

		TitleBarView titlebar = new TitleBarView(this, null);
		titlebar.title = "用户注册";
		titlebar.setBackgroundColor(-78586);
		titlebar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainLayout.addView(titlebar);

		// All sizes are design pixels times the horizontal UI scale, rounded; with scaleX 1.0 the
		// row height is 100 and each margin is 20.
		float scaleX = Manager.getUiScaleX(this);
		int textViewHeight = Math.round(100 * scaleX);
		int singleTextViewPadding = Math.round(20 * scaleX);
		int safeMargin = Math.round(20 * scaleX);
		int top = safeMargin + TitleBarView.height;
		int left = safeMargin;
		int right = Manager.getScreenWidth(this) - left;
		int innerSafeMargin = Math.round(20 * scaleX);

		// Template row that is never added itself; each visible row is a clone with its own text
		// and bounds.
		XbLabelView sample = new XbLabelView(this);
		sample.text = "昵称";
		sample.textSize = 46 * scaleX;
		sample.textColor = -10066330;
		sample.optionText = "*";
		sample.optionTextSize = 36 * scaleX;
		sample.optionTextColor = -65536;
		sample.bgColor = -1;
		sample.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
		sample.setBorder(Color.GRAY, 1, 1, 1, 0);
		sample.padding = innerSafeMargin;
		sample.layout(left, top, right, top + textViewHeight);

		// 手机
		XbLabelView mdnTextView = sample.clone();
		// input fields start after the label text and end inside the row's padding
		left += innerSafeMargin * 2
				+ Math.round(mdnTextView.textSize * 2.0F);
		// Worked example at scaleX 1.0 on a 1080-pixel screen: left becomes 20 + 40 + 92 = 152 and
		// right becomes 1040, so each input is 888 pixels wide while its label row spans 20 to
		// 1060.
		right -= innerSafeMargin;
		mdnTextView.text = "手机";
		mdnTextView.optionText = "*";
		mdnTextView.layout(safeMargin, top, right + innerSafeMargin,
				top + textViewHeight);
		mainLayout.addView(mdnTextView);

		mdnEdit = new EditText(this);
		// Caps input at 11 characters; XbUtils.isMobileNO still checks the format on submit.
		XbUtils.setMaxInputLength(mdnEdit, 11);
		XbUtils.forbitCopyAndPaste(mdnEdit);
		mdnEdit.setWidth(right - left);
		mdnEdit.setHeight(textViewHeight);
		mdnEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		mdnEdit.setTextColor(-10830858);
		mdnEdit.setHint("您的常用手机号");
		mdnEdit.setHintTextColor(-5592406);
		mdnEdit.setSingleLine();
		mdnEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mdnEdit.setGravity(Gravity.CENTER_VERTICAL);
		mdnEdit.setBackgroundResource(0);
		mdnEdit.layout(left, top, right, top + textViewHeight);
		mainLayout.addView(mdnEdit);

		// 密码
		top += textViewHeight;
		XbLabelView pwdTextView = sample.clone();
		pwdTextView.text = "密码";
		pwdTextView.optionText = "*";
		pwdTextView.layout(safeMargin, top, right + innerSafeMargin, top + textViewHeight);
		mainLayout.addView(pwdTextView);

		pwdEdit = new EditText(this);
		pwdEdit.setSingleLine(true);
		// The 12-character cap matches the upper bound checked in onClick, so in practice only the
		// 6-character minimum can fail there.
		XbUtils.setMaxInputLength(pwdEdit, 12);
		XbUtils.forbitCopyAndPaste(pwdEdit);
		pwdEdit.setWidth(right - left);
		pwdEdit.setHeight(textViewHeight);
		pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46 * scaleX);
		pwdEdit.setTextColor(-10830858);
		pwdEdit.setHint("6~12位任意字符");
		pwdEdit.setHintTextColor(-5592406);
		pwdEdit.setSingleLine();
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdEdit.setGravity(Gravity.CENTER_VERTICAL);
		pwdEdit.setBackgroundResource(0);
		pwdEdit.layout(left, top, right, top + textViewHeight);
		mainLayout.addView(pwdEdit);

		// 注册按钮
		top += textViewHeight + safeMargin * 2;
		left = safeMargin;
		// Cloned from the phone label so it inherits its text size, then restyled as a centred,
		// highlighted button wired to onClick.
		XbLabelView regBtn = mdnTextView.clone();
		regBtn.setOnClickListener(this);
		regBtn.setId(R.id.BTN_ID_REG);
		regBtn.text = "注册";
		regBtn.textColor = -1;
		regBtn.optionText = null;
		regBtn.bgColor = -78586;
		regBtn.textGravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		regBtn.setBorder(0, 1, 1, 1, 1);
		regBtn.padding = 0;
		regBtn.setHilighted(-16750900);
		regBtn.layout(left, top, right + innerSafeMargin, top + textViewHeight);
		mainLayout.addView(regBtn);

		setContentView(mainLayout);
	}

	@Override
	protected void onResume() {
		// Built before super.onResume so that msgBox exists before any registration result arrives
		// and the handler calls showMessageBox.
		msgBox = XbMessageBox.build(mainLayout, this);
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
		return "账号注册";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes the activity; any other key returns false without reaching the base
		// class handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		Manager.hideImm(this);
		String errDescription;

		switch (v.getId()) {
		// Passes the account-manager flag on, so the login screen receives the same post-login
		// destination.
		case R.id.BTN_ID_LOGIN:
			Intent it = new Intent(RegAct.this, LoginAct.class);
			it.putExtra(INTENT_TOACCOUNTMANAGERACT, needToAccountManager);
			RegAct.this.startActivity(it);
			RegAct.this.finish();
			break;

		case R.id.BTN_ID_REG:
			// 参数验证
			AccountInfo ai = new AccountInfo();
			errDescription = null;

			// 1.1 手机
			do {
				// The surrounding do-while(false) lets each failed check break out with
				// errDescription set. The password block runs only after the phone passes, so at
				// most one error is toasted.
				String mdn = mdnEdit.getText().toString();
				if (mdn.length() == 0) {
					errDescription = "手机号不能为空";
					break;
				}

				if (!XbUtils.isMobileNO(mdn)) {
					errDescription = "请输入正确的手机号";
					break;
				}

				ai.mdn = mdn;
			} while (false);

			// 1.2 密码
			if (errDescription == null) {
				do {
					String pwd = pwdEdit.getText().toString();
					if (pwd.length() < 6
							|| pwd.length() > 12) {
						errDescription = "密码为6~12位任意字符";
						break;
					}

					// Only the MD5 of the password is placed in AccountInfo and sent to the
					// server.
					String md5Pwd = StringUtil.MD5(pwd);
					ai.pwd = md5Pwd;
				} while (false);
			}

			if (errDescription != null) {
				Toast.makeText(this, errDescription, Toast.LENGTH_SHORT).show();
				break;
			}

			// Non-cancelable, so the user cannot submit again while the request is in flight.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在注册账号...");
			progressDialog.show();

			final AccountInfo accountInfo = ai;
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					ResponseMessage rm = XingBookService.getInstance()
							.register(accountInfo);

					// Stays -1 when register returns null or a non-success HTTP status, which the
					// handler reports as no network.
					int uiStatus = -1;
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						// Only result 0 saves the local account and clears cached personal data.
						// Every result with a successful status still gets code 200, so the
						// handler can show the server message.
						switch (rm.getResult()) {
						case 0:
							Manager.getInstance(getApplicationContext())
									.saveLocalAccountInfo(true);

							// 清除个人信息缓存
							FileHelper.clearUserCacheFile();
							break;
						}

						uiStatus = 200;
					}

					progressDialog.dismiss();

					// The response travels as msg.obj, possibly null, and UIHandler reads it on
					// the main thread.
					uiHandler.obtainMessage(uiStatus, rm).sendToTarget();
				}
			});

			break;
		default:
			break;
		}
	}
}
