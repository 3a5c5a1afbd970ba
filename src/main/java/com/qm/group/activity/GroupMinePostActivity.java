/*
 * Shows a paged list of the user's replies, or of replies to the user, chosen by an int extra read
 * in onCreate. Every fetch runs on a shared thread pool and reports back only through UIHandler
 * messages, so views are changed only on the main thread. A volatile loading flag, checked and set
 * under the activity's monitor, keeps a second fetch from starting while one is in progress; each
 * worker clears it when done. Pull-to-refresh asks for the first page, while reaching the list end
 * or tapping the failure view asks for the page after what the adapter already holds. The handler
 * replaces or appends data by the arg1 of message 200, and shows errors full-screen when the
 * adapter is empty or in the list footer otherwise.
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
import com.qm.group.adapter.MinePostAdapter;
import com.qm.group.adapter.PostMeAdapter;
import com.qm.group.bean.MyPost;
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
 * 我跟贴的话题（包括回复我的和我回复的）
 */
public class GroupMinePostActivity extends BaseActivity implements MinePostAdapter.CallBack,
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Extras key for the list type; TYPE_POSTME selects replies to the user, and any other value
	 * falls through to the user's own replies.
	 */
	public static final String INTENT_TYPE = "com.qm.group.activity.GroupMinePostActivity.INTENT_TYPE";
	public static final int TYPE_MINEPOST = 0;
	public static final int TYPE_POSTME = 1;
	private int currentType = TYPE_MINEPOST;

	/**
	 * Items requested per call; passed as the first argument to both service methods.
	 */
	private static final int PAGE_SIZE = 20;
	private RelativeLayout mainLayout;
	private PullToRefreshListView pullToRefreshListView;
	private MinePostAdapter adapter;
	/**
	 * Set under the activity monitor but cleared by worker threads without it; volatile makes that
	 * clear visible to the next check.
	 */
	private volatile boolean loading = false;
	/**
	 * Cursor the service returns as a Long in getObj on success; next-page requests send it back,
	 * while refresh always sends 0L.
	 */
	private long markTime;
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive; they
	 * are dropped once it is collected.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	// 加载失败时显示的等待界面
	private View failedView;
	private TextView failedTextView;
	private XbLoadingBar loadingBar;
	/**
	 * Single buffer passed to every service call. A 200 message carries a copy of it, and the
	 * copy's size decides whether the footer says more may follow.
	 */
	private ArrayList<MyPost> addPosts;
	/**
	 * Builds the title from the type extra, wires refresh, list-end and item listeners, picks
	 * PostMeAdapter for TYPE_POSTME or MinePostAdapter otherwise, and starts the first load.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = (RelativeLayout) View.inflate(this, R.layout.group_layout_my,
				null);
		setContentView(mainLayout);

		// Without extras the default TYPE_MINEPOST stays.
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(INTENT_TYPE))
			currentType = extras.getInt(INTENT_TYPE);

		TitleBarView tv = new TitleBarView(this, null);
		String title = "我回复的";
		if(currentType == TYPE_POSTME)
			title = "回复我的";
        tv.title = title;
        tv.setBackgroundColor(0xfffecd06);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Manager.getScreenWidth(this), TitleBarView.height);
		tv.setLayoutParams(lp);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.group_my_title);
		titleLayout.addView(tv);

		addPosts = new ArrayList<MyPost>();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.group_my_lv_topic);
		// Hidden until the first 200 message; until then the loading bar or failure view fills the
		// screen.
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
		if(currentType == TYPE_POSTME)
			adapter = new PostMeAdapter(this, this);
		else
			adapter = new MinePostAdapter(this, this);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView.setOnItemClickListener(this);

		failedView = findViewById(R.id.group_my_ll_getfailed);
		failedTextView = (TextView) findViewById(R.id.group_my_tv_getfailed);
		failedView.setOnClickListener(this);
		loadingBar = XbLoadingBar.build(mainLayout, this);
		// The worker sleeps 150 ms before the first request; offset is 0 because the adapter is
		// still empty and markTime is still 0.
		loadingData(150);
	}

	/**
	 * doInBackground only claims the flag and hands the request to the pool, so onPostExecute runs
	 * right after dispatch and closes the pull indicator whether or not a reply has come, and also
	 * when a fetch was already running.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			boolean start;
			synchronized (GroupMinePostActivity.this) {
				start = !loading;
				loading = true;
			}
			if (start) {
				uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						ResponseMessage rm;
						if(currentType == TYPE_POSTME)
							rm = GroupService.getInstance().getPostMeList(PAGE_SIZE, 0L, 0, addPosts);
						else
							rm = GroupService.getInstance().getMyPosts(PAGE_SIZE, 0L, 0, addPosts);
						if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
							if (rm.getResult() == ResponseMessage.RESULT_OK) {
								if(rm.getObj() instanceof Long)
									markTime = (Long) rm.getObj();
								// arg1 = 1 tells the handler to replace the adapter contents
								// instead of appending.
								uiHandler.obtainMessage(200, 1, 0, new ArrayList<MyPost>(addPosts)).sendToTarget();
							} else {
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
							}
						} else {
							// Code -1 covers both a null response and a status other than
							// NET_SUCCESS.
							uiHandler.sendEmptyMessage(-1);
						}
						// Cleared only after the result message is queued, so the handler sees it
						// before a new fetch can start.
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

	@Override
	public void loadingMoreData() {
		loadingData(0);
	}

	/**
	 * Does nothing while loading is set; otherwise sleeps delay ms on the worker, then requests
	 * from the adapter's size. Example: with 20 items shown the next request uses offset 20 and
	 * the last markTime.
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
					if(currentType == TYPE_POSTME)
						rm = GroupService.getInstance().getPostMeList(PAGE_SIZE, markTime, adapter.getDataSize(), addPosts);
					else
						rm = GroupService.getInstance().getMyPosts(PAGE_SIZE, markTime, adapter.getDataSize(), addPosts);
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						if (rm.getResult() == ResponseMessage.RESULT_OK) {
							if(rm.getObj() instanceof Long)
								markTime = (Long) rm.getObj();
							// arg1 = 0 makes the handler append this page.
							uiHandler.obtainMessage(200, 0, 0, new ArrayList<MyPost>(addPosts)).sendToTarget();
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
	 * Only the failure view is handled; it is shown only when the adapter is empty, so a retry
	 * asks for offset 0.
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

		private final WeakReference<GroupMinePostActivity> ref;

		UIHandler(GroupMinePostActivity act) {
			ref = new WeakReference<GroupMinePostActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupMinePostActivity act = ref.get();
			if (act == null)
				return;
			switch (msg.what) {
			case MSG_WHAT_START_NETWORK:
				// An empty list gets the full-screen loading bar; otherwise only the footer
				// spinner runs.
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
			case 200:
				// Example: a refresh page of 20 replaces the list and endLoading(true); a next
				// page of 0 leaves the list and ends the footer with the no-more text.
				boolean isRefresh = msg.arg1 == 1 ? true : false;
				@SuppressWarnings("unchecked")
				ArrayList<MyPost> posts = (ArrayList<MyPost>) msg.obj;
				if(isRefresh)
					act.adapter.setData(posts);
				else
					act.adapter.addData(posts);
				act.pullToRefreshListView.setVisibility(View.VISIBLE);
				act.loadingBar.hide();
				int temp = posts.size();
				if (temp > 0) {
					act.adapter.endLoading(true, null);
				} else {
					act.adapter.endLoading(false, "暂无更多内容");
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
		// Position is looked up in the parent's adapter, which may wrap this one; items that are
		// not MyPost are ignored.
		Object obj = parent.getAdapter().getItem(position);
		if(null != obj && obj instanceof MyPost) {
			Intent intent = new Intent(this, GroupTopicDetail.class);
			intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", ((MyPost)obj).topicId);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// The loading bar is rebuilt on each resume against mainLayout.
		loadingBar = XbLoadingBar.build(mainLayout, this);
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
		// Page name joins a fixed prefix with the label of the current type.
		return new StringBuilder("圈子-").append(currentType == TYPE_POSTME ? "回复我的" : "我回复的")
				.toString();
	}

}
