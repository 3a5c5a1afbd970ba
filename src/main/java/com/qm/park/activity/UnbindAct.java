/*
 * Shows a full-screen notice that the account was signed in on another device. When the user taps
 * the button or presses back, the stored identity is switched to the mid and uid passed in the
 * starting intent. dealData applies those values, drops the member list and clears the user cache
 * on the shared thread pool, while a progress dialog the user cannot cancel stays on screen. The
 * worker then posts an empty message to UiHandler, which calls startMainActivity to open the guide
 * or home screen and close this one.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qm.common.FileHelper;
import com.qm.common.Identify;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class UnbindAct extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra keys read once in onCreate. A missing key, or no extras bundle at all, leaves
	 * the matching field at 0, and dealData then writes that 0 into the identity.
	 */
	public static final String EXTRA_MID_AFTERUNBIND = "com.qm.park.EXTRA_MID_AFTERUNBIND";

	public static final String EXTRA_UID_AFTERUNBIND = "com.qm.park.EXTRA_UID_AFTERUNBIND";

	private int midAfterUnbind;

	private long uidAfterUnbind;

	/**
	 * Built during activity creation, so it binds to the main thread's looper and lets the worker
	 * in dealData hand control back to the UI. It keeps only a weak reference to this activity.
	 */
	final Handler handler = new UiHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			midAfterUnbind = extras.getInt(EXTRA_MID_AFTERUNBIND, 0);
			uidAfterUnbind = extras.getLong(EXTRA_UID_AFTERUNBIND, 0);
		}

		final XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(0xffebebeb);
		mainLayout.setScrollContainer(true);
		mainLayout.setVerticalScrollBarEnabled(true);
		final TitleBarView titleBarView = new TitleBarView(this, null);
		titleBarView.title = "友情提示";
		// No back arrow is shown, so the only ways out are the confirm button and the back key,
		// and both go through dealData.
		titleBarView.canBack = false;
		titleBarView.setBackgroundColor(0xfffecd06);

		// Views are placed with explicit layout() coordinates rather than layout params, and the
		// title bar spans the full screen width.
		titleBarView.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
		mainLayout.addView(titleBarView);

		// With scale 1 the margins are 100, 20 and 20 px. On a 1280 px high screen the text runs
		// from the title height plus 20 down to 1160, the button fills 1160 to 1260, and 20 px
		// stay free below it.
		final float scale = Manager.getUiScaleX(this);
		final int pageMarginTDB = Math.round(100 * scale);
		final int pageMarginLR = Math.round(20 * scale);
		final int pageMarginTop = Math.round(20 * scale);

		int left, top = TitleBarView.height + pageMarginTop;
		int right = Manager.getScreenWidth(this) - pageMarginLR, bottom = Manager.getScreenHeight(this) - pageMarginTDB - pageMarginTop;

		final TextView textView = new TextView(this);
		textView.setText(Html.fromHtml(new StringBuilder().append("<p>☆ 您的账号已经在其他终端上登录，为了您的账号安全请重新登录后及时修改密码！</p>").toString()));
		textView.setWidth(right - pageMarginLR);
		textView.setHeight(bottom - top);
		textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		textView.setTextColor(0xff666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23 * 2 * scale);
		textView.layout(pageMarginLR, top, right, bottom);
		mainLayout.addView(textView);

		left = pageMarginLR;
		// The button starts exactly where the message text ends.
		top = bottom;
		right = Manager.getScreenWidth(this) - pageMarginLR;
		bottom = top + pageMarginTDB;

		final XbLabelView buttonView = new XbLabelView(this);
		buttonView.setId(R.id.BTN_ID_CONFIRM);
		buttonView.setOnClickListener(this);
		buttonView.roundCornerSize = 10;
		buttonView.text = "我知道了";
		buttonView.textSize = 23 * 2 * scale;
		buttonView.textColor = 0xffffffff;
		buttonView.optionText = null;
		buttonView.bgColor = 0xffcc0014;
		buttonView.textGravity = Gravity.CENTER;
		buttonView.setBorder(0, 1, 1, 1, 1);
		buttonView.padding = 0;
		buttonView.setHilighted(0xff0066cc);
		buttonView.layout(left, top, right, bottom);
		mainLayout.addView(buttonView);

		setContentView(mainLayout);
	}

	private void startMainActivity() {

		// Opens the guide screen when the identity asks for it, otherwise the home screen.
		// CLEAR_TOP removes activities stacked above an existing instance of the target, and this
		// activity finishes before the transition animation is set.
		Intent intent = null;
		if (Manager.getIdentify().isShowGuide()) {
			intent = new Intent(getApplicationContext(), GuideAct.class);
		} else {
			intent = new Intent(getApplicationContext(), HomeActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.BTN_ID_CONFIRM) {
			dealData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back does not simply close the page: it takes the same path as the confirm button, and
		// the key is reported as handled.
		case KeyEvent.KEYCODE_BACK:
			dealData();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void dealData() {
		final Identify identify = Manager.getIdentify();

		// Identity and client headers are changed only when the value differs, so later requests
		// carry the new mid and uid as default headers.
		if (midAfterUnbind != identify.getMid()) {
			identify.setMid(midAfterUnbind);
			Manager.getClient().updateDefaultHeaders("mid", String.valueOf(midAfterUnbind));
		}

		if (uidAfterUnbind != identify.getUid()) {
			identify.setUid(uidAfterUnbind);
			Manager.getClient().updateDefaultHeaders("uid", String.valueOf(uidAfterUnbind));
		}

		// Cached member data is discarded along with the user cache file cleared below.
		identify.setMemberList(null);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		// The dialog cannot be cancelled, so it stays up until the worker has finished clearing
		// the cache.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		// The file clearing runs off the main thread. Navigation waits for it because the message
		// is sent only after clearUserCacheFile returns.
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				FileHelper.clearUserCacheFile();
				progressDialog.dismiss();
				handler.sendEmptyMessage(0);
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
		pageName.append("被注销提示");
		return pageName.toString();
	}

	static class UiHandler extends Handler {

		private final WeakReference<UnbindAct> ref;

		UiHandler(final UnbindAct activity) {
			ref = new WeakReference<UnbindAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped and no screen is
			// opened.
			final UnbindAct activity = ref.get();
			if (activity != null) {
				activity.startMainActivity();
			}
		}
	}

}
