/*
 * Shows a three-tab list screen for one resource type, chosen by getResType: a curated block list,
 * a filterable paged list and a paged series list, switched through the title bar. Each tab has
 * its own adapter and backing list. A tab switch reattaches the adapter if it already has data;
 * otherwise a loader posts LOADING_START to uiHandler, sleeps for the requested delay on
 * ManagerInterface.threadPool, fills the list through NewParkService and posts a success or
 * failure message that UIHandler applies on the main thread. The two paged tabs fetch further
 * pages from either the adapter footer or the list scrolling to its end, and one shared
 * loadingMore flag allows only one page request at a time. Row callbacks open a book, open its
 * detail page or start a purchase whose progress dialog this activity owns.
 */
package com.qm.xingbook.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.activity.SearchAct;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.bean.FilterBean;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.Constant;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.common.ui.FilterShowLineUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.park.helper.FilterHelper;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.CloseUI;
import com.qm.park.ui.LoadingUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.xingbook.adapter.XingBookAllAdapter;
import com.qm.xingbook.adapter.XingBookJXAdapter;
import com.qm.xingbook.adapter.XingBookXLAdapter;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.xingbook.helper.XingBookPurchase;
import com.qm.xingbook.ui.XingBookListItemUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Its three adapters are registered as download listeners in onCreate and unregistered in
 * onDestroy.
 */
public class XingBookMainActivity extends BaseActivity implements DownloadRequestInterface {
	/**
	 * Root view built in code; the title bar, menu strip, list, loading view, close view and audio
	 * animation are all added to it.
	 */
	private RelativeLayout mainLayout;
	private ListView listView;
	private ProgressDialog progressDialog;
	
	protected CommonMainTitleUI titleUI;
	/**
	 * Title bar events; a tab click passes its index and delay straight to changeDataRes, where
	 * the delay becomes the worker's sleep before fetching.
	 */
	private final CommonMainTitleUI.Callback titleCallback = new CommonMainTitleUI.Callback() {
		@Override
		public void clickSearch() {
			SearchAct.startSearchAct(XingBookMainActivity.this, -1, null, false);
		}
		
		@Override
		public void clickItem(int position, int delay) {
			changeDataRes(position, delay);
		}
		
		@Override
		public void clickBack() {
			finishAct();
		}
	};
	
	/**
	 * Retry from the loading view re-runs the first-page loader of whichever tab is selected, with
	 * no delay; an index outside the three tabs does nothing.
	 */
	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			int index = titleUI.getSelectedIndex();
			if (isXLTag(index)) {
				getXLData(0);
			} else if (isJXTag(index)) {
				getJXData(0);
			} else if (isAllTag(index)) {
				getAllData(0);
			} 
		}
	};
	
	private LoadingUI loadingUI;
	
	private FilterBean filterBean;
	private FilterShowLineUI filterLineUI;
	/**
	 * Applies a filter chosen from a block title in the curated tab, then moves the title bar to
	 * the All tab.
	 */
	protected final XbResBlockTitleUI.Callback blockTitleCallback = new XbResBlockTitleUI.Callback() {
		
		@Override
		public void showAll(HashMap<String, String> infos) {
			// Values arrive as strings and are converted with StringUtil.toInt, with 0 as its
			// second argument, because setFilterInfo takes Integer values.
			HashMap<String, Integer> _infos = new HashMap<>();
			for (String key : infos.keySet()) {
				_infos.put(key, StringUtil.toInt(infos.get(key), 0));
			}
			filterBean.setFilterInfo(_infos, 0);
			// When the filter line reports a change, the old All results are dropped from the
			// adapter; changeDataRes only fetches for a tab whose adapter reports no data.
			if (filterLineUI.refreshView()) {
				allData.clear();
				allAdapter.setData(allData);
			}
			titleUI.setSelected(getAllTagIndex());
		}
	};
	
	/**
	 * Tab indices must match the order of the tab labels given to titleUI.setData in onCreate;
	 * they are also the arg1 values that UIHandler compares with the selected index.
	 */
	private static final int TAG_INDEX_JX = 0;
	private static final int TAG_INDEX_ALL = 1;
	private static final int TAG_INDEX_XL = TAG_INDEX_ALL + 1;
	
	final XingBookListItemUI.Callback xingBookListItemCallback = new XingBookListItemUI.Callback() {
		@Override
		public void openBook(XingBookBean xingBook) {
			// Opens OpenBookAct with the book's orid and TO_STORE set to false.
			Intent intent = new Intent(XingBookMainActivity.this, OpenBookAct.class);
			intent.putExtra("com.qm.park.BOOK_ID", xingBook.getOrid());
			intent.putExtra("com.qm.park.TO_STORE", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
		@Override
		public void openDetailAct(XingBookBean xingBook) {
			XbResourceType.startResourceActivity(XingBookMainActivity.this, xingBook);
		}
		
		@Override
		public void down(XingBookBean xingBook) {
			// A null item is ignored.
			if (xingBook != null) {
				if (xingBook instanceof XingBookStoreBean) {
					// A store item goes to its detail page instead of the purchase flow only when
					// all three hold: it has a nonzero price, the user is not one of
					// Constant.MEMBERIDS, and its orid is not already purchased. For example,
					// sprice 0 goes straight to transact(0, 0), and a priced item already bought
					// also goes to transact.
					if (xingBook.getSprice() != 0 && !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS) && !PurchasedXingBook.isPurchased(xingBook.getOrid())) {
						XbResourceType.startResourceActivity(XingBookMainActivity.this, xingBook);
					} else {
						new XingBookPurchase(XingBookMainActivity.this, xingBook, XingBookMainActivity.this, iPurchase).transact(0, xingBook.getSprice());
					}
				} else {
					// Items that are not store beans use the one-argument transact.
					new XingBookPurchase(XingBookMainActivity.this, xingBook, XingBookMainActivity.this, iPurchase).transact(0);
				}
			}
		}
	};
	
	/**
	 * Purchase callbacks; the progress dialog calls are routed to this activity, so the screen
	 * keeps a single dialog.
	 */
	private final XingBookPurchase.ITellStoryPurchase iPurchase = new XingBookPurchase.ITellStoryPurchase() {

		@Override
		public void onPaySucceed() {
		}
		
		@Override
		public void onInsufficient() {
			// With too few coins the user is sent to the coin page and a short toast is shown.
			XbResourceType.startXingbiAct(XingBookMainActivity.this);
			Toast.makeText(XingBookMainActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void showProgressDialog(String msg, boolean indeterminate) {
			XingBookMainActivity.this.showProgressDialog(msg, indeterminate);
		}
		
		@Override
		public void dismissProgressDialog() {
			XingBookMainActivity.this.dismissProgressDialog();
		}
	};
	
	//精选
	private BaseJXAdapter jxAdapter;
	/**
	 * jxData, allData and xlData are written by NewParkService on pool threads and read by
	 * UIHandler on the main thread after the result message arrives.
	 */
	private ArrayList<Object> jxData;
	
	//全部
	private BaseAllAdapter allAdapter;
	private ArrayList<Object> allData;
	/**
	 * Request parameters for the All tab. getAllData copies the filter into it and getMoreAllData
	 * reuses it unchanged; worker access is serialized by locking on this object.
	 */
	private SearchCondition condition;
	
	/**
	 * Resource type used for the search condition, the filter lookup and the curated request; the
	 * series tab asks XbResourceType for the matching series type.
	 */
	public int getResType() {
		return XbResourceType.XBRESTYPE_XINGBOOK;
	}
	
	public boolean isAllTag(int index) {
		return index == TAG_INDEX_ALL;
	}
	
	public boolean isXLTag(int index) {
		return index == TAG_INDEX_XL;
	}
	
	public boolean isJXTag(int index) {
		return index == TAG_INDEX_JX;
	}
	
	public int getAllTagIndex() {
		return TAG_INDEX_ALL;
	}
	
	//系列
	private BaseAllAdapter xlAdapter;
	private ArrayList<Object> xlData;
	/**
	 * Series tab condition, typed in onCreate through XbResourceType.getSeriesType and never given
	 * filter params.
	 */
	private SearchCondition xlCondition;

	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
		// Returning to the All tab with a changed filter reloads its first page; refreshView is
		// not called for other tabs because of the short-circuit. Otherwise, a failed load on the
		// current tab is retried.
		if (isAllTag(titleUI.getSelectedIndex()) && filterLineUI.refreshView()) {
			getAllData(0);
		} else if (loadingUI.isFailed()) {
			loadingUICallback.reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Plain views are created with the application context, while the UI helpers receive the
		// activity.
		Context context = getApplicationContext();
		
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		
		float uiScale = Manager.getUiScale(this);
		titleUI = CommonMainTitleUI.setup(XingBookMainActivity.this, mainLayout, uiScale, titleCallback);
		titleUI.setId(R.id.hometitleui);
		
		// menuLayout sits between the title and the list and holds the filter line only while the
		// All tab is showing.
		menuLayout = new LinearLayout(context);
		menuLayout.setId(R.id.quality_menulayout);
		RelativeLayout.LayoutParams lp_menuLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_menuLayout.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(lp_menuLayout);
		mainLayout.addView(menuLayout);
		
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0x00FFFFFF);
		RelativeLayout.LayoutParams lp_listView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp_listView.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(lp_listView);
		mainLayout.addView(listView);
		
		// The loading view reuses the list's layout params, so it covers exactly the list's area
		// below the menu strip.
		loadingUI = LoadingUI.setup(XingBookMainActivity.this, mainLayout, uiScale, loadingUICallback);
		loadingUI.setLayoutParams(lp_listView);
		
		// Built once here but attached to menuLayout only by changeDataRes on the All tab; a click
		// calls openDl with the current filterBean.
		filterLineUI = new FilterShowLineUI(XingBookMainActivity.this, Manager.getUiScale(XingBookMainActivity.this));
		filterLineUI.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDl(filterBean);
			}
		});
		filterLineUI.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		setSidebarCallback(sidebarCallback);
		
		condition = new SearchCondition();
		int type = getResType();
		condition.setType(type);
		
		xlCondition = new SearchCondition();
		xlCondition.setType(XbResourceType.getSeriesType(getResType()));
		
		xlData = new ArrayList<Object>();
		jxData = new ArrayList<Object>();
		allData = new ArrayList<Object>();
		
		// Footer load-more trigger; only the All and series tabs page, so the curated adapter gets
		// no footer callback.
		LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				int index = titleUI.getSelectedIndex();
				if (isAllTag(index)) {
					getMoreAllData();
				} else if (isXLTag(index)) {
					getMoreXLData();
				}
			}
		};
		
		xlAdapter = new XingBookXLAdapter(XingBookMainActivity.this, loadingMoreCallback);
		jxAdapter = new XingBookJXAdapter(XingBookMainActivity.this, blockTitleCallback);
		allAdapter = new XingBookAllAdapter(XingBookMainActivity.this, xingBookListItemCallback, loadingMoreCallback);
		
		setContentView(mainLayout);
		
		// A second paging trigger beside the footer; both go through the same getMore methods and
		// are guarded by the loadingMore flag.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
					int index = titleUI.getSelectedIndex();
					if (isAllTag(index)) {
						getMoreAllData();
					} else if (isXLTag(index)) {
						getMoreXLData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// True once the last or second-to-last row is on screen: with 20 rows,
				// firstVisibleItem 15 and 4 visible, 19 >= 19 sets it. An empty list never sets
				// it.
				this.mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
		
		// The close view starts hidden and is toggled by the back key in child-app mode.
		closeUI = CloseUI.setup(mainLayout, XingBookMainActivity.this, Manager.getUiScale(XingBookMainActivity.this), com.qm.common.Constant.getCloseUICallback(this));
		closeUI.hide();
		
		super.onCreate(savedInstanceState);
		// Each adapter listens to the shared download client; onDestroy removes the same three, so
		// the two lists must stay paired.
		Manager.getInstance(XingBookMainActivity.this).getDownloadClient().addViewDownloadListener(jxAdapter);
		Manager.getInstance(XingBookMainActivity.this).getDownloadClient().addViewDownloadListener(allAdapter);
		Manager.getInstance(XingBookMainActivity.this).getDownloadClient().addViewDownloadListener(xlAdapter);
		// The three tab labels map, in order, to TAG_INDEX_JX, TAG_INDEX_ALL and TAG_INDEX_XL.
		titleUI.setData("奇米书", 0, "精选", "全部", "专辑");
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
	}
	
	/**
	 * Lazily creates one non-cancelable dialog and reuses it; a call while it is showing only
	 * updates the message and mode.
	 */
	private void showProgressDialog(String msg, boolean indeterminate) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(false);
		
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Each tab switch empties menuLayout and resets loadingUI first, so the filter line and an
	 * earlier failure state do not carry over. A tab whose adapter already has data is reattached
	 * without a request.
	 */
	private void changeDataRes(int index, int delay) {
		menuLayout.removeAllViews();
		loadingUI.resetState();
		if (isXLTag(index)) {
			if (xlAdapter.hasData()) {
				listView.setAdapter(xlAdapter);
			} else {
				getXLData(delay);
			}
		} else if (isJXTag(index)) {
			if (jxAdapter.hasData()) {
				listView.setAdapter(jxAdapter);
			} else {
				getJXData(delay);
			}
		} else if (isAllTag(index)) {
			filterLineUI.setData(filterBean);
			menuLayout.addView(filterLineUI);
			if (allAdapter.hasData()) {
				listView.setAdapter(allAdapter);
			} else {
				getAllData(delay);
			}
		}
	}
	
	private LinearLayout menuLayout;
	
	private CloseUI closeUI;
	
	/**
	 * Fetches the first All page. LOADING_START is posted with arg1 1, the All index, before the
	 * worker starts, so the spinner appears at once.
	 */
	private void getAllData(final int delay) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, 1, 0).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay from the tab click is slept here, off the main thread; an
					// interrupt only prints the trace, and the load continues.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The defaults cover the case where no filter can be obtained; they also remain if
				// the analyze result matches none of the four branches.
				int code = UIHandler.MSG_WHAT_LOAD_FAILED;
				String msg = getResources().getString(R.string.filterData_Error);
				
				// Whichever loader runs first loads filterBean lazily, and all tabs then share it.
				if (filterBean == null) {
					filterBean = FilterHelper.getFilter(getResType());
				}
				
				if (filterBean != null) {
					boolean b = Manager.checkUserData();
					if (b) {
						ResponseMessage rm;
						// Setting the filter and running the request under one lock keeps a
						// concurrent page request from using a half-updated condition.
						synchronized (condition) {
							condition.setFilterParams(filterBean);
							rm = NewParkService.ssData(allData, condition);
						}
						
						int check = HttpClient.analyzeResponseResult(rm);
						if (check == ResponseMessage.ANALYZE_RESULT_OK) {
							code = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (check == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							code = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							msg = "网络数据加载失败，请稍后再试！";
						} else if (check == ResponseMessage.ANALYZE_RESULT_FAILED) {
							code = UIHandler.MSG_WHAT_LOAD_FAILED;
							msg = rm.getMessage();
						} else if (check == ResponseMessage.ANALYZE_RESULT_ERROR) {
							code = UIHandler.MSG_WHAT_LOAD_FAILED;
							msg = getResources().getString(R.string.netWork_Error);
						}
					} else {
						code = UIHandler.MSG_WHAT_LOAD_FAILED;
						msg = getResources().getString(R.string.userData_Error);
					}
				}
				
				// arg1 tags the result with the All index, so UIHandler can ignore it if another
				// tab is now selected.
				uiHandler.obtainMessage(code, 1, 0, msg).sendToTarget();
			}
		});
	}
	
	/**
	 * One flag serves both paged tabs: while a page request for either is running, further
	 * requests from the footer or scroll are skipped. The accessors are synchronized because a
	 * pool thread clears the flag.
	 */
	private boolean loadingMore = false;
	
	synchronized public boolean isLoadingMore() {
		return loadingMore;
	}
	
	synchronized public void setLoadingMore(boolean loadingMore) {
		XingBookMainActivity.this.loadingMore = loadingMore;
	}
	
	/**
	 * Loads the next All page with the condition as getAllData last set it; unlike the first-page
	 * loader, it neither sleeps nor checks the filter or user data.
	 */
	private void getMoreAllData() {
		if (isLoadingMore()) {
			return;
		}
		setLoadingMore(true);
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADMORE_START, 1, 0).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				int code = UIHandler.MSG_WHAT_LOADMORE_FAILED;
				String msg = getResources().getString(R.string.netWork_Failed);
				ResponseMessage rm;
				synchronized (condition) {
					rm = NewParkService.ssData(allData, condition);
				}
				
				int check = HttpClient.analyzeResponseResult(rm);
				if (check == ResponseMessage.ANALYZE_RESULT_OK) {
					code = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
				} else if (check == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
					code = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
					msg = "网络数据加载失败，请稍后再试！";
				} else if (check == ResponseMessage.ANALYZE_RESULT_FAILED) {
					code = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					msg = rm.getMessage();
				} else if (check == ResponseMessage.ANALYZE_RESULT_ERROR) {
					code = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					msg = getResources().getString(R.string.netWork_Failed);
				}
				uiHandler.obtainMessage(code, 1, 0, msg).sendToTarget();
				// Cleared only after the result is posted, so a new page request cannot start
				// before this result is queued.
				setLoadingMore(false);
			}
		});
	}
	
	/**
	 * The curated tab loader still needs a filter and valid user data before calling
	 * NewParkService.jxData, and it takes no lock.
	 */
	private void getJXData(final int delay) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, TAG_INDEX_JX, 0).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int code = UIHandler.MSG_WHAT_LOAD_FAILED;
				String msg = getResources().getString(R.string.filterData_Error);
				if (filterBean == null) {
					filterBean = FilterHelper.getFilter(getResType());
				}
				
				if (filterBean != null) {
					boolean b = Manager.checkUserData();
					if (b) {
						ResponseMessage rm = NewParkService.jxData(jxData, getResType());
						
						int check = HttpClient.analyzeResponseResult(rm);
						if (check == ResponseMessage.ANALYZE_RESULT_OK) {
							code = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (check == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							code = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							msg = "网络数据加载失败，请稍后再试！";
						} else if (check == ResponseMessage.ANALYZE_RESULT_FAILED) {
							code = UIHandler.MSG_WHAT_LOAD_FAILED;
							msg = rm.getMessage();
						} else if (check == ResponseMessage.ANALYZE_RESULT_ERROR) {
							code = UIHandler.MSG_WHAT_LOAD_FAILED;
							msg = getResources().getString(R.string.netWork_Error);
						}
					} else {
						code = UIHandler.MSG_WHAT_LOAD_FAILED;
						msg = getResources().getString(R.string.userData_Error);
					}
				}
				uiHandler.obtainMessage(code, TAG_INDEX_JX, 0, msg).sendToTarget();
			}
		});
	}
	
	/**
	 * Series tab first page; same flow as getAllData, but on xlData under the xlCondition lock.
	 */
	private void getXLData(final int delay) {
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, TAG_INDEX_XL, 0).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int code = UIHandler.MSG_WHAT_LOAD_FAILED;
				String msg = getResources().getString(R.string.filterData_Error);
				
				if (filterBean == null) {
					filterBean = FilterHelper.getFilter(getResType());
				}
				
				if (filterBean != null) {
					boolean b = Manager.checkUserData();
					if (b) {
						ResponseMessage rm;
						synchronized (xlCondition) {
							rm = NewParkService.ssData(xlData, xlCondition);
						}
						
						int check = HttpClient.analyzeResponseResult(rm);
						if (check == ResponseMessage.ANALYZE_RESULT_OK) {
							code = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						} else if (check == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							code = UIHandler.MSG_WHAT_LOAD_SUCCEED;
							msg = "网络数据加载失败，请稍后再试！";
						} else if (check == ResponseMessage.ANALYZE_RESULT_FAILED) {
							code = UIHandler.MSG_WHAT_LOAD_FAILED;
							msg = rm.getMessage();
						} else if (check == ResponseMessage.ANALYZE_RESULT_ERROR) {
							code = UIHandler.MSG_WHAT_LOAD_FAILED;
							msg = getResources().getString(R.string.netWork_Error);
						}
					} else {
						code = UIHandler.MSG_WHAT_LOAD_FAILED;
						msg = getResources().getString(R.string.userData_Error);
					}
				}
				uiHandler.obtainMessage(code, TAG_INDEX_XL, 0, msg).sendToTarget();
			}
		});
	}
	
	/**
	 * Next series page; it shares the loadingMore flag with getMoreAllData, so an All page request
	 * in flight blocks it.
	 */
	private void getMoreXLData() {
		if (isLoadingMore()) {
			return;
		}
		setLoadingMore(true);
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADMORE_START, TAG_INDEX_XL, 0).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				int code = UIHandler.MSG_WHAT_LOADMORE_FAILED;
				String msg = getResources().getString(R.string.netWork_Failed);
				ResponseMessage rm;
				synchronized (xlCondition) {
					rm = NewParkService.ssData(xlData, xlCondition);
				}
				
				int check = HttpClient.analyzeResponseResult(rm);
				if (check == ResponseMessage.ANALYZE_RESULT_OK) {
					code = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
				} else if (check == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
					code = UIHandler.MSG_WHAT_LOADMORE_SUCCEED;
					msg = "网络数据加载失败，请稍后再试！";
				} else if (check == ResponseMessage.ANALYZE_RESULT_FAILED) {
					code = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					msg = rm.getMessage();
				} else if (check == ResponseMessage.ANALYZE_RESULT_ERROR) {
					code = UIHandler.MSG_WHAT_LOADMORE_FAILED;
					msg = getResources().getString(R.string.netWork_Failed);
				}
				uiHandler.obtainMessage(code, TAG_INDEX_XL, 0, msg).sendToTarget();
				setLoadingMore(false);
			}
		});
	}
	
	/**
	 * Sidebar events, registered in onCreate.
	 */
	private final BaseActivity.SidebarCallback sidebarCallback = new BaseActivity.SidebarCallback() {
		
		@Override
		public void leftSidebar() {
		
		}
		
		@Override
		public void rightSidebar() {
			// A changed filter reloads the All tab from its first page; UIHandler ignores the
			// result unless All is selected.
			if (filterLineUI.refreshView()) {
				getAllData(0);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; in child-app mode it toggles the close view instead of leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (com.qm.common.Constant.isChildApp()) {
				changeCloseLayoutVisibile();
			} else {
				finishAct();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishAct() {
		finish(5);
	}
	
	private void changeCloseLayoutVisibile() {
		if (closeUI.getVisibility() == View.VISIBLE) {
			closeUI.hide();
		} else {
			TingRetriever tr = TingRetriever.getInstance();
			// When shown, the close view is told whether audio is playing; a missing TingRetriever
			// counts as not playing.
			closeUI.show(tr != null && tr.mState == MusicService.State.Playing);
		}
	}
	
	/**
	 * Holds the activity only weakly, so a load result that arrives after the activity is gone is
	 * ignored instead of keeping it alive. arg1 carries the tab index the load was started for.
	 * Load results for a tab that is no longer selected are dropped; load-more results still go to
	 * their own tab's adapter, so switching tabs mid-load never puts one tab's data into another's list.
	 */
	private static class UIHandler extends Handler {
		/**
		 * These arg1 values equal the activity's TAG_INDEX constants (0, 1, 2); handleMessage
		 * compares against TAG_INDEX_* directly.
		 */
		protected static final int MSG_ARG1_JX = 0;
		protected static final int MSG_ARG1_ALL = MSG_ARG1_JX + 1;
		protected static final int MSG_ARG1_XL = MSG_ARG1_ALL + 1;
		
		/**
		 * what codes run from 1 to 6: start, failure and success for first pages, then the same
		 * three for paging.
		 */
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = MSG_WHAT_LOADING_START + 1;
		protected static final int MSG_WHAT_LOAD_SUCCEED = MSG_WHAT_LOAD_FAILED + 1;
		
		protected static final int MSG_WHAT_LOADMORE_START = MSG_WHAT_LOAD_SUCCEED + 1;
		protected static final int MSG_WHAT_LOADMORE_FAILED = MSG_WHAT_LOADMORE_START + 1;
		protected static final int MSG_WHAT_LOADMORE_SUCCEED = MSG_WHAT_LOADMORE_FAILED + 1;
		
		private final WeakReference<XingBookMainActivity> ref;
		public UIHandler(XingBookMainActivity act) {
			this.ref = new WeakReference<XingBookMainActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			XingBookMainActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			
			switch (msg.what) {
				case UIHandler.MSG_WHAT_LOADING_START: {
					// Detaching the adapter hides the stale rows while the spinner runs.
					if (msg.arg1 == act.titleUI.getSelectedIndex()) {
						act.listView.setAdapter(null);
						act.loadingUI.startLoading(null);
					}
					break;
				}
				case UIHandler.MSG_WHAT_LOAD_FAILED: {
					if (msg.arg1 == act.titleUI.getSelectedIndex()) {
						act.loadingUI.failedLoading((String) msg.obj);
					}
					break;
				}
				case UIHandler.MSG_WHAT_LOAD_SUCCEED: {
					int arg1 = msg.arg1;
					if (arg1 == act.titleUI.getSelectedIndex()) {
						if (arg1 == TAG_INDEX_XL) {
							// An empty series result keeps the adapter's previous data, but the
							// adapter is still attached.
							if (act.xlData.size() > 0) {
								act.xlAdapter.setData(act.xlData);
							}
							act.listView.setAdapter(act.xlAdapter);
						} else if (arg1 == TAG_INDEX_JX) {
							act.jxAdapter.setData(act.jxData);
							act.listView.setAdapter(act.jxAdapter);
						} else if (arg1 == TAG_INDEX_ALL) {
							act.filterLineUI.setData(act.filterBean);
							act.allAdapter.setData(act.allData);
							act.listView.setAdapter(act.allAdapter);
							// Fewer rows than the page limit means no further page. With a limit
							// of 20, 7 rows end the footer with no message, and 0 rows end it with
							// the empty-filter hint.
							if (act.allData == null || act.allData.size() < act.condition.getLimit()) {
								act.allAdapter.getMoreUI().endLoading(false, act.allData.size() == 0 ? "没有内容哦，试试其他筛选条件吧~"
										: null);
							}
						}
						act.loadingUI.succeedLoading();
					}
					break;
				}
				
				case UIHandler.MSG_WHAT_LOADMORE_START: {
					int arg1 = msg.arg1;
					if (arg1 == act.titleUI.getSelectedIndex()) {
						if (arg1 == TAG_INDEX_XL) {
							act.xlAdapter.getMoreUI().startLoading();
						} else if (arg1 == TAG_INDEX_ALL) {
							act.allAdapter.getMoreUI().startLoading();
						}
					}
					break;
				}
				case UIHandler.MSG_WHAT_LOADMORE_FAILED: {
					int arg1 = msg.arg1;
					// A paging failure ends the footer with true, the same flag passed when more
					// pages may remain, plus the failure text.
					if (arg1 == TAG_INDEX_XL || arg1 == TAG_INDEX_ALL) {
						if (arg1 == TAG_INDEX_XL) {
							act.xlAdapter.getMoreUI().endLoading(true, (String) msg.obj);
						} else if (arg1 == TAG_INDEX_ALL) {
							act.allAdapter.getMoreUI().endLoading(true, (String) msg.obj);
						}
					}
					break;
				}
				case UIHandler.MSG_WHAT_LOADMORE_SUCCEED: {
					int arg1 = msg.arg1;
					if (arg1 == TAG_INDEX_XL || arg1 == TAG_INDEX_ALL) {
						if (arg1 == TAG_INDEX_XL) {
							// xlData is treated as the batch just fetched. A full batch (20 of a
							// limit of 20) passes true to endLoading, and a short one (5 of 20)
							// passes false. A non-empty batch is appended, and an empty batch on
							// an empty adapter shows the empty hint.
							boolean hasData = act.xlData.size() > 0;
							act.xlAdapter.getMoreUI().endLoading(act.xlData.size() < act.xlCondition.getLimit() ? false
									: true, null);
							if (hasData) {
								act.xlAdapter.addData(act.xlData);
							} else if (!act.xlAdapter.hasData()) {
								act.xlAdapter.getMoreUI().endLoading(false, "没有内容哦，试试其他筛选条件吧~");
							}
						} else if (arg1 == TAG_INDEX_ALL) {
							// Same rules for the All tab, measured against condition's limit.
							boolean hasData = act.allData.size() > 0;
							act.allAdapter.getMoreUI().endLoading(act.allData.size() < act.condition.getLimit() ? false
									: true, null);
							if (hasData) {
								act.allAdapter.addData(act.allData);
							} else if (!act.allAdapter.hasData()) {
								act.allAdapter.getMoreUI().endLoading(false, "没有内容哦，试试其他筛选条件吧~");
							}
						}
					} 
					break;
				}
			}
			
			// Every message, handled or not, also goes to Handler's default handling.
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Created with the activity, so the Handler binds to the main thread's Looper, where all view
	 * updates in handleMessage run.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	
	@Override
	public String getBasePageName() {
		return "奇米书-主页";
	}
	
	@Override
	public void requestDownload(String id, String name, String url, int type) {
		Manager.getInstance(this).getDownloadClient().requestDownload(id, name, url, type);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes, and the three listener removals mirror
		// the registrations in onCreate.
		dismissProgressDialog();
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(jxAdapter);
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(allAdapter);
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(xlAdapter);
		super.onDestroy();
	}
	
	/**
	 * Starts this screen from any context. A non-activity context needs FLAG_ACTIVITY_NEW_TASK,
	 * and the two base activity types use their own startActivity overload.
	 */
	public static void startCurActivity(Context context) {
		Intent intent = new Intent(context, XingBookMainActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(intent, 6);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(intent, 6);
		} else {
			context.startActivity(intent);
		}
	}
}
