/*
 * Shows a paged list of topics the user published or collected, chosen by an int extra, with
 * fetches on a shared thread pool and results posted to UIHandler. No load starts in onCreate:
 * each onResume with no fetch pending empties the list and requests the first page after 150 ms.
 * tryStartLoading and loadingData share the activity monitor to check and set the loading flag,
 * and each worker clears it when done. Paging is by offset only, using the adapter's current size;
 * refresh always uses offset 0. The adapter's callbacks open a topic or a group, and tapping a row
 * opens its topic.
 */
package com.qm.group.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.adapter.MyTopicAdapter;
import com.qm.group.bean.Topic;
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

/**
 * 我发布的话题和我收藏的话题
 */
public class GroupMineTopicActivity extends BaseActivity implements MyTopicAdapter.CallBack,
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * A value of CONTENT_TYPE_COLLECT selects collected topics; any other value means published
	 * topics.
	 */
	public static final String INTENT_CONTENT_TYPE = "com.qm.group.activity.GroupMyTopicActivity.Intent_CONTENT_TYPE";
	
	public static final int CONTENT_TYPE_MYPUBLISH = 0;
	public static final int CONTENT_TYPE_COLLECT = 1;	
	private int content_type = CONTENT_TYPE_MYPUBLISH;

	private static final int PAGE_SIZE = 20;
	private RelativeLayout mainLayout;
	private PullToRefreshListView pullToRefreshListView;
	private MyTopicAdapter adapter;
	/**
	 * Set under the activity monitor and cleared by workers without it; volatile makes the clear
	 * visible to the next check.
	 */
	private volatile boolean loading = false;
	/**
	 * Weak reference to the activity; messages arriving after it is collected are dropped.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	// 加载失败时显示的等待界面
	private View failedView;
	private TextView failedTextView;
	private XbLoadingBar loadingBar;
	/**
	 * Single buffer passed to every service call. A 200 message carries a copy of it.
	 * onResume replaces it with a new list when no fetch is pending.
	 */
	private ArrayList<Topic> addTopics;
	/**
	 * Builds the title, listeners and a single MyTopicAdapter for both types; the first request
	 * comes from onResume, which follows.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = (RelativeLayout) View.inflate(this,R.layout.group_layout_my,null);
		setContentView(mainLayout);

		Bundle extras = getIntent().getExtras();
		// With no extras the default CONTENT_TYPE_MYPUBLISH stays.
		if(extras != null && extras.containsKey(INTENT_CONTENT_TYPE))
			content_type = extras.getInt(INTENT_CONTENT_TYPE);
		String title ="我发布的";
		if(content_type ==CONTENT_TYPE_COLLECT){
			title = "我收藏的";
		}

		TitleBarView tv = new TitleBarView(this, null);
		tv.title = title;
        tv.setBackgroundColor(0xfffecd06);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Manager.getScreenWidth(this), TitleBarView.height);
		tv.setLayoutParams(lp);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.group_my_title);
		titleLayout.addView(tv);

		addTopics = new ArrayList<Topic>();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.group_my_lv_topic);
		// Hidden until the first 200 message arrives.
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do Refresh
				new GetDataTask().execute();
			}
		});
		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						loadingMoreData();
					}
				});
		// One adapter serves both content types; only the service call and the end text differ.
		adapter = new MyTopicAdapter(this, this);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);

		failedView = findViewById(R.id.group_my_ll_getfailed);
		failedTextView = (TextView) findViewById(R.id.group_my_tv_getfailed);
		failedView.setOnClickListener(this);
		loadingBar = XbLoadingBar.build(mainLayout, this);
	}

	/**
	 * The request is only dispatched here, so onPostExecute closes the pull indicator before the
	 * reply, and also when a fetch was already running.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Returns false while another fetch holds the flag; then nothing is sent.
			if (tryStartLoading()) {
				uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						ResponseMessage rm;
						if(content_type == CONTENT_TYPE_COLLECT)
							rm = GroupService.getInstance().getCollectTopics(PAGE_SIZE, 0, addTopics);
						else
							rm = GroupService.getInstance().getMyTopics(PAGE_SIZE, 0, addTopics);
						if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
							if (rm.getResult() == ResponseMessage.RESULT_OK) {
								// arg1 = 1 marks a refresh, so the handler replaces the list.
								uiHandler.obtainMessage(200, 1, 0, new ArrayList<Topic>(addTopics)).sendToTarget();
							} else {
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
							}
						} else {
							// Code -1 covers a null response and a status other than NET_SUCCESS.
							uiHandler.sendEmptyMessage(-1);
						}
						// Cleared after the result is queued.
						loading = false;
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter callback; uses the same extra key as onItemClick.
	 */
	@Override
	public void enterTopic(String topicID) {
		Intent intent = new Intent(this , GroupTopicDetail.class);
		intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", topicID);
		startActivity(intent);
	}

	/**
	 * Adapter callback that opens the group page with the given id.
	 */
	@Override
	public void enterGroup(String groupID) {
		Intent intent = new Intent(this , GroupDetailActivity.class);
		intent.putExtra("com.qm.group.activity.INTENT_GROUPID", groupID);
		startActivity(intent);
		
	}

	@Override
	public void loadingMoreData() {
		loadingData(0);
	}

	/**
	 * Synchronized on the activity, the same monitor as loadingData, so only one caller can turn
	 * the flag from false to true.
	 */
	private synchronized boolean tryStartLoading() {
		if (loading)
			return false;
		loading = true;
		return true;
	}

	/**
	 * Skips the call while loading; otherwise sleeps delay ms on the worker and asks for the page
	 * after the adapter's current size. Example: with 40 topics shown, offset 40.
	 */
	private synchronized void loadingData(final int delay) {
		if (!loading) {
			loading = true;
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ResponseMessage rm;
					if(content_type == CONTENT_TYPE_COLLECT)
						rm = GroupService.getInstance().getCollectTopics(PAGE_SIZE, adapter.getDataSize(), addTopics);
					else
						rm = GroupService.getInstance().getMyTopics(PAGE_SIZE, adapter.getDataSize(), addTopics);
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						if (rm.getResult() == ResponseMessage.RESULT_OK) {
							// arg1 = 0 makes the handler append.
							uiHandler.obtainMessage(200, 0, 0, new ArrayList<Topic>(addTopics)).sendToTarget();
						} else {
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
						}
					} else {
						uiHandler.sendEmptyMessage(-1);
					}
					loading = false;
				}
			});
		}
	}

	/**
	 * The failure view is shown only while the adapter is empty, so a retry requests offset 0.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.group_my_ll_getfailed:
			loadingData(0);
			break;

		default:
			break;
		}
	}

	private void showFailedView(String reason) {
		failedTextView.setText(reason);
		failedView.setVisibility(View.VISIBLE);
	}

	/**
	 * Codes: 1 fetch started, 2 server refused with its message in obj, -1 network failure, 9
	 * toast with text in obj and duration in arg1, 200 success with the list in obj and arg1 as
	 * the refresh flag.
	 */
	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_START_NETWORK = 1;
		protected static final int MSG_WHAT_GET_FAILED = 2;
		protected static final int MSG_WHAT_SHOW_TOAST = 9;

		private final WeakReference<GroupMineTopicActivity> ref;

		UIHandler(GroupMineTopicActivity act) {
			ref = new WeakReference<GroupMineTopicActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupMineTopicActivity act = ref.get();
			if (act == null)
				return;
			switch (msg.what) {
			case MSG_WHAT_START_NETWORK:
				// An empty list gets the full-screen bar; a non-empty one only the footer spinner.
				if (act.adapter.getDataSize() == 0) {
					act.failedView.setVisibility(View.GONE);
					act.loadingBar.show();
				} else {
					act.adapter.startLoading();
				}
				break;
			case MSG_WHAT_GET_FAILED:
				if (act.adapter.getDataSize() == 0) {
					act.showFailedView("加载失败："+msg.obj+",轻触屏幕重试！");
					act.loadingBar.hide();
				} else {
					act.adapter.endLoading(false, "加载失败："+msg.obj);
				}
				break;
			case -1:
				if (act.adapter.getDataSize() == 0) {
					act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
					act.loadingBar.hide();
				} else {
					act.adapter.endLoading(false, "网络连接失败");
				}
				break;
			case MSG_WHAT_SHOW_TOAST:
				Toast.makeText(act, (String) msg.obj, msg.arg1).show();
				break;
			// Example: a page of 20 after a refresh replaces the list and leaves the footer open;
			// an empty page ends it with text chosen by content type.
			case 200:
				boolean isRefresh = msg.arg1 == 1 ? true : false;
				@SuppressWarnings("unchecked")
				ArrayList<Topic> topics = (ArrayList<Topic>) msg.obj;
				if(isRefresh)
					act.adapter.setData(topics);
				else
					act.adapter.addData(topics);
				act.pullToRefreshListView.setVisibility(View.VISIBLE);
				act.loadingBar.hide();
				int temp = topics.size();
				if (temp > 0) {
					act.adapter.endLoading(true, null);
				} else {
					act.adapter.endLoading(false, act.content_type == CONTENT_TYPE_COLLECT?"暂无更多收藏~":"暂无更多话题~");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items that are not Topic, such as wrapped header rows, are ignored; the topic id comes
		// from getOrid.
		Object obj = parent.getAdapter().getItem(position);
		if(null != obj && obj instanceof Topic) {
			Intent intent = new Intent(this, GroupTopicDetail.class);
			intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", ((Topic)obj).getOrid());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// The loading bar is rebuilt on each resume.
		loadingBar = XbLoadingBar.build(mainLayout, this);
		// Unless a fetch is still pending, every resume starts over. A fresh empty buffer is set
		// on the adapter, then the first page is requested after 150 ms.
		if (!loading) {
			addTopics = new ArrayList<Topic>();
			adapter.setData(addTopics);
			// The adapter is empty now, so START_NETWORK shows the full-screen bar and the request
			// uses offset 0.
			loadingData(150);
		}
		super.onResume();
		// Page statistics are reported with false on resume and true on pause.
		Third_UM.statistics(
				Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(
				Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		// Page name joins a fixed prefix with the label of the content type.
		return new StringBuilder("圈子-")
				.append(content_type ==CONTENT_TYPE_COLLECT ? "我收藏的" : "我发布的").toString();
	}

}
