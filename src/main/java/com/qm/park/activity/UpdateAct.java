/*
 * Shows the app version and offers an update through the app store or a direct download link. The
 * screen runs in one of two modes, chosen by whether the starting intent carries extras. With
 * extras, a newer version and its notes come from the caller, and both update buttons are ready at
 * once. Without extras, the installed version is shown, the store button is hidden and
 * checkVersion queries the server on the shared thread pool. The result comes back through
 * UIHandler, which relabels updateBtn and sets its tag. onClick reads that tag to either start the
 * download or run the check again, so the handler and onClick must agree on the tag strings
 * "update" and "recheck".
 */
package com.qm.park.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.bean.VersionInfo;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.TitleBarView.TitleBarListener;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class UpdateAct extends BaseActivity implements OnClickListener, TitleBarListener {

	/**
	 * updateBtn does two jobs. Its tag selects download ("update") or retry ("recheck"), and with
	 * no tag a click does nothing.
	 */
	private XbLabelView updateBtn;
	private XbLabelView marketBtn;
	private XbLabelView versionView;

	/**
	 * True only when the intent had extras. It decides the initial labels, whether the store
	 * button is visible, whether a server check runs, and where back leads.
	 */
	private boolean fromStartAct = false;

	/**
	 * Messages from the version check worker land here on the main thread; what 200 carries the
	 * response and -1 means failure.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xfff5f5f5);

		final TitleBarView titleBarView = new TitleBarView(this, this);
		titleBarView.title = "软件更新";
		titleBarView.bgColor = 0xffcc0014;
		titleBarView.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainLayout.addView(titleBarView);

		final float scale = Manager.getUiScaleX(this);
		final int pageMarginTDB = Math.round(100 * scale);
		final int pageMarginLR = Math.round(20 * scale);
		final int pageMarginTop = Math.round(20 * scale);

		final Bitmap logo = Manager.decodeBitmap(getResources(), R.drawable.main_logo);
		final ImageView logoView = new ImageView(this);
		logoView.setImageBitmap(logo);

		int left, top = TitleBarView.height + pageMarginTop;
		// The logo is centred horizontally: left = round((screenWidth - logoWidth) / 2) and right
		// = left + logoWidth. For example, a 720 px screen and a 200 px logo give 260 to 460.
		int right = Math.round((Manager.getScreenWidth(this) - logo.getWidth()) / 2.f) + logo.getWidth();
		int bottom = logo.getHeight() + top;

		logoView.layout(Math.round((Manager.getScreenWidth(this) - logo.getWidth()) / 2.f), top, right, bottom);

		mainLayout.addView(logoView);

		left = pageMarginLR;
		right = Manager.getScreenWidth(this) - pageMarginLR;
		top = bottom + pageMarginTop;
		bottom = top + pageMarginTDB;

		final int btnPadding = Math.round(20 * scale);

		versionView = new XbLabelView(this);
		versionView.textSize = 23 * 2 * scale;
		versionView.bgColor = 0;

		StringBuilder sb = new StringBuilder();
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromStartAct = true;
			versionView.textColor = 0xffff0000;
			String versionName = extras.getString("versionName", "");
			// Strips a fixed name text from the passed version name so that only the version
			// remains after "v".
			versionName = versionName.replace("奇米乐园", "");
			sb.append("检测到新版本 v").append(versionName);
		} else {
			versionView.textColor = 0xff666666;
			sb.append("当前版本 ");
			try {
				// Reads the installed package's own version. If the package lookup fails, a notice
				// text replaces the number.
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				sb.append('v').append(pi.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				sb.append("- 未能检测到版本号");
			}
		}
		versionView.text = sb.toString();
		versionView.textGravity = Gravity.CENTER;
		versionView.layout(left, top, right, bottom);
		mainLayout.addView(versionView);

		final int hintHeight = Math.round(500 * scale);
		final TextView updateInfo = new TextView(this);
		updateInfo.setTextColor(0xff666666);
		updateInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * 2 * scale);
		updateInfo.setWidth(right - left);
		updateInfo.setHeight(hintHeight);
		String info = "";
		if (extras != null) {
			// getString("info") can return null if the key is absent, and the TextView is given
			// that value as is.
			info = extras.getString("info");
		}
		updateInfo.setText(info);
		updateInfo.layout(left, bottom, right, bottom + hintHeight);
		mainLayout.addView(updateInfo);

		top = Manager.getScreenHeight(this) - pageMarginTop - pageMarginTop - pageMarginTDB;
		bottom = top + pageMarginTDB;
		updateBtn = new XbLabelView(this);
		updateBtn.setOnClickListener(this);
		updateBtn.setId(R.id.BTN_ID_UPDATE);
		// Without extras the button gets no label, colour or tag here; checkVersion sets them
		// right after setContentView.
		if (fromStartAct) {
			updateBtn.text = "手动更新";
			updateBtn.bgColor = 0xff6cd047;
			updateBtn.setHilighted(0xff0066cc);
			updateBtn.setTag("update");
		}
		updateBtn.textSize = versionView.textSize;
		updateBtn.textColor = 0xffffffff;
		updateBtn.roundCornerSize = 10;
		updateBtn.textGravity = Gravity.CENTER;
		updateBtn.padding = btnPadding;
		updateBtn.layout(left, top, right, bottom);
		mainLayout.addView(updateBtn);

		top -= (pageMarginTDB + pageMarginTop);
		bottom = top + pageMarginTDB;
		marketBtn = new XbLabelView(this);
		marketBtn.setOnClickListener(this);
		marketBtn.setId(R.id.BTN_ID_UPDATE_MARKET);
		marketBtn.text = "自动更新（推荐）";
		marketBtn.bgColor = 0xffcc0014;
		marketBtn.setHilighted(0xff0066cc);
		if (!fromStartAct) {
			marketBtn.setVisibility(View.GONE);
		}
		marketBtn.textSize = versionView.textSize;
		marketBtn.textColor = 0xffffffff;
		marketBtn.roundCornerSize = 10;
		marketBtn.textGravity = Gravity.CENTER;
		marketBtn.padding = btnPadding;
		marketBtn.layout(left, top, right, bottom);
		mainLayout.addView(marketBtn);

		top -= pageMarginTDB;
		bottom = top + pageMarginTDB;
		XbLabelView tipsView = new XbLabelView(this);
		tipsView.textColor = 0xff999999;
		tipsView.textGravity = Gravity.START | Gravity.BOTTOM;
		tipsView.textSize = 14 * 2 * scale;
		tipsView.padding = 10;
		tipsView.text = "如果应用商店暂未完成更新，请使用手动更新";
		tipsView.layout(left, top, right, bottom);
		mainLayout.addView(tipsView);

		setContentView(mainLayout);

		if (!fromStartAct) {
			checkVersion();
		}
	}

	/**
	 * Greys out updateBtn and makes it non-clickable while the request runs. A null response or a
	 * non-success status is sent as an empty -1 message; otherwise the response goes out as what
	 * 200.
	 */
	private void checkVersion() {
		updateBtn.text = "正在检查更新...";
		updateBtn.bgColor = 0xff999999;
		updateBtn.setClickable(false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage msg = XingBookService.getInstance().checkVersion();
				if (msg != null && msg.getStatusCode() == HttpClient.NET_SUCCESS) {
					Message.obtain(uiHandler, 200, msg).sendToTarget();
				} else {
					uiHandler.sendEmptyMessage(-1);
				}
			}
		});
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
		StringBuilder pageName = new StringBuilder();
		pageName.append("软件更新");
		return pageName.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is handled, and it is routed through the title bar back action. Every
		// other key returns false without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onTitleBarClicked(TitleBarView.ACTION_BACK);
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BTN_ID_UPDATE) {
			if ("update".equals(v.getTag())) {
				StringBuilder sb = new StringBuilder();
				// The download URL adds pid, suberId (the uid), the current versionCode, did and a
				// fixed appId of 100 as query parameters, then opens it with ACTION_VIEW.
				sb.append(Constant.APK_URL).append("?pid=").append(Constant.PID).append("&suberId=")
						.append(Manager.getIdentify().getUid()).append("&versionCode=")
						.append(Manager.getIdentify().getVersion().getVersionCode()).append("&did=")
						.append(Manager.getIdentify().getDid()).append("&appId=").append(100);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(sb.toString()));
				// The page finishes only if an app accepted the link. When none can, the exception
				// is swallowed and the screen stays open.
				try {
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
				}
			} else if ("recheck".equals(v.getTag())) {
				checkVersion();
			}
		} else if (v.getId() == R.id.BTN_ID_UPDATE_MARKET) {
			try {
				// Opens the store page for this package name in a new task. If no app handles the
				// market scheme, a toast points the user to the manual update.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToMarket);
				overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有安装有效的应用商店哦~,您可以选择手动更新！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onTitleBarClicked(int index) {
		if (index == TitleBarView.ACTION_BACK) {
			// When the screen was started with extras, back goes to the home screen and clears
			// activities stacked above it; otherwise it just closes this page.
			if (fromStartAct) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
			} else {
				finish();
			}
		}
	}

	static class UIHandler extends Handler {

		private final WeakReference<UpdateAct> ref;

		UIHandler(final UpdateAct activity) {
			ref = new WeakReference<UpdateAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final UpdateAct activity = ref.get();
			if (activity != null) {
				// For what -1 the obj is null, so response is read only inside the 200 branch.
				ResponseMessage response = (ResponseMessage) msg.obj;
				if (msg.what == 200) {
					if (response.getResult() == ResponseMessage.RESULT_OK) {
						// Only needUpdate == 2 counts as a new version. It relabels the version
						// line, turns updateBtn into the download button, and shows the store
						// button. Any other value reports the app as up to date.
						if (((VersionInfo) response.getObj()).needUpdate == 2) {
							String versionName = ((VersionInfo) response.getObj()).version.getVersionName();
							activity.versionView.text = new StringBuilder().append("检测到新版本 v")
									.append(versionName == null ? "" : versionName.replace("奇米乐园", "")).toString();
							activity.versionView.textColor = 0xffff0000;
							activity.versionView.invalidate();
							activity.updateBtn.text = "手动更新";
							activity.updateBtn.bgColor = 0xffcc0014;
							activity.updateBtn.setHilighted(0xff0066cc);
							activity.updateBtn.setTag("update");
							activity.marketBtn.setVisibility(View.VISIBLE);
						} else {
							activity.updateBtn.text = "已经是最新版本";
							activity.marketBtn.setVisibility(View.GONE);
						}
					} else {
						activity.updateBtn.text = "点击重试";
						activity.updateBtn.bgColor = 0xffcc0014;
						activity.updateBtn.setHilighted(0xff0066cc);
						activity.updateBtn.setTag("recheck");
						Toast.makeText(activity, "检查失败：" + response.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					activity.updateBtn.text = "点击重试";
					activity.updateBtn.bgColor = 0xffcc0014;
					activity.updateBtn.setHilighted(0xff0066cc);
					activity.updateBtn.setTag("recheck");
					Toast.makeText(activity, "由于网络原因未能检查更新，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
				// XbLabelView fields are plain assignments, so the button is redrawn once at the
				// end to show whichever label and colour were set.
				activity.updateBtn.invalidate();
			}
		}
	}
}
