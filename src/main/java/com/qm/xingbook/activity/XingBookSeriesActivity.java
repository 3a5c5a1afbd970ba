/*
 * Shows the books of one series in a list. onCreate reads the series id and name from the intent
 * extras, builds the title bar, list and loading overlay in code, then calls loadData. loadData
 * posts a start message, fetches the series on a pool thread, stores it in the series field and
 * posts the outcome to UIHandler, which fills the adapter on the main thread. Taps on list items
 * go to the book reader, the detail screen or XingBookPurchase, whose progress and balance
 * callbacks come back through iPurchase. The adapter listens to the download client from onCreate
 * until onDestroy.
 */
package com.qm.xingbook.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.activity.SearchAct;
import com.qm.park.common.Constant;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.xingbook.adapter.XingBookAllAdapter;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookSeries;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.xingbook.helper.XingBookPurchase;
import com.qm.xingbook.ui.XingBookListItemUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class XingBookSeriesActivity extends BaseActivity implements DownloadRequestInterface
{
	/**
	 * Resource type sent with every series request in loadData, computed once as the series
	 * variant of the book type.
	 */
	private final static int resType = XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_XINGBOOK);

	/**
	 * Extra keys read in onCreate; a missing or empty series id makes the screen show a toast and
	 * finish.
	 */
	public final static String INTENT_SERIESID = "com.qm.park.activity.TellStorySeriesActivity.INTENT_SERIESID";
	public final static String INTENT_SERIESNAME = "com.qm.park.activity.TellStorySeriesActivity.INTENT_SERIESNAME";

	private RelativeLayout mainLayout;
	private LoadingUI loadingUI;
	private HomeTitleUI titleUI;
	private ListView listView;

	private String seriesId;// 系列的ID，有系列ID才有系列数据
	/**
	 * Written by the loader thread only when the response counts as a success, then read by
	 * UIHandler on the main thread after the succeed message is posted.
	 */
	private XingBookSeries series;
	private XingBookAllAdapter adapter;

	private ProgressDialog progressDialog = null;

	private final XingBookListItemUI.Callback xingBookListItemCallback = new XingBookListItemUI.Callback() {

		@Override
		public void down(XingBookBean xingbookbean)
		{
			if (null != xingbookbean)
			{
				if (xingbookbean instanceof XingBookStoreBean) // 如果是从商店拉下来的，先判断是否付过费再下载
				{
					// All three must hold for the first branch: nonzero price, user not among
					// Constant.MEMBERIDS, and book not recorded in PurchasedXingBook; then the
					// detail screen opens. Otherwise transact runs with the book's price, e.g. a
					// free book with sprice 0 calls transact(0, 0).
					if (xingbookbean.getSprice() != 0 && !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS) && !PurchasedXingBook.isPurchased(xingbookbean.getOrid()))
					{
						XbResourceType.startResourceActivity(XingBookSeriesActivity.this, xingbookbean);
					} else
					{
						new XingBookPurchase(XingBookSeriesActivity.this, xingbookbean, XingBookSeriesActivity.this, iPurchase).transact(0, xingbookbean.getSprice());
					}
				} else
				// 什么也不干，直接下载
				{
					// Beans that are not store beans go to the one-argument transact without a
					// price check.
					new XingBookPurchase(XingBookSeriesActivity.this, xingbookbean, XingBookSeriesActivity.this, iPurchase).transact(0);
				}
			}

		}

		@Override
		public void openBook(XingBookBean xingbookbean)
		{
			Intent intent = new Intent(XingBookSeriesActivity.this, OpenBookAct.class);
			// The reader gets the book's orid, with TO_STORE false, and starts in a new task.
			intent.putExtra("com.qm.park.BOOK_ID", xingbookbean.getOrid());
			intent.putExtra("com.qm.park.TO_STORE", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			XingBookSeriesActivity.this.startActivity(intent);
		}

		@Override
		public void openDetailAct(XingBookBean xBook)
		{
			XbResourceType.startResourceActivity(XingBookSeriesActivity.this, xBook);
		}
	};

	private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
		// The option button has no action on this screen.
		@Override
		public void onOptionClick()
		{

		}

		@Override
		public void onSeachClick()
		{
			SearchAct.startSearchAct(XingBookSeriesActivity.this, XbResourceType.XBRESTYPE_XINGBOOK, null, false);
		}

		@Override
		public void onBackClick()
		{
			finish();
		}
	};

	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {

		@Override
		public void reload()
		{
			// A retry from the failure overlay reloads without the 150 ms delay used on the first
			// load.
			loadData(0);
		}
	};

	private final UIHandler uiHandler = new UIHandler(this);// 处理与UI相关的消息发送

	// 继承Handler的原因：处理降低内存泄漏的可能性，自定义Handler
	private static class UIHandler extends Handler
	{
		protected final static int WHAT_LOAD_START = 0;// 开始加载UI
		protected final static int WHAT_LOAD_SUCCEED = 1;// 加载成功
		protected final static int WHAT_LOAD_FAILED = 2;// 加载失败
		protected final static int WHAT_LOAD_NETERROR = 3;// 联网故障

		/**
		 * The weak reference lets the activity be collected while messages are still queued;
		 * handleMessage checks it on each message and ignores messages once it is gone.
		 */
		private final WeakReference<XingBookSeriesActivity> ref;

		UIHandler(XingBookSeriesActivity act)
		{
			this.ref = new WeakReference<XingBookSeriesActivity>(act);
		}

		@Override
		public void handleMessage(Message msg)
		{
			XingBookSeriesActivity act = ref.get();
			if (null == act)
			{
				// 引用的界面已被回收时不做操作
				super.handleMessage(msg);
				return;
			}
			switch (msg.what)
			{
				case WHAT_LOAD_START:
				{
					/** 数据加载前需要做的事情 **/
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
					break;
				}
				case WHAT_LOAD_SUCCEED:
				{
					/** 数据加载成功后需要做的事情 **/
					// 先判断系列内容是否为空
					if (act.series == null || act.series.getItems() == null || act.series.getItems().size() == 0)
					{
						Toast.makeText(act, "系列内容为空", Toast.LENGTH_SHORT).show();
					}

					// 主要是显示数据
					act.loadingUI.succeedLoading();

					/** 数据加载并判断后，为根据数据生成的UI赋值 **/
					// 1，加载标题
					act.titleUI.setTitle(act.series.getName());
					act.adapter.setData(act.series.getItems());
					act.listView.setAdapter(act.adapter);
					// msg.obj holds the addition text from loadData; on success it is set only for
					// the cache fallback, so this toast warns that cached data is shown.
					if (msg.obj != null && msg.obj instanceof String)
					{
						Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case WHAT_LOAD_FAILED:
					// 加载失败后显示的UI
					act.loadingUI.failedLoading("!-_-加载失败：" + msg.obj + ",轻触屏幕重试！");
					break;
				case WHAT_LOAD_NETERROR:
					// 由于网络原因加载失败，需要显示的UI
					act.loadingUI.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Bundle bundle = getIntent().getExtras();
		String seriesName = null;
		if (bundle != null)
		{
			if (bundle.containsKey(INTENT_SERIESID))
			{
				seriesId = bundle.getString(INTENT_SERIESID);
			}
			if (bundle.containsKey(INTENT_SERIESNAME))
			{
				seriesName = bundle.getString(INTENT_SERIESNAME);
			}
		}

		// Without a non-empty series id no request can be made, so the else branch ends the
		// screen.
		if ((null != seriesId && !"".equals(seriesId)))
		{
			if (null == seriesName)
			{
				seriesName = "奇米书系列";
			}

			adapter = new XingBookAllAdapter(this, xingBookListItemCallback, null);
			// The footer's loading state is ended at once because the whole series arrives in one
			// request.
			adapter.getMoreUI().endLoading(false, null);

			Context context = getApplicationContext();

			mainLayout = new RelativeLayout(context);
			mainLayout.setBackgroundColor(0xFFFFFFFF);
			this.setContentView(mainLayout);

			titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true);
			titleUI.setId(R.id.hometitleui);

			// 这个标题是上一个界面传递过来的
			titleUI.setTitle(seriesName);

			listView = new ListView(context);
			listView.setCacheColorHint(0x00FFFFFF);
			listView.setSelector(R.color.transparent);
			listView.setDividerHeight(0);

			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The list and loadingUI share these params, so both sit below the title bar and the
			// overlay covers exactly the list area.
			llp.addRule(RelativeLayout.BELOW, titleUI.getId());
			listView.setLayoutParams(llp);
			mainLayout.addView(listView);

			loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
			loadingUI.setLayoutParams(llp);

			AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);

			super.onCreate(savedInstanceState);

			// The first load waits 150 ms on the worker thread before requesting.
			loadData(150);

			// Registered here and removed in onDestroy so download progress reaches the adapter
			// only while this screen lives.
			Manager.getInstance(this).getDownloadClient().addViewDownloadListener(adapter);
		} else
		{
			super.onCreate(savedInstanceState);

			// 直接提示不正常
			Toast.makeText(XingBookSeriesActivity.this, "抱歉，当前页面数据错误，请重新获取！", Toast.LENGTH_LONG).show();

			this.finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports the page name with false on resume; onPause sends the same call with true.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), true);
	}

	@Override
	public String getBasePageName()
	{
		return new StringBuilder("奇米书-系列内容列表").toString();
	}

	private void loadData(final int delay)
	{
		// The start message is queued before the worker runs, so the overlay appears before any
		// result message can arrive.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run()
			{
				try
				{
					// Interruption is only logged; loading continues without the rest of the
					// delay.
					Thread.sleep(delay);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				// Network error is the default, kept when the analyze result matches none of the
				// branches below.
				int what = UIHandler.WHAT_LOAD_NETERROR;
				String addition = null;
				if (Manager.checkUserData())
				{
					ResponseMessage rm = NewParkService.xlData(resType, seriesId, null);
					int result = HttpClient.analyzeResponseResult(rm);
					// Fresh and cached results both need a XingBookSeries object. For example,
					// ANALYZE_RESULT_CACHE_OK with a series gives WHAT_LOAD_SUCCEED plus a warning
					// text, while ANALYZE_RESULT_OK with a null obj matches no branch and stays a
					// network error.
					if (result == ResponseMessage.ANALYZE_RESULT_OK && rm.getObj() != null && rm.getObj() instanceof XingBookSeries)
					{
						what = UIHandler.WHAT_LOAD_SUCCEED;
					} else if (result == ResponseMessage.ANALYZE_RESULT_CACHE_OK && rm.getObj() != null && rm.getObj() instanceof XingBookSeries)
					{
						what = UIHandler.WHAT_LOAD_SUCCEED;
						addition = "网络数据加载失败，请稍后再试！";
					} else if (result == ResponseMessage.ANALYZE_RESULT_FAILED)
					{

						what = UIHandler.WHAT_LOAD_FAILED;
						addition = rm.getMessage();
					} else if (result == ResponseMessage.ANALYZE_RESULT_ERROR)
					{

						what = UIHandler.WHAT_LOAD_NETERROR;
					}

					if (what == UIHandler.WHAT_LOAD_SUCCEED)
					{
						// The field is assigned on the worker thread before the message is sent,
						// so the handler reads the new series when it processes WHAT_LOAD_SUCCEED.
						series = (XingBookSeries) rm.getObj();
						series.checkTellStoryDownState();
					}
				} else
				{

					what = UIHandler.WHAT_LOAD_FAILED;
					addition = "用户信息获取失败";

				}
				// obtainMessage puts addition into msg.obj for the handler's toasts and failure
				// text.
				uiHandler.obtainMessage(what, addition).sendToTarget();
			}
		});
	}

	@Override
	public void requestDownload(String audioid, String singername, String downloadurl, int type)
	{
		// Download requests from the purchase helper go straight to the shared download client.
		Manager.getInstance(this).getDownloadClient().requestDownload(audioid, singername, downloadurl, type); // 下载
	}

	private void showProgressDialog(String msg, boolean isIndeterminate)
	{
		// One dialog is created lazily and reused; each call updates its text and indeterminate
		// flag, keeps it non-cancelable, and shows it only if it is not already showing.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(isIndeterminate);
		progressDialog.setCancelable(false);

		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	private void dismissProgressDialog()
	{
		if (null != progressDialog && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Bridges XingBookPurchase to this activity's dialog methods and wallet screen.
	 */
	private final XingBookPurchase.ITellStoryPurchase iPurchase = new XingBookPurchase.ITellStoryPurchase() {

		@Override
		public void showProgressDialog(String msg, boolean isIndeterminate)
		{
			XingBookSeriesActivity.this.showProgressDialog(msg, isIndeterminate);
		}

		@Override
		public void dismissProgressDialog()
		{
			XingBookSeriesActivity.this.dismissProgressDialog();
		}

		// A successful payment needs no extra handling here.
		@Override
		public void onPaySucceed()
		{
		}

		@Override
		public void onInsufficient()
		{
			// 余额不足, 打开钱包
			XbResourceType.startXingbiAct(XingBookSeriesActivity.this);
			Toast.makeText(XingBookSeriesActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy()
	{
		// Dismissing first keeps a purchase dialog from outliving the window, then the adapter
		// stops receiving download events.
		dismissProgressDialog();
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	}
}
