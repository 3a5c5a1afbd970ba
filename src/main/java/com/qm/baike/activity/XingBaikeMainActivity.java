/*
 * Shows a filtered list of encyclopedia resources, loaded page by page on a background thread
 * pool. getAllData waits an optional delay, loads the filter once, then fills allData through
 * NewParkService.ssData under dataLock and posts the outcome to UIHandler, which updates the
 * loading screen, filter line and adapter on the main thread. getMoreAllData fetches the next page
 * the same way; it is triggered by the adapter's load-more callback or when scrolling stops near
 * the end, and the loadingMore flag stops it from starting while another load-more is running. A
 * filter change detected in onResume reloads from scratch. Back either toggles the close prompt
 * for the child app or finishes.
 */
package com.qm.baike.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qm.baike.adapter.BaikeAdapter;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.SearchAct;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.bean.FilterBean;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.ui.FilterShowLineUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.helper.FilterHelper;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.CloseUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 育儿百科主界面
 * 
 */
public class XingBaikeMainActivity extends BaseActivity {

	protected HomeTitleUI titleUI;

	private LinearLayout menuLayout;
	private ListView listView;
	private FilterShowLineUI filterLineUI;
	private FilterBean filterBean;
	private SearchCondition condition;
	private ArrayList<Object> allData;
	private BaseAllAdapter allAdapter;
	/** Guards allData and condition so a full reload and a load-more never fetch at the same time. */
	private final Object dataLock = new Object();

	/**
	 * Protected, so the type used for the search condition and the filter lookup is read through
	 * this method.
	 */
	protected int getResType() {
		return XbResourceType.XBRESTYPE_BAIKE;
	}

	private LoadingUI loadingUI;
	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {

		@Override
		public void reload() {
			// A retry from the loading screen reloads with no delay.
			getAllData(0);
		}

	};

	private CloseUI closeUI;
	private RelativeLayout mainLayout;

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class UIHandler extends Handler {

		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;

		protected static final int MSG_WHAT_LOADMORE_START = 4;
		protected static final int MSG_WHAT_LOADMORE_FAILED = 5;
		protected static final int MSG_WHAT_LOADMORE_SUCCEED = 6;

		private final WeakReference<XingBaikeMainActivity> ref;

		public UIHandler(final XingBaikeMainActivity act) {
			ref = new WeakReference<XingBaikeMainActivity>(act);
		}

		@Override
		public void handleMessage(final Message msg) {
			final XingBaikeMainActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			String message;
			switch (msg.what) {
			case MSG_WHAT_LOADING_START:
				// Detaching the adapter clears the old rows while the loading screen is up.
				act.listView.setAdapter(null);
				act.loadingUI.startLoading(null);
				break;
			case MSG_WHAT_LOAD_FAILED:
				act.loadingUI.failedLoading((String) msg.obj);
				break;
			case MSG_WHAT_LOAD_SUCCEED:
				act.filterLineUI.setData(act.filterBean);
				act.allAdapter.setData(act.allData);
				act.listView.setAdapter(act.allAdapter);
				// A page shorter than the limit means there are no more pages, e.g. limit 20 with
				// 7 rows ends load-more with no text, and 0 rows shows the empty-result hint.
				if (act.allData == null || act.allData.size() < act.condition.getLimit()) {
					act.allAdapter.getMoreUI().endLoading(false,
							act.allData.size() == 0 ? "没有内容哦，试试其他筛选条件吧~" : null);
				}
				act.loadingUI.succeedLoading();
				break;
			case MSG_WHAT_LOADMORE_START:
				act.allAdapter.getMoreUI().startLoading();
				break;
			case MSG_WHAT_LOADMORE_FAILED:
				act.allAdapter.getMoreUI().endLoading(true, (String) msg.obj);
				break;
			case MSG_WHAT_LOADMORE_SUCCEED:
				message = null;
				boolean hasData = act.allData.size() > 0;
				// Load-more stays enabled only when a full page came back, e.g. 20 rows with limit
				// 20 passes true.
				act.allAdapter.getMoreUI().endLoading(act.allData.size() < act.condition.getLimit() ? false : true, message);
				// Rows from this fetch are appended; an empty fetch on an empty adapter shows the
				// empty-result hint instead.
				if (hasData) {
					act.allAdapter.addData(act.allData);
				} else if (!act.allAdapter.hasData()) {
					act.allAdapter.getMoreUI().endLoading(false, "没有内容哦，试试其他筛选条件吧~");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final Context context = getApplicationContext();

		/* 创建主界面并控制宽高，填充数据，添加View */

		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);

		final float uiScale = Manager.getUiScale(this);
		// The search button opens the search screen with default arguments, and back finishes like
		// the back key.
		titleUI = HomeTitleUI.setup(this, mainLayout, uiScale, new HomeTitleUI.Callback() {

			@Override
			public void onSeachClick() {
				SearchAct.startSearchAct(XingBaikeMainActivity.this, -1, null, false);
			}

			@Override
			public void onOptionClick() {
			}

			@Override
			public void onBackClick() {
				finishAct();
			}
		}, true, 1);

		titleUI.setTitle("育儿百科");

		titleUI.setId(R.id.hometitleui);

		menuLayout = new LinearLayout(context);
		menuLayout.setId(R.id.quality_menulayout);
		RelativeLayout.LayoutParams menuLayoutlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		menuLayoutlp.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(menuLayoutlp);
		mainLayout.addView(menuLayout);

		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0xFFFFFF);
		RelativeLayout.LayoutParams listViewlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listViewlp.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(listViewlp);
		mainLayout.addView(listView);

		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);
		// The loading screen reuses the list's layout params, so it covers the same area below the
		// menu.
		loadingUI.setLayoutParams(listViewlp);

		/* 顶部菜单 */

		filterLineUI = new FilterShowLineUI(this, Manager.getUiScale(this));
		filterLineUI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		menuLayout.addView(filterLineUI);

		/* 其他数据 */

		condition = new SearchCondition();
		condition.setType(getResType());

		allData = new ArrayList<Object>();
		// The adapter's load-more row and the scroll listener both call getMoreAllData, and the
		// loadingMore flag collapses overlapping triggers.
		allAdapter = new BaikeAdapter(this, new LoadingMoreUI.Callback() {

			@Override
			public void loadMore() {
				getMoreAllData();
			}
		});

		setContentView(mainLayout);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean mLastItemVisible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only once scrolling settles with the end in view, not on every
				// scroll frame.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						getMoreAllData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the visible range reaches the last or second-to-last item, e.g. 15 + 5
				// = 20 >= 21 - 1; an empty list never counts.
				mLastItemVisible = (totalItemCount > 0) && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
			}
		});

		closeUI = CloseUI.setup(mainLayout, this, Manager.getUiScale(this), Constant.getCloseUICallback(this));
		closeUI.hide();

		super.onCreate(savedInstanceState);

		/* 音频播放动画按钮 */

		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);

		/* 加载数据的请求 */
		getAllData(150);

	}

	@Override
	public String getBasePageName() {
		return "百科主页";
	}

	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);

		// 是否发生筛选操作
		if (filterLineUI.refreshView()) {
			// A filter change seen on return reloads immediately with no delay.
			getAllData(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	/**
	 * 重新获取最新的数据
	 * 
	 * @param waitingMillis 发起请求前等待的毫秒数
	 */
	private void getAllData(final int waitingMillis) {

		// Posted before the background work so the loading screen shows at once.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted wait is only logged, and the fetch still goes ahead.
					Thread.sleep(waitingMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				int what = UIHandler.MSG_WHAT_LOAD_FAILED;
				String message = "筛选信息加载失败失败，轻触屏幕重试！";

				// The filter is fetched once and cached in filterBean; if it cannot be fetched,
				// the result stays a failure with the filter message.
				if (filterBean == null) {
					filterBean = FilterHelper.getFilter(getResType());
				}
				if (filterBean != null) {
					if (Manager.checkUserData()) {

						final ResponseMessage rm;
						// Filter params are applied and the fetch runs under dataLock so this does
						// not overlap a load-more.
						synchronized (dataLock) {
							condition.setFilterParams(filterBean);
							rm = NewParkService.ssData(allData, condition);
						}
						final int analyzeResult = HttpClient.analyzeResponseResult(rm);
						if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
							what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							// Cached data counts as success; the handler's success branch does not
							// read the message.
							what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							message = "网络数据加载失败，请稍后再试！";
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
							what = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = rm.getMessage();
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
							what = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = "由于网络原因获取数据失败，轻触屏幕重试！";
						}

					} else {
						what = UIHandler.MSG_WHAT_LOAD_FAILED;
						message = "用户数据加载失败，轻触屏幕重试！";
					}
				}
				// Exactly one result message is posted per reload, whichever branch was taken.
				uiHandler.obtainMessage(what, message).sendToTarget();
			}
		});
	}

	private boolean loadingMore = false;

	/**
	 * Synchronized because the flag is set on the main thread and cleared on a pool thread.
	 */
	public synchronized boolean isLoadingMore() {
		return loadingMore;
	}

	public synchronized void setLoadingMore(final boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	protected void getMoreAllData() {
		// Returns early while a previous load-more is still running.
		if (!isLoadingMore()) {

			setLoadingMore(true);
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADMORE_START).sendToTarget();
			ManagerInterface.threadPool.execute(new Runnable() {

				@Override
				public void run() {

					int what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					String message = "由于网络原因获取数据失败！";

					final ResponseMessage rm;
					synchronized (dataLock) {
						rm = NewParkService.ssData(allData, condition);
					}
					final int analyzeResult = HttpClient.analyzeResponseResult(rm);
					if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
						what = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
						message = "网络数据加载失败，请稍后再试！";
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
						what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
						message = rm.getMessage();
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
						what = UIHandler.MSG_WHAT_LOADMORE_FAILED;
						message = "由于网络原因获取数据失败！";
					}
					uiHandler.obtainMessage(what, message).sendToTarget();
					// Cleared only after the result is posted, so a new trigger can fetch the next
					// page.
					setLoadingMore(false);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the adapter as a download listener so the download client stops calling it
		// after the activity is gone.
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(allAdapter);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In the child app, back toggles the close prompt instead of leaving the screen.
			if (Constant.isChildApp()) {
				changeCloseLayoutVisibile();
			} else {
				finishAct();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 控制子板的提示UI
	 */
	private void changeCloseLayoutVisibile() {
		if (closeUI.getVisibility() == View.VISIBLE) {
			closeUI.hide();
		} else {
			TingRetriever tr = TingRetriever.getInstance();
			// The prompt is told whether playback is currently in the Playing state.
			closeUI.show(tr != null && tr.mState == MusicService.State.Playing);
		}
	}

	private void finishAct() {
		finish(5);
	}
}
