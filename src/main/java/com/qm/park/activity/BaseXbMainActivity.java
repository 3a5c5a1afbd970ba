/*
 * An abstract base screen with three tabs of resource lists, the PH, JX and All tabs, under a
 * shared title bar. Subclasses supply the adapters, the resource type and the mapping between
 * title indices and tabs. Each first load runs on ManagerInterface.threadPool and fills one of the
 * shared containers (phData, jxData, allData). It then posts a UIHandler message tagged with the
 * tab index, and the handler only changes the list when that tab is still selected. The All tab
 * also pages on scroll, and it reloads when the filter line reports a change from the sidebar,
 * onResume or a block title's show-all.
 */
package com.qm.park.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.bean.FilterBean;
import com.qm.park.bean.SearchCondition;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.CatalogChangeLineUI;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.common.ui.FilterShowLineUI;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.park.helper.FilterHelper;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.CloseUI;
import com.qm.park.ui.LoadingUI;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class BaseXbMainActivity extends BaseActivity {
	
	/**
	 * Its selected index decides which tab's adapter and menu line are shown, and it is compared
	 * with each load message's arg1.
	 */
	protected CommonMainTitleUI titleUI;
	/**
	 * Holds at most one strip: catalogChangeLineUI for PH when there are two or more blocks, or
	 * filterLineUI for All; changeDataRes empties it on every tab switch.
	 */
	private LinearLayout menuLayout;
	private ListView listView;
	private LoadingUI loadingUI;
	private FilterShowLineUI filterLineUI;
	protected CatalogChangeLineUI catalogChangeLineUI;
	private RelativeLayout mainLayout;
	private CloseUI closeUI;

	private BasePHAdapter phAdapter;
	private BaseJXAdapter jxAdapter;
	private BaseAllAdapter allAdapter;

	/**
	 * Filled lazily on a worker thread by whichever loader runs first; if FilterHelper returns
	 * null the load ends with the filter-failure message.
	 */
	private FilterBean filterBean;
	/**
	 * Carries the All search type, filter params and page size; getLimit() is what decides whether
	 * another page may exist.
	 */
	private SearchCondition condition;

	/**
	 * Insertion order is kept so the position picked in catalogChangeLineUI matches the block at
	 * that position here.
	 */
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> phData;
	private ArrayList<Object> jxData;
	private ArrayList<Object> allData;

	/**
	 * clickItem passes the title's sleep value through, so the loaders can delay their worker
	 * before fetching.
	 */
	private final CommonMainTitleUI.Callback titleCallback = new CommonMainTitleUI.Callback() {

		@Override
		public void clickSearch() {
			SearchAct.startSearchAct(BaseXbMainActivity.this, -1, null, false);
		}

		@Override
		public void clickItem(int which, int sleep) {
			changeDataRes(which, sleep);
		}

		@Override
		public void clickBack() {
			finishAct();
		}
	};
	/**
	 * Retries the first load of whichever tab is selected, with no delay; onResume also calls it
	 * when the last load failed.
	 */
	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			int whichItem = titleUI.getSelectedIndex();
			if (isPHTag(whichItem))
				getPHData(0);
			else if (isJXTag(whichItem))
				getJXData(0);
			else if (isAllTag(whichItem))
				getAllData(0);
		}

	};

	/**
	 * Holds the activity weakly so queued messages do nothing after it is gone; arg1 is the tab
	 * index a first load was started for.
	 */
	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_LOADING_START = 1; // 头部加载开始
		protected static final int MSG_WHAT_LOAD_FAILED = 2; // 头部加载失败
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3; // 头部加载成功

		protected static final int MSG_WHAT_LOADMORE_START = 4; // 尾部加载开始
		protected static final int MSG_WHAT_LOADMORE_FAILED = 5; // 尾部加载失败
		protected static final int MSG_WHAT_LOADMORE_SUCCEED = 6; // 尾部加载成功

		private final WeakReference<BaseXbMainActivity> ref;

		public UIHandler(BaseXbMainActivity act) {
			this.ref = new WeakReference<BaseXbMainActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseXbMainActivity act = ref.get();
			if (act != null) {
				boolean hasData = false;
				int whichItem = -9999;
				switch (msg.what) {
				case MSG_WHAT_LOADING_START:
					whichItem = msg.arg1;
					// Skips clearing the list if the user has already switched to another tab
					// before this message ran.
					if (whichItem == act.titleUI.getSelectedIndex()) {
						act.listView.setAdapter(null);
						act.loadingUI.startLoading(null);
					}
					break;
				case MSG_WHAT_LOAD_FAILED:
					whichItem = msg.arg1;
					if (whichItem == act.titleUI.getSelectedIndex()) {
						act.loadingUI.failedLoading((String) msg.obj);
					}
					break;
				case MSG_WHAT_LOAD_SUCCEED:
					whichItem = msg.arg1;
					if (whichItem == act.titleUI.getSelectedIndex()) {
						if (whichItem == act.getPHTagIndex()) {
							// Block 0 is selected first, and the catalog strip is only added when
							// there is more than one block to switch between.
							act.catalogChangeLineUI.setData(act.phData.keySet(), 0);
							if (act.phData.size() > 1)
								act.menuLayout.addView(act.catalogChangeLineUI);

							act.listView.setAdapter(act.phAdapter);

							// PH has no paging, so the footer is closed with false, the same value
							// All uses when a page comes back short.
							act.phAdapter.getMoreUI().endLoading(false, null);
						} else if (whichItem == act.getJXTagIndex()) {
							act.jxAdapter.setData(act.jxData);
							act.listView.setAdapter(act.jxAdapter);
						} else if (whichItem == act.getAllTagIndex()) {
							act.filterLineUI.setData(act.filterBean);
							int resType = act.getResType();
							if (resType == XbResourceType.XBRESTYPE_TINGTING)
								act.allAdapter.setData(act.allData, resType, "听听全部", "0101");
							else if (resType == XbResourceType.XBRESTYPE_ERGE)
								act.allAdapter.setData(act.allData, resType, "儿歌全部", "0101");
							else
								act.allAdapter.setData(act.allData);
							act.listView.setAdapter(act.allAdapter);
							// A short first page ends paging, e.g. limit 20 with 7 items closes
							// the footer; with 0 items the footer shows the empty-filter hint
							// instead.
							if (act.allData == null || act.allData.size() < act.condition.getLimit())
								act.allAdapter.getMoreUI().endLoading(false,
										act.allData.size() == 0 ? "没有内容哦，试试其他筛选条件吧~" : null);
						}
					}
					// Runs for every success message, including one for a tab that is no longer
					// selected.
					act.loadingUI.succeedLoading();
					break;

				// Load-more messages ignore arg1 and always drive allAdapter, since only the All
				// tab pages.
				case MSG_WHAT_LOADMORE_START:
					act.allAdapter.getMoreUI().startLoading();
					break;
				case MSG_WHAT_LOADMORE_FAILED:
					act.allAdapter.getMoreUI().endLoading(true, (String) msg.obj);
					break;
				case MSG_WHAT_LOADMORE_SUCCEED:
					hasData = act.allData.size() > 0;
					// Only a full page keeps paging open: limit 20 with 20 items passes true, with
					// 12 items passes false.
					act.allAdapter.getMoreUI()
							.endLoading((act.allData.size() < act.condition.getLimit()) ? false : true, null);
					if (hasData) {
						act.allAdapter.addData(act.allData);
					} else {
						// An empty page only shows the hint when the adapter has nothing at all,
						// so earlier pages stay without a message.
						if (!act.allAdapter.hasData())
							act.allAdapter.getMoreUI().endLoading(false, "没有内容哦，试试其他筛选条件吧~");
					}
					break;
				}
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Created with the instance so every worker posts to the same weakly bound handler.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	protected final XbResBlockTitleUI.Callback blockTitleCallback = new XbResBlockTitleUI.Callback() {
		@Override
		public void showAll(HashMap<String, String> infos) {
			// Values are parsed as ints with 0 as the fallback, e.g. "12" becomes 12 and "abc"
			// becomes 0.
			HashMap<String, Integer> _infos = new HashMap<String, Integer>();
			for (String key : infos.keySet()) {
				_infos.put(key, StringUtil.toInt(infos.get(key), 0));
			}

			filterBean.setFilterInfo(_infos, 0);
			// Only a real filter change empties allData and resets the All adapter before the All
			// tab is selected.
			boolean change = filterLineUI.refreshView();
			if (change) {
				allData.clear();
				int resType = getResType();
				if (resType == XbResourceType.XBRESTYPE_TINGTING)
					allAdapter.setData(allData, resType, "听听全部", "0101");
				else if (resType == XbResourceType.XBRESTYPE_ERGE)
					allAdapter.setData(allData, resType, "儿歌全部", "0101");
				else
					allAdapter.setData(allData);
			}
			titleUI.setSelected(getAllTagIndex());
		}
	};

	private final CatalogChangeLineUI.Callback catalogChangeCallback = new CatalogChangeLineUI.Callback() {
		@Override
		public void onChangeSelected(int which) {
			// Indices outside the block count are ignored.
			if (which < 0 || which >= phData.size())
				return;

			XbResourceBlockTitle title = null;
			// LinkedHashMap has no index lookup, so the key iterator is advanced which+1 times;
			// for which 2, two keys are skipped and the third is taken.
			Iterator<XbResourceBlockTitle> kit = phData.keySet().iterator();
			for (int i = 0; i <= which; i++) {
				if (i == which) {
					title = kit.next();
					break;
				}
				kit.next();
			}
			ArrayList<Object> list = phData.get(title);

			// Hands the chosen block's list and title to the adapter, and jumps the list back to
			// its top.
			phAdapter.setData(list, title.getResType(), title.getTitle(), catalogChangeLineUI.getSelectedTag());
			listView.setSelection(0);
		}
	};

	private final SidebarCallback sidebarCallback = new SidebarCallback() {
		@Override
		public void rightSidebar() {
			// Reloads All from the first page only when the filter line reports that its filter
			// changed.
			boolean change = filterLineUI.refreshView();
			if (change) {
				getAllData(0);
			}
		}

		@Override
		public void leftSidebar() {
		}
	};


    @Override
    public void onResume(){
        super.onResume();

        String pagename = this.getSimplePageName();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, pagename, false);

		int curIndex = titleUI.getSelectedIndex();
		
		if(isAllTag(curIndex)) {
			boolean change = filterLineUI.refreshView();
			if (change) {
				getAllData(0);
				return;
			}
		} 

		if(loadingUI.isFailed()) {
			loadingUICallback.reload();
			return;
		}
		
		if(isAllTag(curIndex)) {
			if(allAdapter != null && allAdapter.hasData())
				allAdapter.notifyDataSetChanged();
		} else if(isPHTag(curIndex)) {
			if(phAdapter != null && phAdapter.hasData())
				phAdapter.notifyDataSetChanged();
		} else if(isJXTag(curIndex)) {
			if(jxAdapter != null && jxAdapter.hasData())
				jxAdapter.notifyDataSetChanged();
		}
    }

    @Override
    public void onPause(){
        super.onPause();
        String pagename = this.getSimplePageName();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, pagename, true);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context ctx = getApplicationContext();
		dealIntent(getIntent());

		mainLayout = new RelativeLayout(ctx);
		mainLayout.setBackgroundColor(0xffffffff);
		float scale = Manager.getUiScale(this);

		titleUI = CommonMainTitleUI.setup(this, mainLayout, scale, titleCallback);
        titleUI.setId(R.id.hometitleui);

		menuLayout = new LinearLayout(ctx);
        menuLayout.setId(R.id.quality_menulayout);
		// The menu strip sits below the title and the list below the strip, so both need their ids
		// set before the BELOW rules resolve.
		RelativeLayout.LayoutParams _menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        _menuLayoutParams.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(_menuLayoutParams);
		mainLayout.addView(menuLayout);

		listView = new ListView(ctx);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0x00ffffff);
		
		RelativeLayout.LayoutParams _listViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        _listViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(_listViewLayoutParams);
		mainLayout.addView(listView);

		loadingUI = LoadingUI.setup(this, mainLayout, scale, loadingUICallback);
		// The loading view reuses the list's params so it covers the same area below the menu
		// strip.
		loadingUI.setLayoutParams(_listViewLayoutParams);

		filterLineUI = new FilterShowLineUI(this, Manager.getUiScale(this));
		filterLineUI.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Tapping the filter line opens the filter panel with the current filterBean.
		filterLineUI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseXbMainActivity.this.openDl(filterBean);
			}
		});

		setSidebarCallback(sidebarCallback);

		catalogChangeLineUI = new CatalogChangeLineUI(this, scale, catalogChangeCallback);
		catalogChangeLineUI
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		condition = new SearchCondition();
		int resType = getResType();
		// TINGTING and ERGE searches use their series type; every other resource type is searched
		// as-is.
		if (resType == XbResourceType.XBRESTYPE_TINGTING || resType == XbResourceType.XBRESTYPE_ERGE)
			condition.setType(XbResourceType.getSeriesType(resType));
		else
			condition.setType(resType);
		phData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		jxData = new ArrayList<Object>();
		allData = new ArrayList<Object>();
		// Adapters come from the subclass after the containers exist, and they are registered as
		// download listeners after super.onCreate.
		phAdapter = createPHAdapter();
		jxAdapter = createJXAdapter();
		allAdapter = createAllAdapter();

		setContentView(mainLayout);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean mLastItemVisible = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is only requested once scrolling stops at the end while the All tab is
				// selected.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {
						if (isAllTag(titleUI.getSelectedIndex()))
							getMoreAllData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Counts the last or second-to-last row as the end, e.g. total 30, first 22,
				// visible 7 gives 29 >= 29, true.
				mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		closeUI = CloseUI.setup(mainLayout, this, Manager.getUiScale(this), Constant.getCloseUICallback(this));

		// The close overlay starts hidden; onKeyDown toggles it in the child app.
		closeUI.hide();
		

		super.onCreate(savedInstanceState);
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(phAdapter);
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(jxAdapter);
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(allAdapter);
		
		setupTitleUI();
		
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
	}
	
	/**
	 * Switching tabs reuses an adapter that already has data and only fetches, after the given
	 * delay, when it is empty.
	 */
	private void changeDataRes(int whichItem, int sleep) {
		menuLayout.removeAllViews();
		loadingUI.resetState();
		if(isPHTag(whichItem)) {
			if(phAdapter.hasData()) {
				listView.setAdapter(phAdapter);
				if(phData.size() > 1) {
					menuLayout.addView(catalogChangeLineUI);
				}
			} else {
				getPHData(sleep);
			}
		} else if(isJXTag(whichItem)) {
			if(jxAdapter.hasData())
				listView.setAdapter(jxAdapter);
			else {
				getJXData(sleep);
			}
		} else if(isAllTag(whichItem)) {
			// The filter line is refreshed from filterBean and shown only on the All tab.
			filterLineUI.setData(filterBean);
			menuLayout.addView(filterLineUI);
			if(allAdapter.hasData())
				listView.setAdapter(allAdapter);
			else {
				getAllData(sleep);
			}
		}
	}
	
	private void getAllData(final int sleep) {
		// LOADING_START is posted first, so the handler clears the list before the worker's result
		// message can arrive.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, getAllTagIndex(), 0)
				.sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				String message = "筛选信息加载失败失败，轻触屏幕重试！";
				int which = UIHandler.MSG_WHAT_LOAD_FAILED;

				if (filterBean == null)
					filterBean = FilterHelper.getFilter(getResType());

				if (filterBean != null) {
					if (Manager.checkUserData()) {
						// Both OK and CACHE_OK count as success; FAILED uses the response's own
						// message and ERROR uses a network message; any other code keeps the
						// failure default.
						ResponseMessage rm = searchAllData(filterBean);
						int rspCode = HttpClient.analyzeResponseResult(rm);
						if (rspCode == ResponseMessage.ANALYZE_RESULT_OK) {
							which = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							which = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							message = "网络数据加载失败，请稍后再试！";
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_FAILED) {
							which = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = rm.getMessage();
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_ERROR) {
							which = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = "由于网络原因获取数据失败，轻触屏幕重试！";
						}
					} else {
						which = UIHandler.MSG_WHAT_LOAD_FAILED;
						message = "用户数据加载失败，轻触屏幕重试！";
					}
				}

				uiHandler.obtainMessage(which, getAllTagIndex(), 0, message).sendToTarget();
			}
		});
	}

	/**
	 * Guarded by the instance lock so only one load-more is in flight; the worker clears it after
	 * posting its result.
	 */
	private boolean loadingMore = false;

	public synchronized boolean isLoadingMore() {
		return loadingMore;
	}

	public synchronized void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	private ResponseMessage searchAllData(FilterBean fb) {
		// Locking on allData keeps a first load and a load-more from filling the list at once; a
		// null filter keeps the condition's previous filter params.
		synchronized (allData) {
			if (fb != null)
				condition.setFilterParams(fb);
			return NewParkService.ssData(allData, condition);
		}
	}

	protected void getMoreAllData() {
		// A second scroll-end while a page is loading is dropped.
		if (isLoadingMore())
			return;
		else
			setLoadingMore(true);

		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADMORE_START, getAllTagIndex(), 0)
				.sendToTarget();

		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				String message = "由于网络原因获取数据失败！";
				int which = UIHandler.MSG_WHAT_LOADMORE_FAILED;

				// Passes null so the next page is fetched with the filter already in the
				// condition.
				ResponseMessage rm = searchAllData(null);
				int rspCode = HttpClient.analyzeResponseResult(rm);
				if (rspCode == ResponseMessage.ANALYZE_RESULT_OK) {
					which = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
				} else if (rspCode == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
					which = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
					message = "网络数据加载失败，请稍后再试！";
				} else if (rspCode == ResponseMessage.ANALYZE_RESULT_FAILED) {
					which = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					message = rm.getMessage();
				} else if (rspCode == ResponseMessage.ANALYZE_RESULT_ERROR) {
					which = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					message = "由于网络原因获取数据失败！";
				}

				uiHandler.obtainMessage(which, getAllTagIndex(), 0, message).sendToTarget();

				setLoadingMore(false);
			}
		});
	}
	
	/**
	 * Same flow as getAllData, but it fetches the JX list by resource type, and it still requires
	 * a filterBean before it fetches.
	 */
	private void getJXData(final int sleep) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, getJXTagIndex(), 0)
				.sendToTarget();

		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String message = "筛选信息加载失败失败，轻触屏幕重试！";
				int which = UIHandler.MSG_WHAT_LOAD_FAILED;

				if (filterBean == null)
					filterBean = FilterHelper.getFilter(getResType());

				if (filterBean != null) {
					if (Manager.checkUserData()) {
						ResponseMessage rm = NewParkService.jxData(jxData, getResType());
						int rspCode = HttpClient.analyzeResponseResult(rm);
						if (rspCode == ResponseMessage.ANALYZE_RESULT_OK) {
							which = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							which = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							message = "网络数据加载失败，请稍后再试！";
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_FAILED) {
							which = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = rm.getMessage();
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_ERROR) {
							which = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = "由于网络原因获取数据失败，轻触屏幕重试！";
						}
					} else {
						which = UIHandler.MSG_WHAT_LOAD_FAILED;
						message = "用户数据加载失败，轻触屏幕重试！";
					}
				}

				uiHandler.obtainMessage(which, getJXTagIndex(), 0, message).sendToTarget();
			}
		});
	}
	
	/**
	 * Same flow again, filling the ordered phData blocks by resource type.
	 */
	private void getPHData(final int sleep) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, getPHTagIndex(), 0)
				.sendToTarget();

		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				String message = "筛选信息加载失败失败，轻触屏幕重试！";
				int which = UIHandler.MSG_WHAT_LOAD_FAILED;

				if (filterBean == null)
					filterBean = FilterHelper.getFilter(getResType());

				if (filterBean != null) {
					if (Manager.checkUserData()) {
						ResponseMessage rm = NewParkService.phData(phData, getResType());
						int rspCode = HttpClient.analyzeResponseResult(rm);
						if (rspCode == ResponseMessage.ANALYZE_RESULT_OK) {
							which = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							which = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							message = "网络数据加载失败，请稍后再试！";
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_FAILED) {
							which = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = rm.getMessage();
						} else if (rspCode == ResponseMessage.ANALYZE_RESULT_ERROR) {
							which = UIHandler.MSG_WHAT_LOAD_FAILED;
							message = "由于网络原因获取数据失败，轻触屏幕重试！";
						}
					} else {
						which = UIHandler.MSG_WHAT_LOAD_FAILED;
						message = "用户数据加载失败，轻触屏幕重试！";
					}
				}

				uiHandler.obtainMessage(which, getPHTagIndex(), 0, message).sendToTarget();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(phAdapter);
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(jxAdapter);
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(allAdapter);
		super.onDestroy();
	
	}

	public BasePHAdapter getPhAdapter() {
		return phAdapter;
	}

	public BaseJXAdapter getJxAdapter() {
		return jxAdapter;
	}

	public BaseAllAdapter getAllAdapter() {
		return allAdapter;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Constant.isChildApp()) {
				changeCloseLayoutVisibile();
			} else {
				finishAct();
			}
			
			ret = true;
		}
		
		if (ret == false) 
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	@Override
	public void openDl(FilterBean fb) {
		super.openDl(fb);
	}
	
	private void finishAct() {
		finish(5);
	}
	
	/**
	 * Hides the overlay if it is visible, otherwise shows it, passing whether TingRetriever
	 * reports the Playing state.
	 */
	private void changeCloseLayoutVisibile() {
		if (closeUI.getVisibility() == View.VISIBLE) {
			closeUI.hide();
		} else {
			TingRetriever tr = TingRetriever.getInstance();
			closeUI.show(tr != null && tr.mState == MusicService.State.Playing);
		}
	}
	
	/**
	 * Called at the end of onCreate, after the adapters and the title exist.
	 */
	abstract public void setupTitleUI();

	abstract public void dealIntent(Intent intent);

	abstract public BasePHAdapter createPHAdapter();

	abstract public BaseJXAdapter createJXAdapter();

	abstract public BaseAllAdapter createAllAdapter();

	/**
	 * Read in onCreate to set the search type, and by every loader and the All adapter setup.
	 */
	abstract public int getResType();
	
	/**
	 * These indices must match titleUI's item indices, since load messages are routed by comparing
	 * them with getSelectedIndex().
	 */
	abstract public int getPHTagIndex(); 
	
	abstract public int getJXTagIndex(); 
	
	abstract public int getAllTagIndex(); 

	/**
	 * Used to classify the selected index in reload, onResume, changeDataRes and the scroll
	 * listener.
	 */
	abstract public boolean isPHTag(int index); 

	abstract public boolean isJXTag(int index); 

	abstract public boolean isAllTag(int index); 

}
