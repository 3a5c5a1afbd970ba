/*
 * Shows a ranking list for the group whose id arrives in the INTENT_GROUPID extra. The list loads
 * once on create, again on a retry tap, and again when the adapter callback asks for more.
 * loadingData first posts a start message so the UI hides the failure view and shows the loading
 * bar, then fetches on the shared thread pool. The worker sorts the outcome into success, a
 * server-reported failure with its message, or a network failure. UIHandler applies each outcome
 * to the list, loading bar and failure view on the UI thread.
 */
package com.qm.group.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.adapter.MinePostAdapter;
import com.qm.group.adapter.RankAdapter;
import com.qm.group.bean.RankItem;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GroupRankActivity extends BaseActivity implements MinePostAdapter.CallBack, View.OnClickListener {

	/**
	 * Required extra. Without it, onCreate finishes the activity right after setting the content
	 * layout.
	 */
	public static final String INTENT_GROUPID = "com.qm.group.activity.GroupRankActivity.INTENT_GROUPID";
	private final UIHandler uiHandler = new UIHandler(this);
	private RelativeLayout mainLayout;
	private XbLoadingBar loadingBar;
	private PullToRefreshListView pullToRefreshListView;
	private ArrayList<RankItem> ranks;
	private RankAdapter adapter;
	private String groupId;
	private View failedView;
	private TextView failedTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainLayout = (RelativeLayout) View.inflate(this, R.layout.group_layout_my, null);
		setContentView(mainLayout);

		Bundle bundle = getIntent().getExtras();
		// Missing extras or a missing key end the activity at once. The return keeps the rest of
		// onCreate from running on a finishing activity.
		if (bundle != null && bundle.containsKey(INTENT_GROUPID)) {
			groupId = bundle.getString(INTENT_GROUPID);
		} else {
			this.finish();
			return;
		}

		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = "明星榜";
		titleBar.setBackgroundColor(0xfffecd06);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height);
		titleBar.setLayoutParams(paramsTitle);
		((RelativeLayout) findViewById(R.id.group_my_title)).addView(titleBar);

		ranks = new ArrayList<RankItem>();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.group_my_lv_topic);
		// Pull gestures are disabled, so reloading happens only through loadingData calls.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter reads the ranks list. A success copies the loaded rows into it on the UI
		// thread and then calls notifyDataSetChanged.
		adapter = new RankAdapter(this, ranks);
		pullToRefreshListView.setAdapter(adapter);
		// The list stays hidden until the first successful load makes it visible.
		pullToRefreshListView.setVisibility(View.GONE);

		failedView = findViewById(R.id.group_my_ll_getfailed);
		failedTextView = (TextView) findViewById(R.id.group_my_tv_getfailed);
		failedView.setOnClickListener(this);

		loadingBar = XbLoadingBar.build(mainLayout, this);
		
		// The first load waits 150 ms on the worker thread before the request.
		loadingData(150);
	}

	@Override
	protected void onResume() {
		// The loading bar reference is rebuilt on each resume, so handler messages show and hide
		// the instance built most recently.
		loadingBar = XbLoadingBar.build(mainLayout, this);
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		return new StringBuilder().append("圈子").append("-").append("明星榜").toString();
	}

	@Override
	public void loadingMoreData() {
		loadingData(0);
	}

	private static class UIHandler extends Handler {

		/** 准备开始请求数据 */
		protected static final int MSG_WHAT_START_NETWORK = 1;
		/** 数据加载失败 */
		protected static final int MSG_WHAT_GET_FAILED = 2;
		/** 显示toast */
		protected static final int MSG_WHAT_SHOW_TOAST = 9;

		private final WeakReference<GroupRankActivity> ref;

		UIHandler(GroupRankActivity act) {
			ref = new WeakReference<GroupRankActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive after the activity is gone are ignored.
			GroupRankActivity act = ref.get();
			if (act != null) {
				switch (msg.what) {
				// Success replaces the list contents in place, so the adapter keeps reading the
				// same list object.
				case 200:
					act.ranks.clear();
					act.ranks.addAll((ArrayList<RankItem>) msg.obj);
					act.adapter.notifyDataSetChanged();
					act.pullToRefreshListView.setVisibility(View.VISIBLE);
					act.loadingBar.hide();
					break;
				// Generic failure, sent for a null response or a non-success network status.
				case -1:
					act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
					act.loadingBar.hide();
					break;
				case MSG_WHAT_START_NETWORK:
					act.failedView.setVisibility(View.GONE);
					act.loadingBar.show();
					break;
				case MSG_WHAT_SHOW_TOAST:
					// arg1 is passed straight through as the toast duration.
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();
					break;
				// The request reached the server but the result was not RESULT_OK, so the server's
				// message is shown in the failure text.
				case MSG_WHAT_GET_FAILED:
					act.showFailedView("加载失败：" + msg.obj + ",轻触屏幕重试！");
					act.loadingBar.hide();
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	private void loadingData(final int delay) {

		// Sent before the worker starts, so the loading bar shows even during the initial delay.
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// rank fills this list as well as returning the response. The list reaches the UI
				// only on RESULT_OK.
				final ArrayList<RankItem> loaded = new ArrayList<RankItem>();
				ResponseMessage rm = GroupService.getInstance().rank(groupId, loaded);
				if (rm == null) {
					uiHandler.sendEmptyMessage(-1);
				} else {
					if (rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						if (rm.getResult() == ResponseMessage.RESULT_OK) {
							uiHandler.obtainMessage(200, loaded).sendToTarget();
						} else {
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
						}
					} else {
						uiHandler.sendEmptyMessage(-1);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the failure view retries at once, and START_NETWORK hides the failure view
		// again.
		case R.id.group_my_ll_getfailed:
			loadingData(0);
			break;
		}
	}

	/**
	 * The failure view stays visible until the next loadingData call hides it. The list's
	 * visibility is not changed, so rows from an earlier success remain shown.
	 */
	private void showFailedView(String msg) {
		failedTextView.setText(msg);
		failedView.setVisibility(View.VISIBLE);
	}

}
