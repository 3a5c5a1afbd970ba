/*
 * Shows the home screen's list of recommended blocks in a pull-to-refresh list and loads its pages
 * on a shared thread pool. Three loaders share one loading flag, so only one runs at a time and
 * any trigger that arrives during a load is dropped: the first load or reload, the pull-down
 * refresh, and the load-more that fires when the last row shows. Each worker asks
 * NewParkService.jr for a page into a block list, maps the HttpClient verdict to a UIHandler code
 * and posts it. On success the handler hands the blocks to the adapter, and in every case it
 * reports the outcome to HomeActivity or shows a toast. The two item callbacks open readers,
 * videos and activities, or start a purchase that reports back through iPurchase.
 */
package com.qm.park.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.cinema.bean.VideoBean;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.huiben.activity.OpenHuibenAct;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.adapter.HomeTodayAdapter;
import com.qm.park.bean.HuodongBean;
import com.qm.park.bean.TodayBlock;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.service.XingBookService;
import com.qm.park.ui.ResourceUnitUI;
import com.qm.park.ui.TodayBaseBlockItemUI;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.xingbook.helper.XingBookPurchase;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The host activity must be a HomeActivity, because the loaders, the handler and the purchase path
 * all cast getActivity() to it.
 */
public class HomeTodayFragment extends BaseFragment implements IHomeFragment {
	/**
	 * Time argument for first-page requests; the load-more path also sends 0.
	 */
	public static final long loadTime = 0;
	/**
	 * Built with the fragment, so its messages run on the thread that constructed the fragment,
	 * and every loader reports through it.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	/**
	 * Each loader checks and sets this inside a lock on the fragment, and the worker clears it
	 * after queuing its result; a trigger that finds it true returns without loading.
	 */
	volatile boolean loading = false;
	private Callback callback;
	/**
	 * The list the adapter shows. The first load fills it in place on a worker, while refresh and
	 * load-more fill another list and swap it in on the handler's thread.
	 */
	private ArrayList<TodayBlock> blocks;
	private HomeTodayAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	public void relaod() {
		// Loads the first page with no delay; does nothing while another load runs or when the
		// fragment is detached.
		getDataFromNet(0);
	}

	@Override
	public void setCallback(Object callback) {
		// A value that is not a HomeTodayFragment.Callback makes this cast throw
		// ClassCastException.
		this.callback = (Callback) callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		blocks = new ArrayList<TodayBlock>();
		adapter = new HomeTodayAdapter(getActivity(), todayUICallback,
				resourceUnitUICallback);
		// The throwaway AutoRelativeLayout only supplies layout params for the inflated root;
		// attachToRoot is false, so the list is not added to it.
		listView = (PullToRefreshListView) inflater.inflate(
				R.layout.park_today_view_pulltorefreshlistview,
				new AutoRelativeLayout(getContext()), false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Puts the current date and time, abbreviated, in the pull header as its
				// last-updated text.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
					    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new GetDataTask().execute();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Fires each time the last row comes into view; calls made during a load return at
				// the loading check.
				getMoreDataFromNet();
			}
		});
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load sleeps 150 ms on the worker before fetching, so the start state stays up
		// at least that long.
		getDataFromNet(150);// 强制屏保一段时间
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Loads the first page straight into blocks, the list the adapter already holds. delay is in
	 * milliseconds and is slept on the worker, not on the caller. Returns at once if the fragment
	 * has no activity or a load is running; otherwise WHAT_LOAD_START is sent before the worker
	 * begins.
	 */
	private void getDataFromNet(final int delay) {
		HomeActivity act = (HomeActivity) getActivity();
		if (act == null) {
			return;
		}
		// The check and the set happen under one lock, so two triggers at the same moment cannot
		// both start a load.
		synchronized (this) {
			if (loading) {
				return;
			}
			loading = true;
		}
		// 开始加载
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		// 获取数据
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// 强制屏保一段时间
				try {
					// An interrupt only cuts the delay short; the load still runs.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				XingBookService.getInstance().getAccountInfo();
				// Default code: a verdict that matches none of the four branches below ends as a
				// network error.
				int code = UIHandler.WHAT_LOAD_NETERROR;
				ResponseMessage msg;
				Object extObj = null;
				// Without valid user data no request is made, and the load fails with its own
				// message.
				if (Manager.checkUserData()) {
					// 获取数据
					msg = NewParkService.jr(0, loadTime, blocks);
					// 检查缓存有效性
					for (TodayBlock todayBlock : blocks) {
						// Runs on every block after jr returns, whatever the verdict turns out to
						// be.
						todayBlock.checkTellStoryDownState();
					}
					int analyzeResult = HttpClient.analyzeResponseResult(msg);
					if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
						// 加载成功
						code = UIHandler.WHAT_LOAD_SUCCEED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						// 按成功处理，并提示数据加载失败
						code = UIHandler.WHAT_LOAD_SUCCEED;
						// Cached data counts as a success, so the adapter still gets the blocks,
						// and this text goes in obj to be shown as a toast.
						extObj = "网络数据加载失败，请稍后再试！";
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
						// 加载失败
						code = UIHandler.WHAT_LOAD_FAILED;
						// The server's message travels in obj, and the handler appends it to its
						// failure text.
						extObj = msg.getMessage();
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
						// 网络错误
						code = UIHandler.WHAT_LOAD_NETERROR;
					}
				} else {
					// 加载失败
					code = UIHandler.WHAT_LOAD_FAILED;
					extObj = "用户信息获取失败";
				}
				// 收尾
				uiHandler.obtainMessage(code, extObj).sendToTarget();
				// Cleared only after the result is queued, so a new trigger can start before the
				// handler has processed that result.
				loading = false;
			}
		});
	}

	/**
	 * Fetches the page after the last one shown into a copy of blocks, so the worker never changes
	 * the list the adapter holds.
	 */
	private void getMoreDataFromNet() {
		HomeActivity act = (HomeActivity) getActivity();
		if (act == null) {
			return;
		}
		synchronized (this) {
			if (loading) {
				return;
			}
			loading = true;
		}
		// 开始加载
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOADMORE_START);
		// Copied on the calling thread before the worker starts; the worker fills this copy and
		// leaves blocks alone.
		final ArrayList<TodayBlock> more = new ArrayList<TodayBlock>(blocks);
		// 获取数据
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage msg;
				int code = UIHandler.WHAT_LOADMORE_NETERROR;
				Object extObj = null;
				int newCurIndex = 0;
				long newCurTime = 0;
				if (more.size() > 0) {
					// The next page starts right after the last block's index: a last block with
					// curIndex 4 asks for index 5. An empty list asks from index 0 with time 0.
					newCurIndex = more.get(more.size() - 1).getCurIndex() + 1;
					newCurTime = 0;
				}
				msg = NewParkService.jr(newCurIndex, newCurTime, more);
				// 检查缓存有效性
				for (TodayBlock todayBlock : more) {
					todayBlock.checkTellStoryDownState();
				}
				int analyzeResult = HttpClient.analyzeResponseResult(msg);
				if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
					// 加载成功
					code = UIHandler.WHAT_LOADMORE_SUCCEED;
				} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
					// 按成功处理，并提示数据加载失败
					code = UIHandler.WHAT_LOADMORE_SUCCEED;
					extObj = "网络数据加载失败，请稍后再试！";
				} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
					// 加载失败
					code = UIHandler.WHAT_LOADMORE_FAILED;
					extObj = msg.getMessage();
				} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
					// 网络错误
					code = UIHandler.WHAT_LOADMORE_NETERROR;
				}
				// 收尾
				if (code == UIHandler.WHAT_LOADMORE_SUCCEED) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							blocks = more;
						}
					});
				}
				uiHandler.obtainMessage(code, extObj).sendToTarget();
				loading = false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page to Third_UM statistics as a fragment page named by getSimplePageName();
		// onPause sends the matching report with true.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null,
				getSimplePageName(), false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null,
				getSimplePageName(), true);
	}

	/**
	 * Item actions for the today blocks; the openers that check getActivity() do nothing while the
	 * fragment is detached.
	 */
	private final TodayBaseBlockItemUI.Callback todayUICallback = new TodayBaseBlockItemUI.Callback() {
		@Override
		public void openTellStory(XingBookStoreBean xingbookBean) {
			Activity act = getActivity();
			if (act != null) {
				final Intent intent = new Intent(act, OpenBookAct.class);
				intent.putExtra("com.qm.park.BOOK_ID", xingbookBean.getOrid());
				intent.putExtra("com.qm.park.TO_STORE", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
			}
		}

		@Override
		public void openPictureAudio(String title) {
			OpenHuibenAct.open(getActivity(), title);
		}

		@Override
		public void openMoreActivity() {
			XbResourceType.openActivitys(getActivity());
		}

		@Override
		public void openCinemaVideo(VideoBean video) {
			XbResourceType.startResourceActivity(getActivity(), video);
		}

		@Override
		public void openActivity(HuodongBean activity) {
			XbResourceType.startResourceActivity(getActivity(), activity);
		}

		@Override
		public void openTellStoryDetail(XingBookStoreBean storeBean) {
			Activity act = getActivity();
			if (act != null) {
				XbResourceType.startResourceActivity(act, storeBean);
			}
		}

		@Override
		public void downTellStory(XingBookStoreBean storeBean) {
			if (storeBean != null) {
				if (storeBean instanceof XingBookStoreBean) {
					// A paid book that the user neither owns nor gets through membership opens its
					// detail screen. A free, member or already purchased book goes to
					// XingBookPurchase with its price. For example, a price of 0 takes the
					// purchase path even for a non-member.
					if (((XingBookStoreBean) storeBean).getSprice() != 0
							&& !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)
							&& !PurchasedXingBook
									.isPurchased(storeBean.getOrid())) {
						XbResourceType.startResourceActivity(getActivity(),
								storeBean);
					} else {
						new XingBookPurchase(getActivity(), storeBean,
								(HomeActivity) getActivity(), iPurchase)
								.transact(0,
										((XingBookStoreBean) storeBean)
												.getSprice());
					}
				} else {
					new XingBookPurchase(getActivity(), storeBean,
							(HomeActivity) getActivity(), iPurchase)
							.transact(0);
				}
			}
		}
	};

	/**
	 * Same actions as todayUICallback, plus openmore, which is forwarded to the host callback only
	 * when one is set, and segment clicks, which go to the adapter.
	 */
	private final ResourceUnitUI.Callback resourceUnitUICallback = new ResourceUnitUI.Callback() {
		@Override
		public void openTellStory(XingBookStoreBean xingbookBean) {
			Activity act = getActivity();
			if (act != null) {
				final Intent intent = new Intent(act, OpenBookAct.class);
				intent.putExtra("com.qm.park.BOOK_ID", xingbookBean.getOrid());
				intent.putExtra("com.qm.park.TO_STORE", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.startActivity(intent);
			}
		}

		@Override
		public void openPictureAudio(String title) {
			OpenHuibenAct.open(getActivity(), title);
		}

		@Override
		public void openMoreActivity() {
			XbResourceType.openActivitys(getActivity());
		}

		@Override
		public void openCinemaVideo(VideoBean video) {
			XbResourceType.startResourceActivity(getActivity(), video);
		}

		@Override
		public void openActivity(HuodongBean activity) {
			XbResourceType.startResourceActivity(getActivity(), activity);
		}

		@Override
		public void openTellStoryDetail(XingBookStoreBean storeBean) {
			Activity act = getActivity();
			if (act != null) {
				XbResourceType.startResourceActivity(act, storeBean);
			}
		}

		@Override
		public void downTellStory(XingBookStoreBean storeBean) {
			if (storeBean != null) {
				if (storeBean instanceof XingBookStoreBean) {
					if (((XingBookStoreBean) storeBean).getSprice() != 0
							&& !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)
							&& !PurchasedXingBook
									.isPurchased(storeBean.getOrid())) {
						XbResourceType.startResourceActivity(getActivity(),
								storeBean);
					} else {
						new XingBookPurchase(getActivity(), storeBean,
								(HomeActivity) getActivity(), iPurchase)
								.transact(0,
										((XingBookStoreBean) storeBean)
												.getSprice());
					}
				} else {
					new XingBookPurchase(getActivity(), storeBean,
							(HomeActivity) getActivity(), iPurchase)
							.transact(0);
				}
			}
		}

		@Override
		public void openmore(int resourceType) {
			if (callback != null) {
				callback.openmore(resourceType);
			}
		}

		@Override
		public void onSegmentClicked(int id) {
			adapter.changeSegmentTag(id);
		}

	};
	/**
	 * Purchase hooks. The progress dialog is shown and hidden only when the host is a
	 * HomeActivity, and the cancelable flag is not used.
	 */
	private final XingBookPurchase.ITellStoryPurchase iPurchase = new XingBookPurchase.ITellStoryPurchase() {
		@Override
		public void showProgressDialog(String title, boolean cancelable) {
			Activity act = getActivity();
			if (act != null && act instanceof HomeActivity) {
				((HomeActivity) act).showProgressDialog(title);
			}
		}

		@Override
		public void onInsufficient() {
			Activity act = getActivity();
			if (act != null) {
				// When the balance is too low, opens the screen from XbResourceType.startXingbiAct
				// and shows a short toast.
				XbResourceType.startXingbiAct(act);
				Toast.makeText(act, "您的米币不足~", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPaySucceed() {
		}

		@Override
		public void dismissProgressDialog() {
			Activity act = getActivity();
			if (act != null && act instanceof HomeActivity) {
				((HomeActivity) act).dismissProgressDialog();
			}
		}
	};

	/**
	 * Applies load results on its looper. It holds the fragment weakly, so queued messages do not
	 * keep a destroyed fragment alive, and it drops a message once the fragment is gone or
	 * detached.
	 */
	private static class UIHandler extends Handler {
		/**
		 * The codes the load runnables post.
		 */
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;
		protected static final int WHAT_LOAD_NETERROR = 3;
		protected static final int WHAT_LOADMORE_START = 4;
		protected static final int WHAT_LOADMORE_SUCCEED = 5;
		protected static final int WHAT_LOADMORE_FAILED = 6;
		protected static final int WHAT_LOADMORE_NETERROR = 7;
		private final WeakReference<HomeTodayFragment> ref;

		UIHandler(HomeTodayFragment fragment) {
			ref = new WeakReference<HomeTodayFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeTodayFragment fragment = ref.get();
			if (fragment == null) {
				super.handleMessage(msg);
				return;
			}
			HomeActivity act = (HomeActivity) fragment.getActivity();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case WHAT_LOAD_START:
				act.onLoadStart(fragment);
				break;
			// Ends the load in the activity, then gives the adapter the current blocks. A String
			// in obj is the cached-data notice and is shown as a toast.
			case WHAT_LOAD_SUCCEED:
				act.onLoadSucceed(fragment);
				// The adapter receives the fragment's current list instance.
				fragment.adapter.setData(fragment.blocks);
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
				}
				act.updateTodayTitleUI();
				break;
			case WHAT_LOAD_FAILED:
				// A failed refresh over rows already shown still ends the load as succeeded and
				// only shows a toast. With no rows, the activity shows the failure text with a
				// retry hint.
				if (fragment.adapter.hasData()) {
					act.onLoadSucceed(fragment);
					Toast.makeText(act,
							"!-_-刷新失败：" + msg.obj,
							Toast.LENGTH_SHORT).show();
				} else {
					act.onLoadFailed(fragment, "!-_-加载失败：" + msg.obj
							+ ",轻触屏幕重试！");
				}
				break;
			case WHAT_LOAD_NETERROR:
				if (fragment.adapter.hasData()) {
					act.onLoadSucceed(fragment);
					Toast.makeText(act, "!-_-由于网络原因刷新失败，请检查网络后重试！",
							Toast.LENGTH_SHORT).show();
				} else {
					act.onLoadFailed(fragment, "!-_-由于网络原因加载失败，请检查网络后重试！");
				}
				break;
			// Starting a load-more needs no screen change here.
			case WHAT_LOADMORE_START:
				break;
			case WHAT_LOADMORE_SUCCEED:
				fragment.adapter.setData(fragment.blocks);
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case WHAT_LOADMORE_FAILED:
				// Shows the server's text when there is one, otherwise a generic message.
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, "加载失败:" + msg.obj, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(act, "加载失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_LOADMORE_NETERROR:
				Toast.makeText(act, "!-_-由于网络原因加载失败，请检查网络后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public interface Callback {
		public void openmore(int resourceType);
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public String getBasePageName() {
		// Base page name for statistics; always this fixed string.
		return new StringBuilder("主界面-今日推荐").toString();
	}

	/**
	 * 下拉刷新的异步处理类
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Pull-to-refresh. Reloads the first page with no delay into a new list that replaces the
		 * shared block list on success.
		 * If a load is already running, nothing changes.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			HomeActivity act = (HomeActivity) getActivity();
			if (act == null) {
				return null;
			}
			// Locks the fragment itself, the same monitor that getDataFromNet and
			// getMoreDataFromNet use, so all three loaders exclude each other.
			synchronized (HomeTodayFragment.this) {
				if (loading) {
					return null;
				}
				loading = true;
			}
			// A new list is filled instead of the shown one, so an in-flight load keeps its list.
			final ArrayList<TodayBlock> fresh = new ArrayList<TodayBlock>();
			// 开始加载
			uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
			// 获取数据
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// No delay here, unlike the first load.
					XingBookService.getInstance().getAccountInfo();
					int code = UIHandler.WHAT_LOAD_NETERROR;
					ResponseMessage msg;
					Object extObj = null;
					if (Manager.checkUserData()) {
						// 获取数据
						msg = NewParkService.jr(0, loadTime, fresh);
						// 检查缓存有效性
						for (TodayBlock todayBlock : fresh) {
							todayBlock.checkTellStoryDownState();
						}
						int analyzeResult = HttpClient.analyzeResponseResult(msg);
						if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
							// 加载成功
							code = UIHandler.WHAT_LOAD_SUCCEED;
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							// 按成功处理，并提示数据加载失败
							code = UIHandler.WHAT_LOAD_SUCCEED;
							extObj = "网络数据加载失败，请稍后再试！";
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
							// 加载失败
							code = UIHandler.WHAT_LOAD_FAILED;
							extObj = msg.getMessage();
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
							// 网络错误
							code = UIHandler.WHAT_LOAD_NETERROR;
						}
					} else {
						// 加载失败
						code = UIHandler.WHAT_LOAD_FAILED;
						extObj = "用户信息获取失败";
					}
					// 收尾
					if (code == UIHandler.WHAT_LOAD_SUCCEED) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								blocks = fresh;
							}
						});
					}
					uiHandler.obtainMessage(code, extObj).sendToTarget();
					loading = false;
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// doInBackground only queues the load and returns, so the refresh header closes once
			// the work is handed to the pool or skipped, not when the result arrives.
			listView.onRefreshComplete(); // 刷新完毕

			super.onPostExecute(result);
		}
	}
}
