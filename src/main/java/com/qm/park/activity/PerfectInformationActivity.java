/*
 * Collects a nickname, gender, location and community from the user and submits them to the server
 * as a Request_PerfectInformation. onCreate wires four item views, the two select-type items open
 * SelecterActivity, and selecterActUICallback writes the picked codes back into those items. The
 * confirm button checks the items in order and then calls sendRequest, whose network callbacks
 * post messages to uiHandler instead of touching views. A successful submit either auto-logs in
 * through doLogin when the launching intent carried an "openid" extra, or returns to LoginAct.
 * Progress dialogs and toasts are all driven from UIHandler.handleMessage.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.brabeNor.request.Request_PerfectInformation;
import com.brabeNor.response.Response_PerfectInformation;
import com.qm.common.Constant;
import com.qm.common.FileHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.bean.SNSBean;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.PerfectInformationItemUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;
import com.alrevel.client.third.Third_UM;
import com.alrevel.client.third.Third_UM.ENUM_PAGETYPE;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Also registered as an OnClickListener, though the listeners actually used by the views are the
 * anonymous ones assigned in onCreate.
 */
public class PerfectInformationActivity extends BaseAutoLayoutActivity implements
		OnClickListener {

	private AutoRelativeLayout mainLayout;
	private HomeTitleUI titleUI;
	private TextView txt_confirm;
	private AutoRelativeLayout inforInputLayout_relative;
	private AutoLinearLayout inforInputLayout;
	private PerfectInformationItemUI ui_nickName;
	private PerfectInformationItemUI ui_sex;
	private PerfectInformationItemUI ui_locus;
	private PerfectInformationItemUI ui_community;
	/**
	 * Lazily created by showProgressDialog and reused for every submit, so at most one such dialog
	 * exists per activity; doLogin uses its own local dialog instead.
	 */
	private ProgressDialog progressDialog = null;
	private Request_PerfectInformation request_perfectInformation;
	private Response_PerfectInformation response_perfectInformation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information);

		mainLayout = (AutoRelativeLayout) findViewById(R.id.activity_perfect_infomation_main_layout);
		titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this),
				homeTitleUICallback, true, false);
		// The title view gets a fixed id so the BELOW rule set on the input area further down can
		// refer to it.
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle(getBasePageName());

		inforInputLayout_relative = (AutoRelativeLayout) mainLayout
				.findViewById(R.id.activity_perfect_infomation_relativelayout);
		inforInputLayout = (AutoLinearLayout) inforInputLayout_relative
				.findViewById(R.id.activity_perfect_infomation_linerlayout);

		// Places the input container directly under the title bar, replacing whatever layout
		// params it had from the XML.
		AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, titleUI.getId());
		inforInputLayout_relative.setLayoutParams(params);

		ui_nickName = (PerfectInformationItemUI) inforInputLayout
				.findViewById(R.id.activity_perfect_infomation_nickname_ui);
		ui_nickName
				.setDefault(
						R.drawable.icon_nicheng,
						"请输入昵称",
						PerfectInformationItemUI.PerfectInfomationItemUITYPE.PerfectInfomationItemUITYPE_INPUT);

		ui_sex = (PerfectInformationItemUI) inforInputLayout
				.findViewById(R.id.activity_perfect_infomation_sex_ui);
		ui_sex.setDefault(
				R.drawable.icon_xingbie,
				"请选择性别",
				PerfectInformationItemUI.PerfectInfomationItemUITYPE.PerfectInfomationItemUITYPE_SELECT);
		ui_sex.setOnClickListener(openSelecter);

		ui_locus = (PerfectInformationItemUI) inforInputLayout
				.findViewById(R.id.activity_perfect_infomation_locus_ui);
		ui_locus.setDefault(
				R.drawable.icon_suozai,
				"请选择所在地",
				PerfectInformationItemUI.PerfectInfomationItemUITYPE.PerfectInfomationItemUITYPE_SELECT);
		ui_locus.setOnClickListener(openSelecter);

		ui_community = (PerfectInformationItemUI) inforInputLayout
				.findViewById(R.id.activity_perfect_infomation_recide_ui);
		ui_community
				.setDefault(
						R.drawable.icon_xiaoqu,
						"请输入所在小区名称",
						PerfectInformationItemUI.PerfectInfomationItemUITYPE.PerfectInfomationItemUITYPE_INPUT);

		txt_confirm = (TextView) mainLayout
				.findViewById(R.id.activity_perfect_infomation_bottom_btn);

		// The background containers and the title bar share one listener, so tapping anywhere
		// outside an item view goes to closeKeyboardListener.
		mainLayout.setOnClickListener(closeKeyboardListener);
		titleUI.setOnClickListener(closeKeyboardListener);
		inforInputLayout_relative.setOnClickListener(closeKeyboardListener);
		inforInputLayout.setOnClickListener(closeKeyboardListener);

		txt_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation stops at the first item without a result, so only one toast is shown
				// per tap; order is nickname, gender, location, community. A duration of 0 is the
				// value of Toast.LENGTH_SHORT.
				closeKeyboard(v);
				if (!ui_nickName.hasResult()) {
					Toast.makeText(getApplicationContext(), "请输入昵称", 0)
							.show();
				} else if (!ui_sex.hasResult()) {
					Toast.makeText(getApplicationContext(), "请选择性别", 0).show();
				} else if (!ui_locus.hasResult()) {
					Toast.makeText(getApplicationContext(), "请选择所在地", 0)
							.show();
				} else if (!ui_community.hasResult()) {
					Toast.makeText(getApplicationContext(), "请输入所在小区名称", 0)
							.show();
				} else {
					sendRequest();
				}
			}
		});

	}

	private void sendRequest() {
		// A new request object is built on each submit, so values from an earlier attempt never
		// carry over.
		request_perfectInformation = new Request_PerfectInformation();
		// When the screen was opened after a third-party sign-in the "openid" extra is the user
		// id; otherwise the id of the current account in Manager.accountInfo is used.
		if (getIntent().getStringExtra("openid") != null) {
			request_perfectInformation.setUserId(getIntent().getStringExtra(
					"openid"));
		} else {
			request_perfectInformation.setUserId(String.valueOf(Manager
					.accountInfo.getSuberId()));
		}
		// Passing true asks an item for a code and false for its typed text; the second argument
		// picks a part of a multi-part selection, with -1 for plain input.
		request_perfectInformation.setUname(ui_nickName.getResult(false, -1));
		// Integer.parseInt throws NumberFormatException if the returned code is not a decimal
		// integer, so the select items must already hold numeric codes by the time validation
		// passes.
		request_perfectInformation.setGender(Integer.parseInt(ui_sex.getResult(
				true, 0)));
		// Parts 0 to 3 of the location item are read as province, city, district and street,
		// matching the order in which selecterActUICallback stores them.
		request_perfectInformation.setLocus_provice(Integer
				.parseInt(ui_locus.getResult(true, 0)));
		request_perfectInformation.setLocus_city(Integer.parseInt(ui_locus
				.getResult(true, 1)));
		request_perfectInformation.setLocus_district(Integer.parseInt(ui_locus
				.getResult(true, 2)));
		request_perfectInformation.setLocus_street(Integer.parseInt(ui_locus
				.getResult(true, 3)));
		request_perfectInformation.setCommunity(ui_community
				.getResult(false, -1));
		// The client's base URL is set right before every send.
		ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
		ALREVEL_Client.sendRequest(request_perfectInformation.getBaseRequest(),
				null, 1, new ALREVEL_Client.OkHttpCallBack() {

					@Override
					public void onStart() {
						// Every callback reports back only through uiHandler, which was created on
						// the activity's main thread, so dialogs and toasts are shown there.
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_PERFECT_START, 0, 0).sendToTarget();
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(Call call, IOException e) {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_PERFECT_FAILED, 0, 0,
								getResources().getString(R.string.netWork_Error)).sendToTarget();
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
					}

					@Override
					public void onSuccess(Call call, BaseResponse response) {
						response_perfectInformation = new Response_PerfectInformation();
						response_perfectInformation.setBaseResponse(response);
						// A result of 0 is success; any other value becomes a failure message,
						// using the server's message when present and a default text otherwise.
						if (response.getResult() == 0) {
							// Sent without an obj, so handleMessage takes the branch that logs in
							// or goes back to LoginAct rather than just showing a toast.
							uiHandler.obtainMessage(
									UIHandler.MSG_WHAT_PERFECT_SUCCEED, 0, 0)
									.sendToTarget();
						} else {
							uiHandler
									.obtainMessage(
											UIHandler.MSG_WHAT_PERFECT_FAILED,
											0,
											0,
											(response.hasMessage() ? response
													.getMessage() : "更新用户信息失败，请稍后再试!"))
									.sendToTarget();
						}
					}

					@Override
					public void onError(Call call, BaseResponse response) {
						uiHandler
								.obtainMessage(
										UIHandler.MSG_WHAT_PERFECT_FAILED,
										0,
										0,
										(response.hasMessage() ? response
												.getMessage() : "更新用户信息失败，请稍后再试!"))
								.sendToTarget();
					}
				});

	}

	/**
	 * Runs the login call on ManagerInterface.threadPool and reports the outcome to uiHandler. The
	 * password is MD5-hashed before it is sent.
	 */
	private void doLogin(final String userkey, final String pwd,
			final SNSBean snsBean, final int loginType) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在登录...");
		progressDialog.show();

		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Stays -1 unless the HTTP layer reports NET_SUCCESS; 200 then marks a response
				// whose result and message can be read.
				int msgwhat = -1;
				ResponseMessage rm = XingBookService.getInstance().login(
						userkey, StringUtil.MD5(pwd), snsBean, loginType);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					msgwhat = 200;
					// On a successful login the account is saved locally and the per-user cache
					// files are cleared, so data from a previous user is not reused.
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						// 登录成功的其他处理
						Manager.getInstance(getApplicationContext())
								.saveLocalAccountInfo(true);
						// 清除用户相关缓存
						FileHelper.clearUserCacheFile();
					}
				}

				progressDialog.dismiss();

				// Example: if login returns null, msgwhat stays -1, the && short-circuits before
				// rm.getResult() is called, and LOGIN_FAILED is posted with the network error
				// string. arg1 carries the toast duration that handleMessage passes to
				// Toast.makeText.
				uiHandler.obtainMessage(msgwhat == 200 && rm.getResult() == ResponseMessage.RESULT_OK ? UIHandler.MSG_WHAT_LOGIN_SUCCEED : UIHandler.MSG_WHAT_LOGIN_FAILED,
						Toast.LENGTH_SHORT, 0, msgwhat == 200 ? rm.getMessage() : getResources().getString(R.string.netWork_Error)).sendToTarget();
			}
		});
	}

	private OnClickListener openSelecter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent openSearchActivity = new Intent(getApplicationContext(),
					SelecterActivity.class);
			// The callback is handed over through a static setter, so it must be set before the
			// selector starts; it then refers to this activity's item views.
			SelecterActivity.setCallback(selecterActUICallback);
			// Type 0 opens gender selection and type 1 opens location selection; a click from any
			// other view returns without starting anything.
			if (v == ui_sex) {
				openSearchActivity.putExtra("type", 0);
			} else if (v == ui_locus) {
				openSearchActivity.putExtra("type", 1);
			} else
				return;
			startActivity(openSearchActivity);
		}
	};

	@Override
	public String getBasePageName() {
		return getResources().getString(R.string.perfect_infomation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, which passes true, so each visible period of the page
		// is reported as a start and an end.
		Third_UM.statistics(ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
				getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
				getSimplePageName(), true);
	}

	/**
	 * 显示等待进度条
	 * 
	 * @param message
	 *            提示信息
	 */
	public void showProgressDialog(String message) {
		// The dialog is built only once; later calls just change the message and show it again if
		// it is hidden.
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

	/**
	 * 隐藏等待进度条
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed before the base class tears down.
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null) {

		}

	}

	final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
		@Override
		public void onSeachClick() {
		}

		@Override
		public void onBackClick() {
			// The back button in the title bar simply closes this screen; the search and option
			// callbacks do nothing.
			finish();
		}

		@Override
		public void onOptionClick() {
		}
	};

	private SelecterActivity.Callback selecterActUICallback = new SelecterActivity.Callback() {
		@Override
		public void getSelectItem(String code, String val, int type) {
			// Type 0 fills the gender item, and types 1 to 4 all go to the location item, which
			// uses the type to decide which part of the location the code belongs to.
			switch (type) {
			case 0:
				ui_sex.setData(code, val, type);
				break;
			case 1:
				ui_locus.setData(code, val, type);
				break;
			case 2:
				ui_locus.setData(code, val, type);
				break;
			case 3:
				ui_locus.setData(code, val, type);
				break;
			case 4:
				ui_locus.setData(code, val, type);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 使用Handler来处理事件
	 * 
	 */
	private static class UIHandler extends Handler {

		/**
		 * Holding the activity weakly means queued messages do not keep a finished activity in
		 * memory; once it has been collected, messages are passed to the base Handler and
		 * otherwise ignored.
		 */
		private final WeakReference<PerfectInformationActivity> ref;

		protected static final int MSG_WHAT_PERFECT_START = 0;

		protected static final int MSG_WHAT_PERFECT_SUCCEED = 1;

		protected static final int MSG_WHAT_PERFECT_FAILED = 2;

		protected static final int MSG_WHAT_PERFECT_NETERROR = 3;

		protected static final int MSG_WHAT_SHOW_TOAST = 4;

		protected static final int MSG_WHAT_LOGIN_SUCCEED = 5;

		protected static final int MSG_WHAT_LOGIN_FAILED = 6;

		UIHandler(PerfectInformationActivity act) {
			ref = new WeakReference<PerfectInformationActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {

			PerfectInformationActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}

			switch (msg.what) {

			case MSG_WHAT_PERFECT_START:
				act.showProgressDialog("正在更新信息...");
				break;

			case MSG_WHAT_PERFECT_SUCCEED:
				act.dismissProgressDialog();
				// sendRequest posts this message without an obj, so the else branch is the one
				// that runs after a successful submit.
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
				} else {
					if(act.getIntent().getStringExtra("openid") != null){
						// The "snsBean" extra holds the third-party account as JSON; when it
						// parses to a bean, login is attempted with the fixed key and password
						// "SNS" and the bean's own SNS type.
						String jsonString=act.getIntent().getStringExtra("snsBean");
						JSON.parseObject(jsonString);
						SNSBean snsBean=JSON.parseObject(jsonString,SNSBean.class);
						if(snsBean != null){
							// 自动登录
							act.doLogin("SNS", "SNS", snsBean, snsBean.getSnsType());
						}
					}else{
						Intent mainIntent = new Intent(act.getApplicationContext(), LoginAct.class);
						// CLEAR_TOP brings back an existing LoginAct and removes the screens above
						// it, and finish() also closes this screen.
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						act.startActivity(mainIntent);
						act.finish();
					}					
				}
				break;

			case MSG_WHAT_PERFECT_FAILED:
				act.dismissProgressDialog();
				// The failure toast appends msg.obj, which is either the server's message, the
				// default failure text or the network error string.
				Toast.makeText(act, "获取失败：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			case MSG_WHAT_PERFECT_NETERROR:
				act.dismissProgressDialog();
				Toast.makeText(act, "!-_-由于网络原因获取失败，请检查网络后重试！",
						Toast.LENGTH_SHORT).show();
				break;

			case MSG_WHAT_SHOW_TOAST:
				if (msg.obj != null && msg.obj instanceof String) {
					// Here and in the two login cases, arg1 is used as the toast duration, which
					// doLogin sets to Toast.LENGTH_SHORT.
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();

				}
				break;

			case MSG_WHAT_LOGIN_SUCCEED:
				// A successful login only shows the server's message; no navigation happens from
				// this handler.
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();
				}
				break;
			case MSG_WHAT_LOGIN_FAILED:
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}
	}

	/**
	 * Created during construction of the activity, so it is bound to the main thread's Looper
	 * before any callback can post to it.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
}
