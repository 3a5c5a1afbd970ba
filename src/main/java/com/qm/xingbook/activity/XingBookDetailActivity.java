/*
 * Shows one downloadable book with a bottom button that downloads it, reports progress or opens it
 * once downloaded. The book arrives either as a serialized bean in the launching intent or as an
 * id. An id is fetched on a pool thread, and the result is posted to UIHandler, which sets the
 * adapter and title. Download-client callbacks are registered in onCreate and removed in
 * onDestroy. They are filtered to this book's id and keep the bean's download state, the button
 * text and the progress bar in step. Button taps go through XingBookPurchase, whose iPurchase
 * callback drives a shared progress dialog.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseAutoLayoutActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.activity.VIPAct;
import com.qm.park.common.Constant;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.HomeTitleUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.service.download.TaskItem;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.adapter.XingBookDetailRecyclerViewAdapter;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.xingbook.helper.XingBookPurchase;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Acts both as the download requester handed to XingBookPurchase and as a listener on the shared
 * download client.
 */
public class XingBookDetailActivity extends BaseAutoLayoutActivity implements DownloadRequestInterface,ViewDownloadListener{
	/**
	 * Intent extra keys; when both are present, the serialized bean under INTENT_STORYINFO wins
	 * and the id is ignored.
	 */
	private static final String INTENT_STORYID = "com.qm.park.activity.TellStoryDetailActivity.INTENT_STORYID";
	private static final String INTENT_STORYINFO = "com.qm.park.activity.TellStoryDetailActivity.INTENT_STORYINFO";
	/**
	 * Set from the intent on the UI thread, or replaced on the pool thread in getBookDataFromNet
	 * before the success message is posted.
	 */
	private XingBookStoreBean book = null;
	private static final int resType = XbResourceType.XBRESTYPE_XINGBOOK;
	private ProgressDialog progressDialog = null;
	private RecyclerView recyclerView;
	private TextView bottomBtn;
	private ProgressBar progressBar;
	private AutoRelativeLayout mainLayout,contentLayout;
	private HomeTitleUI titleUI;
	private XingBookDetailRecyclerViewAdapter adapter;
	/**
	 * Used by the download callbacks to read the shelf download state; most of them drop events
	 * while that state is -1.
	 */
	private DatabaseHelper helper;
	private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
		@Override
		public void onSeachClick() {
		}

		@Override
		public void onBackClick() {
			finish();
		}

		@Override
		public void onOptionClick() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕长亮
		final Context context = getApplicationContext();
		mainLayout = new AutoRelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);
		helper= Manager.getInstance(getApplicationContext()).getDatabaseHelper();
		Bundle bundle = getIntent().getExtras();
		// A failed cast leaves book null and bookId unset, so the branch at the end of onCreate
		// shows the error toast and finishes.
		if (bundle != null && bundle.containsKey(INTENT_STORYINFO)) {
			try {
				book = (XingBookStoreBean) bundle.getSerializable(INTENT_STORYINFO);
			} catch (Exception e) {
				book = null;
				e.printStackTrace();
			}
		} else if (bundle != null && bundle.containsKey(INTENT_STORYID)) {
			try {
				bookId = bundle.getString(INTENT_STORYID);
			} catch (Exception e) {
				bookId = null;
				e.printStackTrace();
			}
		}
		// The title bar gets a fixed id so contentLayout can be laid out BELOW it.
		titleUI=HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true, false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("我下载的奇米书");
		contentLayout= (AutoRelativeLayout) getLayoutInflater().inflate(R.layout.activity_book_detail,null);
		contentLayout.setId(R.id.activity_book_detail_main_layout);
		AutoRelativeLayout.LayoutParams params=new AutoRelativeLayout.LayoutParams(AutoRelativeLayout.LayoutParams.MATCH_PARENT,AutoRelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(AutoRelativeLayout.BELOW,titleUI.getId());
		contentLayout.setLayoutParams(params);
		mainLayout.addView(contentLayout);
		recyclerView= (RecyclerView) contentLayout.findViewById(R.id.activity_book_detail_recycler);
		bottomBtn= (TextView) contentLayout.findViewById(R.id.activity_book_detail_bottom_btn);
		progressBar=(ProgressBar)contentLayout.findViewById(R.id.activity_book_detail_bottom_progress_bar);

		adapter=new XingBookDetailRecyclerViewAdapter();
		// A grid with one span whose lookup returns 1 for every position, so items stack like a
		// plain vertical list.
		GridLayoutManager linearLayoutManager=new GridLayoutManager(context,1);
		linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
		// Registered before the book checks, so the listener is also added when the activity
		// finishes at once; onDestroy removes it in every case.
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(this);
		// With a bean, the page renders immediately. An empty or missing id closes the page.
		// Otherwise the data is fetched after a 150 ms delay.
		if (book != null) {
			adapter.setBook(book);
			titleUI.setTitle(book!= null ? book.getName() : "");
			refreshBottomBtn(false);
		}
		else if (bookId == null || "".equals(bookId)) {
			Toast.makeText(XingBookDetailActivity.this, "数据信息错误，请退出当前页面重试！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getBookDataFromNet(150);
		}
	}

	// 加载监听
	private final static class UIHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep a finished activity alive; messages that
		 * arrive after it is collected are dropped.
		 */
		private final WeakReference<XingBookDetailActivity> ref;
		/**
		 * Message codes; LOADING carries an Integer percent in obj, and the others carry the title
		 * string or null.
		 */
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;
		protected static final int WHAT_LOAD_NETERROR = 3;
		protected static final int WHAT_LOAD_LOADING=4;
		UIHandler(final XingBookDetailActivity act) {
			ref = new WeakReference<XingBookDetailActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final XingBookDetailActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg); // 引用对象已经被回收或者消失
				return;
			}
			switch (msg.what) {
				case WHAT_LOAD_START:
					act.refreshBottomBtn(true);
					act.startLoading();
					break;
				case WHAT_LOAD_SUCCEED:
					act.refreshBottomBtn(false);
					act.succeedLoading();
					// On success, obj is non-null only in the cache case, where it holds the
					// warning text.
					if (msg.obj != null && msg.obj instanceof String) {
						Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					// book was assigned on the worker thread before this message was sent, so it
					// is the freshly fetched bean here.
					act.adapter.setBook(act.book);
					act.titleUI.setTitle(act.book != null ? act.book.getName(): "");
					break;
				case WHAT_LOAD_FAILED:
					act.refreshBottomBtn(false);
					// obj is the title from the fetch and may be null, in which case the text
					// reads "null".
					act.failedLoading("!-_-加载失败：" + msg.obj + ",轻触屏幕重试！");
					break;
				case WHAT_LOAD_NETERROR:
					act.refreshBottomBtn(false);
					act.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
					break;
				case WHAT_LOAD_LOADING:
					// Example: 42 shows "下载中(42%)" and disables the button. 130 is clamped to 100
					// in the text only, while the bar still receives 130. Exactly 100 rebuilds the
					// button from the book's download state.
					act.updateProgressView((Integer)msg.obj);
					if((Integer)msg.obj==100){
						act.refreshBottomBtn(false);
					}else {
						act.bottomBtn.setClickable(false);
						act.bottomBtn.setText("下载中("+(String.valueOf(((Integer) msg.obj) > 100 ? 100 : ((Integer) msg.obj)) + "%)"));
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, and the listener is unregistered so
		// callbacks stop reaching this instance.
		dismissProgressDialog();
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UM页面统计
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// UM页面统计
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	/**
	 * Base page name; the statistics calls in onResume and onPause use getSimplePageName.
	 */
	@Override
	public String getBasePageName() {
		StringBuilder builder = new StringBuilder();
		builder.append("奇米书-详情");
		return builder.toString();
	}

	@Override
	public void requestDownload(final String fileId, final String fileName, final String fileUrl, final int caller) {
		// Forwards to the shared download client; XingBookPurchase receives this activity as its
		// DownloadRequestInterface.
		Manager.getInstance(this).getDownloadClient().requestDownload(fileId, fileName, fileUrl, caller);
	}

	/**
	 * One dialog is reused across calls; it is non-cancelable, so it stays up until iPurchase asks
	 * for dismissal.
	 */
	private void showProgressDialog(String message, boolean isIndeterminate) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(isIndeterminate);
		progressDialog.setCancelable(false);

		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A non-Activity context has no task to launch into, so NEW_TASK is required there.
	 */
	public static void startCuActivity(Context context, XingBookStoreBean story) {
		final Intent intent = new Intent(context, XingBookDetailActivity.class);
		intent.putExtra(INTENT_STORYINFO, story);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * With onceOpen set, a book whose shelf state counts as fully downloaded opens straight in the
	 * reader, and this page is never shown.
	 */
	public static void startCuActivity(Context context, String storyId, boolean onceOpen) {
		if (onceOpen) {
			// 已下载完成时直接打开阅读
			DatabaseHelper helper = Manager.getInstance(context).getDatabaseHelper();
			int downstate = helper.getShelfBookDownState(storyId);
			if (XingBookBean.isDownloadComplete(downstate)) {
				OpenBookAct.startCurActivity(context, storyId, false);
				return;
			}
		}
		final Intent intent = new Intent(context, XingBookDetailActivity.class);
		intent.putExtra(INTENT_STORYID, storyId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * firstLoad disables the button while a fetch is in flight; false re-enables it before the
	 * state switch applies overrides.
	 */
	private void refreshBottomBtn(boolean firstLoad){
		if(firstLoad){
			bottomBtn.setClickable(false);
		}else{
			bottomBtn.setClickable(true);
		}
		if(book!=null) {
			bottomBtn.setVisibility(View.VISIBLE);
			bottomBtn.setText("下载");
			// Default action is the download transaction; state 4 swaps it for opening the reader.
			bottomBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					freeDown(book);
				}
			});
			// Download state codes handled here are -1, 1, 3 and 4; any other value keeps the
			// plain "下载" label with clicks enabled.
			int downstate = book.getDownstate();
			switch (downstate) {
				case -1:
					boolean isPurchased = PurchasedXingBook.isPurchased(book.getOrid());
					if (book.getSprice() > 0 && !isPurchased) {
					} else if (!isPurchased) {
					} else {
					}
					break;
				// State 1 keeps the "下载" label but blocks taps, so a second transaction cannot
				// start.
				case 1:
					bottomBtn.setClickable(false);
					break;
				case 3:
					bottomBtn.setText("下载失败，点击重试");
					progressBar.setProgress(0);
					break;
				// State 4 fills the bar to 100 and makes the button open the reader.
				case 4:
					bottomBtn.setText("打开阅读");
					progressBar.setProgress(100);
					bottomBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openTellStory(book);
						}
					});
					break;
			}
		}else{
			// With no book yet, the button is hidden.
			bottomBtn.setVisibility(View.INVISIBLE);
			bottomBtn.setClickable(true);
		}
	}

	public void startLoading() {
	}

	/**
	 * Refetches with no delay; the loading flag turns it into a no-op while a fetch runs.
	 */
	public void reload() {
		getBookDataFromNet(0);
	}

	public void failedLoading(String msg) {
		// 0 equals Toast.LENGTH_SHORT.
		Toast.makeText(getApplicationContext(), msg, 0).show();
	}

	public void succeedLoading() {
	}

	/**
	 * Members start the transaction at 0 and the book's price; non-members get a toast and are
	 * sent to the VIP page.
	 */
	public void vipBuy(XingBookStoreBean story) {
		if (story != null) {
			if (Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)) {
				 new XingBookPurchase(this, story, this, iPurchase).transact(0, story.getSprice());
			} else {
				Toast.makeText(this,"您还不是会员哦~",Toast.LENGTH_LONG).show();
				final Intent intent = new Intent(this, VIPAct.class);
				this.startActivity(intent);
			}
		}
	}

	public void share(XingBookStoreBean story) {

	}

	/**
	 * Members only get an extra notice; every caller runs the same transaction.
	 */
	public void glodsExchange(XingBookStoreBean story) {
		if (story != null) {
			if(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)){
				Toast.makeText(this, "您是会员，本次兑换不消耗米币", Toast.LENGTH_SHORT).show();
			}
			new XingBookPurchase(this, story, this, iPurchase).transact(0,story.getSprice());
		}
	}

	/**
	 * A null story does nothing; otherwise it runs the same transaction as the other purchase
	 * entry points.
	 */
	public void freeDown(XingBookStoreBean story) {
		if (story != null) {
			new XingBookPurchase(this, story, this, iPurchase).transact(0,story.getSprice());
		}
	}

	public void close() {
		finish();
	}

	/**
	 * Passes the book's orid as the reader's book id and closes this page in both branches.
	 */
	public void openTellStory(XingBookStoreBean story) {
		if(story==null){
			finish();
		}else{
			Intent intent = new Intent(this, OpenBookAct.class);
			intent.putExtra("com.qm.park.BOOK_ID", story.getOrid());
			intent.putExtra("com.qm.park.TO_STORE", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Routes dialog requests to the activity's shared dialog; a shortfall opens the currency page
	 * and shows a toast.
	 */
	private final XingBookPurchase.ITellStoryPurchase iPurchase = new XingBookPurchase.ITellStoryPurchase() {
		@Override
		public void showProgressDialog(String messages, boolean isIndeterminate) {
			XingBookDetailActivity.this.showProgressDialog(messages, isIndeterminate);
		}

		@Override
		public void dismissProgressDialog() {
			XingBookDetailActivity.this.dismissProgressDialog();
		}

		@Override
		public void onPaySucceed() {
		}

		@Override
		public void onInsufficient() {
			XbResourceType.startXingbiAct(XingBookDetailActivity.this);
			Toast.makeText(XingBookDetailActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}
	};
	//--------------------------------------------------------加载数据--------------------------------------------------
	private final UIHandler uiHandler = new UIHandler(this);
	private String bookId;
	/**
	 * Set before the pool task is queued and cleared only after its result is posted, so
	 * overlapping requests are skipped.
	 */
	boolean loading = false;

	/**
	 * time is a delay in milliseconds slept on the pool thread before the request. START is sent
	 * first so the button is disabled during the fetch.
	 */
	private void getBookDataFromNet(final int time) {
		if (!loading) {
			loading = true;
			uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String title = null;
					// NETERROR is the default when the analyze result matches none of the cases
					// below.
					int what = UIHandler.WHAT_LOAD_NETERROR;
					// 从网络获取
					if (Manager.checkUserData()) {
						ResponseMessage rm = NewParkService.xqData(resType, bookId,null);
						DatabaseHelper helper=Manager.getInstance(XingBookDetailActivity.this).getDatabaseHelper();
						XingBookStoreBean _book=null;
						// The bean is extracted before the result is analyzed. Its download state
						// is taken from the shelf, so the button reflects local progress.
						if(helper != null && rm != null && rm.getObj() != null && rm.getObj() instanceof XingBookStoreBean){
							_book = (XingBookStoreBean) rm.getObj();
							_book.setDownstate(helper.getShelfBookDownState(_book.getOrid()));
						}
						switch (HttpClient.analyzeResponseResult(rm)) {
							case ResponseMessage.ANALYZE_RESULT_OK:
								if (_book != null) {
									what = UIHandler.WHAT_LOAD_SUCCEED;
									book = _book;
								} else {
									title = "图书信息为空";
									what = UIHandler.WHAT_LOAD_FAILED;
								}
								break;
							case ResponseMessage.ANALYZE_RESULT_FAILED:
								title = rm.getMessage();
								what = UIHandler.WHAT_LOAD_FAILED;
								break;
							// Cached data still counts as success, but the title carries a warning
							// that the toast shows.
							case ResponseMessage.ANALYZE_RESULT_CACHE_OK:
								if (_book != null) {
									book = _book;
									what = UIHandler.WHAT_LOAD_SUCCEED;
									title = "网络数据加载失败，请稍后再试！";
								} else {
									title = "图书信息为空";
									what = UIHandler.WHAT_LOAD_FAILED;
								}
								break;
							case ResponseMessage.ANALYZE_RESULT_ERROR:
								what = UIHandler.WHAT_LOAD_NETERROR;
								break;
						}
					} else {
						title = "用户信息获取失败";
						what = UIHandler.WHAT_LOAD_FAILED;
					}
					// title is sent as obj and may be null; the handler checks for that before
					// toasting.
					uiHandler.obtainMessage(what, title)
							.sendToTarget();
					loading = false;
				}
			});
		}
	}
////////////////////////////////下载回调start///////////////////////////////////////////////
	@Override
	public void onList() {

	}

	/**
	 * Events for other books, or while the shelf state is -1, are ignored. The client's own task
	 * state and percent override the state argument when a task exists.
	 */
	@Override
	public void onState(String fileId, int state) {
		if (fileId == null || book == null || !fileId.equals(book.getOrid())||helper.getShelfBookDownState(fileId)==-1) {
			return;
		}
		TaskItem item=Manager.getInstance(getApplicationContext()).getDownloadClient().getTask(fileId);
		int percent =0;
		if(item!=null){
			state =item.getState();
			percent=item.getPercent();
		}
		// The bean's state is updated first so a later refreshBottomBtn call draws the new state.
		book.setDownstateByTaskItemState(state);
		Log.e("state", String.valueOf(state));
		switch (state) {
			case TaskItem.TASK_STATE_NEW:// 不存在下载项
			case TaskItem.TASK_STATE_WAIT:// 等待中
				bottomBtn.setText("请稍等···");
				break;
			case TaskItem.TASK_STATE_PREPARE:// 正在连接中
				bottomBtn.setText(R.string.connecting);
				break;
			// While running, the text is left to onProgress, which updates it through the handler.
			case TaskItem.TASK_STATE_RUNNING:// 正在下载中
				break;
			case TaskItem.TASK_STATE_PAUSED:// 下载被暂停
				bottomBtn.setText(R.string.download_pause);
				updateProgressView(percent);
				break;
			case TaskItem.TASK_STATE_DONE:// 下载完成
				refreshBottomBtn(false);
				break;
			case TaskItem.TASK_STATE_ERROR:// 下载出现异常
				updateProgressView(0);
				bottomBtn.setText("下载出错,点击再次尝试");
				break;
			default:
				bottomBtn.setText("下载出错,点击再次尝试");
				updateProgressView(0);
				break;
		}
	}

	/**
	 * Only posts the percent; the handler updates the bar and text on the UI thread.
	 */
	@Override
	public void onProgress(String fileId, int percent) {
		if (fileId == null || book == null || !fileId.equals(book.getOrid())||helper.getShelfBookDownState(fileId)==-1) {
			return;
		}
		uiHandler.obtainMessage(UIHandler.WHAT_LOAD_LOADING,percent).sendToTarget();
	}

	@Override
	public void onCreateDownloadTask(String fileId) {
		if (fileId == null || book == null || !fileId.equals(book.getOrid())||helper.getShelfBookDownState(fileId)!=-1) {
			return;
		}
	}

	/**
	 * Unlike the other callbacks, this one does not read the shelf state; it marks the bean
	 * deleted and redraws the button.
	 */
	@Override
	public void onDelete(String fileId) {
		if (fileId == null || book == null || !fileId.equals(book.getOrid())) {
			return;
		}
		book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
		refreshBottomBtn(false);
	}

	/**
	 * An error redraws the button from the bean's stored state rather than showing the error text
	 * used in onState.
	 */
	@Override
	public void onError(String fileId, int errCode) {
		if (fileId == null || book == null || !fileId.equals(book.getOrid())||helper.getShelfBookDownState(fileId)==-1) {
			return;
		}
		refreshBottomBtn(false);
	}
	/**
	 * The bar is set directly, so callers on other threads go through uiHandler.
	 */
	private void updateProgressView(int percent){
		progressBar.setProgress(percent);
	}
	////////////////////////////////下载回调end///////////////////////////////////////////////
}
