/*
 * Shows the books this app has downloaded, read from the local database, as an editable list, and
 * lets the user open, inspect or download each one. Each onResume calls loadData, which posts
 * WHAT_LOAD_START, reads the shelf rows on the shared thread pool into books, then posts
 * WHAT_LOAD_SUCCEED. UIHandler then copies books into the adapter on the main thread. A download
 * tap goes through price, membership and purchase checks before XingBookPurchase runs. The adapter
 * is a download listener from the end of onCreate until onDestroy.
 */
package com.qm.xingbook.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.EditItemUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.xingbook.adapter.DownXingBookAdapter;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.xingbook.helper.XingBookPurchase;
import com.qm.xingbook.ui.XingBookListItemUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyDownXingBookActivity extends BaseActivity implements DownloadRequestInterface {
	/**
	 * The handler keeps only a weak reference, so a queued message does not keep a closed activity
	 * reachable.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, and every case below runs there.
	 */
	private static class UIHandler extends Handler {
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;
		protected static final int WHAT_SHOW_TOAST = 4;
		private final WeakReference<MyDownXingBookActivity> ref;

		UIHandler(MyDownXingBookActivity act) {
			this.ref = new WeakReference<MyDownXingBookActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			MyDownXingBookActivity act = this.ref.get();
			// Once the activity has been collected, the message is passed to the base handler and
			// nothing else happens.
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case WHAT_LOAD_START:
				// Detaching the adapter while loading hides the old rows until the new ones
				// arrive.
				act.listView.setAdapter(null);
				act.loadingUI.startLoading(null);
				break;
			case WHAT_LOAD_SUCCEED:
				// A new list is built each time so the adapter never gets null. A null or empty
				// books gives an empty list, and three shelf rows give three entries.
				ArrayList<Object> data = new ArrayList<Object>();
				if (act.books != null && act.books.size() > 0) {
					data.addAll(act.books);
				}
				act.adapter.setData(data);
				act.listView.setAdapter(act.adapter);
				act.loadingUI.succeedLoading();
				act.editUI.refresh(false);
				break;
			case WHAT_LOAD_FAILED:
				// msg.obj is cast to String and shown as the failure text.
				act.loadingUI.failedLoading((String) msg.obj);
				break;
			case WHAT_SHOW_TOAST:
				// arg1 is passed to Toast as the display duration.
				if (msg.obj != null && (msg.obj instanceof String)) {
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private DownXingBookAdapter adapter;
	/**
	 * Replaced as a whole by each background load rather than changed in place.
	 */
	private ArrayList<XingBookShelfBean> books;
	private ListView listView;
	private HomeTitleUI titleUI;
	private EditItemUI editUI;
	private LinearLayout editLayout;
	private RelativeLayout mainLayout;
	private LoadingUI loadingUI;

	/**
	 * Search and option clicks are ignored here. Back only closes this screen.
	 */
	final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

		@Override
		public void onSeachClick() {
		}

		@Override
		public void onBackClick() {
			MyDownXingBookActivity.this.finish();
		}

		@Override
		public void onOptionClick() {
		}

	};

	final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {

		@Override
		public void reload() {
			// A retry from the loading view runs the same path as onResume.
			loadData();
		}
	};

	final XingBookListItemUI.Callback xingBookListItemCallback = new XingBookListItemUI.Callback() {
		@Override
		public void openDetailAct(XingBookBean story) {
			XbResourceType.startResourceActivity(MyDownXingBookActivity.this, story);
		}

		@Override
		public void openBook(XingBookBean book) {
			Intent intent = new Intent(MyDownXingBookActivity.this, OpenBookAct.class);
			intent.putExtra("com.qm.park.BOOK_ID", book.getOrid());
			intent.putExtra("com.qm.park.TO_STORE", false);
			// NEW_TASK lets the reader start as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		@Override
		public void down(XingBookBean book) {
			if (book != null) {
				// Store beans are online data and go through the pricing checks. Any other bean is
				// downloaded directly without a price.
				if (book instanceof XingBookStoreBean) {//在线数据
					// All three conditions must hold to send the user to the detail page. For
					// example, sprice 0 or a member or a bought book skips it and downloads at
					// once.
					if ((book.getSprice() != 0)
							&& (!Manager.getIdentify().isSuchMember(Constant.MEMBERIDS))
							&& (!PurchasedXingBook.isPurchased(book.getOrid()))) {
						//非会员用户,既非免费又未购买，打开详情页
						XbResourceType.startResourceActivity(MyDownXingBookActivity.this, book);
					} else {
						//免费或者会员或者已购买状态，直接下载
						XingBookPurchase xbp = new XingBookPurchase(MyDownXingBookActivity.this, book, MyDownXingBookActivity.this, iPurchase);
						// This overload also passes the price. The local branch below uses the one
						// without a price.
						xbp.transact(0, book.getSprice());
					}
				} else {//active数据
					XingBookPurchase xbp = new XingBookPurchase(MyDownXingBookActivity.this, book, MyDownXingBookActivity.this, iPurchase);
					xbp.transact(0);
				}
			}
		}
	};

	/**
	 * Receives purchase outcomes and dialog requests from XingBookPurchase. A successful payment
	 * needs no extra action here.
	 */
	private final XingBookPurchase.ITellStoryPurchase iPurchase = new XingBookPurchase.ITellStoryPurchase() {

		@Override
		public void onPaySucceed() {
		}

		@Override
		public void onInsufficient() {
			// With too few coins the coin screen opens and a short toast explains why.
			XbResourceType.startXingbiAct(MyDownXingBookActivity.this);
			Toast.makeText(MyDownXingBookActivity.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void showProgressDialog(String message, boolean indeterminate) {
			MyDownXingBookActivity.this.showProgressDialog(message, indeterminate);
		}

		@Override
		public void dismissProgressDialog() {
			MyDownXingBookActivity.this.dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before any view is built so that books is not null before the first load.
		this.books = new ArrayList<XingBookShelfBean>();
		Context context = getApplicationContext();
		this.mainLayout = new RelativeLayout(context);
		this.mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(this.mainLayout);

		// The title gets an id so the edit bar can be placed below it. The list is then placed
		// below the edit bar.
		this.titleUI = HomeTitleUI.setup(this, this.mainLayout, Manager.getUiScale(this), this.homeTitleUICallback, true, false);
		this.titleUI.setId(R.id.hometitleui);
		this.titleUI.setTitle("我下载的奇米书");

		this.adapter = new DownXingBookAdapter(this, this.xingBookListItemCallback, new LoadingMoreUI.Callback() {

			@Override
			public void loadMore() {
				// Opens the main book screen for result code 1. Returning from it lands in
				// onActivityResult, which leaves select mode.
				Intent intent = new Intent(MyDownXingBookActivity.this, XingBookMainActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
			}
		});

		this.editLayout = new LinearLayout(context);
		this.editLayout.setId(R.id.parkeditlayout);
		RelativeLayout.LayoutParams editLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editLP.addRule(RelativeLayout.BELOW, this.titleUI.getId());
		this.editLayout.setLayoutParams(editLP);
		this.mainLayout.addView(this.editLayout);

		float uiScaleX = Manager.getUiScaleX(this);
		this.editUI = new EditItemUI(this, uiScaleX, this.adapter, true);
		this.editUI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.editLayout.addView(this.editUI);

		this.listView = new ListView(context);
		this.listView.setCacheColorHint(0x00FFFFFF);
		this.listView.setSelector(R.color.transparent);
		this.listView.setDividerHeight(0);
		RelativeLayout.LayoutParams listLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listLP.addRule(RelativeLayout.BELOW, this.editLayout.getId());
		this.listView.setLayoutParams(listLP);
		this.mainLayout.addView(this.listView);

		// The loading view reuses the list's layout params, so it covers the same area under the
		// edit bar.
		this.loadingUI = LoadingUI.setup(this, this.mainLayout, Manager.getUiScale(this), this.loadingUICallback);
		this.loadingUI.setLayoutParams(listLP);

		AudioPlayingAniUI.setup(this, this.mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
		this.editUI.refresh(false);
		// The base onCreate runs only after the whole view tree exists.
		super.onCreate(savedInstanceState);
		// Paired with removeViewDownloadListener in onDestroy, so the adapter hears download
		// progress only while this screen exists.
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(adapter);
	}

	private void loadData() {
		final DatabaseHelper helper = Manager.getInstance(this).getDatabaseHelper();
		// Posted before the background task starts, so the spinner is queued ahead of the success
		// message.
		this.uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The views are touched only after the handler message.
				books = helper.listShelfTellStoryInfos();
				uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_SUCCEED);
			}
		});
	}

	@Override
	public void onResume() {
		// Reloading on every resume picks up downloads that finished while another screen was
		// open.
		loadData();
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	public void onDestroy() {
		// Closes a dialog a purchase may have left open before the window goes away.
		dismissProgressDialog();
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity resets select mode, whatever the request or result code.
		this.adapter.setSelectMode(false);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getBasePageName() {
		StringBuilder sb = new StringBuilder("我下载的奇米书");
		return sb.toString();
	}

	ProgressDialog progressDialog;

	/**
	 * One dialog is created lazily and reused. Later calls only update its text and mode, and show
	 * it if hidden.
	 */
	private void showProgressDialog(String message, boolean indeterminate) {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setMessage(message);
		this.progressDialog.setIndeterminate(indeterminate);
		this.progressDialog.setCancelable(false);
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// Does nothing if no dialog was ever created or it is already hidden.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void requestDownload(String id, String name, String url, int type) {
		// Download requests from the purchase flow go to the shared download client.
		Manager.getInstance(this).getDownloadClient().requestDownload(id, name, url, type);
	}

	/**
	 * The null check lets this be called before onCreate has built the edit bar.
	 */
	public void refreshEditUI(boolean canShowCycle) {
		if (this.editUI != null) {
			this.editUI.refresh(canShowCycle);
		}
	}
}
