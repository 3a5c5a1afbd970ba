/*
 * Shows the contents of one course as a two-column grid of book items and switches between a
 * loading bar, the grid and a tap-to-retry failure view. The course detail is fetched on the
 * shared thread pool. Results go to UIHandler, which alone updates the views; the detail field and
 * the loading flag are the state shared between worker and handler. The adapter receives this
 * activity as its callback, so item actions come back here to open books, encyclopedia entries,
 * topics or groups, to start or pause downloads, and to toggle a completion mark through the mark
 * view. A download either resumes an existing task or goes through a purchase step whose handler
 * ends in requestDownload.
 */
package com.qm.ecloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.baike.activity.BaikeDetailActivity;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.ecloud.adapter.ECloudCourseBookAdapter;
import com.qm.ecloud.bean.ECloudBook;
import com.qm.ecloud.bean.ECloudContent;
import com.qm.ecloud.bean.ECloudCourseDetail;
import com.qm.ecloud.helper.ECloudBookPurchase;
import com.qm.ecloud.helper.ECloudBookPurchaseHandler;
import com.qm.ecloud.service.ECloudService;
import com.qm.ecloud.view.ECloudCourseBookItemView;
import com.qm.ecloud.view.ECloudMarkView;
import com.qm.ecloud.view.IECloudGradeDetailViewCallBack;
import com.qm.group.activity.GroupDetailActivity;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.service.download.DownloadClient;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.service.download.TaskItem;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class ECloudCourseDetailAct extends BaseActivity implements IECloudGradeDetailViewCallBack, DownloadRequestInterface {

	/**
	 * Extras read in onCreate: the course and grade ids are required, and the teacher flag stays
	 * false when absent.
	 */
	public static final String INTENT_COURSEID = "com.qm.ecloud.activity.ECloudCourseDetailAct.INTENT_COURSEID";
	public static final String INTENT_ISTEACHER = "com.qm.ecloud.activity.ECloudCourseDetailAct.INTENT_ISTEACHER";
	public static final String INTENT_GRADEID = "com.qm.ecloud.activity.ECloudCourseDetailAct.INTENT_GRADEID";

	/**
	 * Also registered with the download client in onResume and removed in onDestroy, so item views
	 * can follow download state.
	 */
	public ECloudCourseBookAdapter adapter = null;
	/**
	 * Prevents overlapping loads; it is read and written only through the synchronized
	 * isLoading/setLoading because the worker thread clears it.
	 */
	private boolean loading = false;
	private ProgressDialog progressDialog = null;

	private String courseId;
	private String gradeId;

	private boolean isTeacher;
	private ECloudMarkView markView;
	private DownloadClient downloadClient;

	private TitleBarView titleBar;
	private RelativeLayout mainLayout;
	private GridView gridView;
	private LinearLayout failedView;
	private TextView failedText;
	private XbLoadingBar loadingBar;

	/**
	 * Written by the worker in loadingData and read by UIHandler on success; it is reset to null
	 * when a load starts so a previous result cannot count as success.
	 */
	private ECloudCourseDetail detail;

	private final UIHandler uiHandler = new UIHandler(this);
	/**
	 * Bridges the purchase flow to this activity's dialog and toasts; once a purchase allows
	 * download, downLoadBook queues the book through requestDownload with type 2.
	 */
	private final ECloudBookPurchaseHandler purchaseHandler = new ECloudBookPurchaseHandler(new ECloudBookPurchaseHandler.ICourseBookPurchaseHandler() {

		public void showProgressDialog(int resId, boolean cancelable) {
			ECloudCourseDetailAct.this.showProgressDialog(getString(resId));
		}

		public void showToast(int resId, int toastDuration) {
			Toast.makeText(ECloudCourseDetailAct.this, resId, toastDuration).show();
		}

		public void showToast(String message, int toastDuration) {
			Toast.makeText(ECloudCourseDetailAct.this, message, toastDuration).show();
		}

		public void downLoadBook(ECloudBook book) {
			ECloudCourseDetailAct.this.requestDownload(book.getOrid(), book.getName(), book.getDownUrl(), 2);
		}

		public void dismissProgressDialog() {
			ECloudCourseDetailAct.this.dismissProgressDialog();
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(INTENT_COURSEID)) {
				courseId = extras.getString(INTENT_COURSEID);
			}
			if (extras.containsKey(INTENT_ISTEACHER)) {
				isTeacher = extras.getBoolean(INTENT_ISTEACHER);
			}
			if (extras.containsKey(INTENT_GRADEID)) {
				gradeId = extras.getString(INTENT_GRADEID);
			}
		}
		// Without both ids the screen cannot load, so it finishes at once; super.onCreate must
		// still run because Android rejects an onCreate that skips it.
		if (courseId == null || gradeId == null) {
			finish();
			super.onCreate(savedInstanceState);
			return;
		}
		// Assigned only past the early return; an activity finished inside onCreate goes straight
		// to onDestroy, which is why onDestroy checks this for null.
		downloadClient = Manager.getInstance(this).getDownloadClient();
		Context context = getApplicationContext();

		adapter = new ECloudCourseBookAdapter(getApplicationContext(), this, Manager.getUiScaleX(this));

		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		int screenWidth = Manager.getScreenWidth(this);

		titleBar = new TitleBarView(this, null);
		titleBar.title = "我的奇米课";
		titleBar.setBackgroundColor(0xFFCC0014);
		// The title bar takes the full screen width; the grid, failure view and mark view below
		// all use TitleBarView.height as top margin so they start under it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, TitleBarView.height);
		titleBar.setLayoutParams(params);
		mainLayout.addView(titleBar);

		float uiScale = Manager.getUiScaleX(this);

		gridView = new GridView(context);
		// Spacing scales with uiScale, e.g. a scale of 1.5 gives 12 px top padding and 24 px
		// vertical spacing.
		gridView.setPadding(0, (int) (8 * uiScale), 0, 0);
		gridView.setCacheColorHint(0x00ffffff);
		gridView.setNumColumns(2);
		gridView.setGravity(Gravity.CENTER);
		gridView.setVerticalSpacing((int) (16 * uiScale));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = TitleBarView.height;
		gridView.setLayoutParams(layoutParams);
		mainLayout.addView(gridView);

		failedView = new LinearLayout(this);
		failedView.setOrientation(LinearLayout.VERTICAL);
		failedView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// A tap on the failure view retries with no delay, unlike the 150 ms first load.
		failedView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadingData(0);
			}
		});
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = TitleBarView.height;
		failedView.setLayoutParams(layoutParams);
		failedView.setVisibility(View.GONE);
		mainLayout.addView(failedView);

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.net_refresh);
		int imageViewSize = getResources().getDimensionPixelSize(R.dimen.net_getdata_failedimg_size);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imageViewSize, imageViewSize));
		failedView.addView(imageView);

		failedText = new TextView(this);
		failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * Manager.getUiScale(this));
		failedText.setTextColor(0xFF999999);
		failedText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		failedText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		failedView.addView(failedText);

		// Added after the grid and failure view, so in the RelativeLayout it draws above them.
		markView = new ECloudMarkView(context, Manager.getUiScale(this));

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = TitleBarView.height;
		markView.setLayoutParams(layoutParams);
		mainLayout.addView(markView);

		loadingBar = XbLoadingBar.build(mainLayout, this);
		// The first load waits 150 ms on the worker thread before requesting.
		loadingData(150);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Holds the activity only weakly so queued messages do not keep a destroyed activity alive; if
	 * the activity is gone the message is dropped. Created with the activity as a field, so it
	 * handles messages on the main thread.
	 */
	private static class UIHandler extends Handler {

		protected static final int MSG_WHAT_LOADING_START = 0;
		protected static final int MSG_WHAT_LOADING_SUCCEED = 1;
		protected static final int MSG_WHAT_LOADING_FAILED = 2;
		protected static final int MSG_WHAT_MARK_SUCCEED = 3;
		protected static final int MSG_WHAT_MARK_FAILED = 4;

		private final WeakReference<ECloudCourseDetailAct> ref;

		protected UIHandler(ECloudCourseDetailAct act) {
			this.ref = new WeakReference<ECloudCourseDetailAct>(act);
		}

		public void handleMessage(Message msg) {
			ECloudCourseDetailAct act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			// Codes 0 to 2 drive the loading states; 3 and 4 report the result of a mark request.
			switch (msg.what) {
				case MSG_WHAT_LOADING_START:
					act.loadingBar.show();
					act.failedView.setVisibility(View.GONE);
					act.gridView.setVisibility(View.GONE);
					break;
				case MSG_WHAT_LOADING_SUCCEED:
					// Relies on the worker having set detail before posting; the worker only picks
					// this code when detail is non-null.
					act.titleBar.title = act.detail.getTitle();
					act.adapter.setData(act.detail.getContents(), act.isTeacher);
					act.gridView.setAdapter(act.adapter);
					act.gridView.setVisibility(View.VISIBLE);
					act.loadingBar.hide();
					break;
				case MSG_WHAT_LOADING_FAILED:
					act.loadingBar.hide();
					act.failedView.setVisibility(View.VISIBLE);
					// obj carries the worker's errorMessage; null means there is no server text,
					// so the generic connect-failure text is shown.
					if (msg.obj == null) {
						act.failedText.setText(act.getString(R.string.connect_fail));
					} else {
						act.failedText.setText(act.getString(R.string.get_obj_fail_please_retry, msg.obj));
					}
					break;
				case MSG_WHAT_MARK_SUCCEED:
					act.dismissProgressDialog();
					Toast.makeText(act, "标记成功！", Toast.LENGTH_LONG).show();
					((ECloudCourseBookItemView) msg.obj).refreshMark();
					break;
				case MSG_WHAT_MARK_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		// The loading bar is rebuilt and the adapter reattached on each resume, because onStop
		// detaches the adapter.
		loadingBar = XbLoadingBar.build(mainLayout, this);
		downloadClient.addViewDownloadListener(adapter);
		gridView.setAdapter(adapter);
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		return new StringBuilder().append("教育云-").append("课程内容列表").toString();
	}

	@Override
	protected void onStop() {
		// The grid drops its adapter while stopped; onResume sets it again.
		gridView.setAdapter(null);
		super.onStop();
	}

	private void loadingData(final int delay) {
		// The flag is set on the calling thread before the task is queued, so repeated retry taps
		// start only one load.
		if (!isLoading()) {
			setLoading(true);
			detail = null;
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_LOADING_START);
			ManagerInterface.threadPool.execute(new Runnable() {
				public void run() {
					try {
						// An interrupted sleep is only logged and the request still runs.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ResponseMessage responseMessage = ECloudService.getInstance().getCourseDetail(courseId, gradeId);
					Message message;
					// Any weight other than the three checked below leaves what at LOADING_FAILED
					// with a null message, which shows the connect-failure text.
					int weight = HttpClient.analyzeResponseResult(responseMessage);

					String errorMessage = null;
					int what = UIHandler.MSG_WHAT_LOADING_FAILED;
					if (weight == ResponseMessage.ANALYZE_RESULT_OK) {
						if (responseMessage.getObj() != null) {
							detail = (ECloudCourseDetail) responseMessage.getObj();
						}
						if (detail != null) {
							what = UIHandler.MSG_WHAT_LOADING_SUCCEED;
						}

					} else if (weight == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						if (responseMessage.getObj() != null) {
							detail = (ECloudCourseDetail) responseMessage.getObj();
						}
						if (detail != null) {
							what = UIHandler.MSG_WHAT_LOADING_SUCCEED;
							errorMessage = "网络数据加载失败，请稍后再试！";
						}
					} else if (weight == ResponseMessage.ANALYZE_RESULT_FAILED) {
						// The server's message goes to the failure text; if it is null, the
						// generic text is used instead.
						errorMessage = responseMessage.getMessage();
					}
					// Book contents go to the database only when the load succeeded.
					if (what == UIHandler.MSG_WHAT_LOADING_SUCCEED && detail != null) {
						DatabaseHelper helper = Manager.getInstance(ECloudCourseDetailAct.this).getDatabaseHelper();
						helper.setECloudBooks(detail.getContents());
					}
					message = Message.obtain(uiHandler, what, errorMessage);
					message.sendToTarget();
					// Cleared only after the result is posted, so a retry tap that arrives before
					// this line is ignored.
					setLoading(false);
				}
			});
		}
	}

	public synchronized boolean isLoading() {
		return loading;
	}

	public synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Does no paging: the whole course arrives in one response.
	 */
	public void loadingMoreData() {
		return;
	}

	public void openTopicDetailAct(String topicId) {
		Intent intent = new Intent(this, GroupTopicDetail.class);
		intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", topicId);
		startActivity(intent);
	}

	public void openGroupDetailAct(String groupId) {
		Intent intent = new Intent(this, GroupDetailActivity.class);
		intent.putExtra("com.qm.group.activity.INTENT_GROUPID", groupId);
		startActivity(intent);
	}

	public void openCourseDetailAct(String gradeId, String courseId, boolean isTeacher) {
	}

	public void openBaike(boolean isTeacher, String baikeId, String curriculumId) {
		Intent intent = new Intent(this, BaikeDetailActivity.class);
		intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID", baikeId);
		// Type 1 is passed for teachers and 2 for everyone else.
		intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKETYPE", isTeacher ? 1 : 2);
		intent.putExtra("com.qm.baike.acticity.BaikeDetailActivity.INTENT_COURSEID", curriculumId);
		startActivity(intent);
	}

	public void openBook(ECloudContent content, boolean isTeacher) {
		String bookId = content.getBook().getOrid();
		Intent intent = new Intent(this, OpenBookAct.class);
		intent.putExtra("com.qm.park.IS_COURSE", true);
		intent.putExtra("com.qm.park.EXTRA_ECLOUDBOOKID", bookId);
		// Only non-teachers get the hide-level extra, with value 8; teachers get no extra at all.
		if (!isTeacher) {
			intent.putExtra("com.qm.park.EXTRA_FORCE_HIDELEVEL", 8);

		}
		startActivity(intent);
	}

	/**
	 * The book's orid is the download task key: an existing task is resumed; otherwise a purchase
	 * transaction runs, and on success it calls downLoadBook.
	 */
	public void startDownBook(final ECloudContent content) {
		final ECloudBook book = content.getBook();
		TaskItem item = downloadClient.getTask(book.getOrid());
		if (item == null) {
			new ECloudBookPurchase(book, purchaseHandler).transact();
		} else {
			downloadClient.start(item.getTaskId());
		}
	}

	public void requestDownload(String id, String name, String url, int type) {
		downloadClient.requestDownload(id, name, url, type);
	}

	public void pauseDownBook(String taskId) {
		// An unknown task id is a no-op.
		TaskItem item = downloadClient.getTask(taskId);
		if (item != null) {
			downloadClient.pause(taskId);
		}
	}

	public void mark(final ECloudContent content, final ECloudCourseBookItemView itemView) {
		// The prompt names the state the item will change to: a complete item offers "mark as
		// incomplete".
		String desc = content.isComplete() ? "标记为未完成" : "标记为完成";
		markView.show(content.getBook().getName(), desc, new ECloudMarkView.Callback() {
			public void mark() {
				showProgressDialog("请稍等···");
				ManagerInterface.threadPool.execute(new Runnable() {
					public void run() {
						// The new state is sent as 0 when the item is complete and 1 otherwise;
						// e.g. a complete item sends 0 and becomes incomplete only after the
						// server agrees.
						ResponseMessage responseMessage = ECloudService.getInstance().modifyState(gradeId, courseId, content.getOd(),
								content.isComplete() ? 0 : 1);
						// The local flag flips only on HTTP 200 with RESULT_OK; a 200 with another
						// result shows the server's message prefixed by the failure text.
						if (responseMessage != null && responseMessage.getStatusCode() == HttpURLConnection.HTTP_OK) {
							if (responseMessage.getResult() == ResponseMessage.RESULT_OK) {
								content.setComplete(!content.isComplete());
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_MARK_SUCCEED, itemView).sendToTarget();
							} else {
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_MARK_FAILED, "标记失败：" + responseMessage.getMessage()).sendToTarget();
							}
						} else {
							// A null response or a non-200 status is reported as a network
							// failure.
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_MARK_FAILED, "由于网络原因标记失败，请稍后重试！").sendToTarget();
						}
					}
				});
			}
		});
	}

	public void showProgressDialog(String message) {
		// One dialog is created lazily and reused; it cannot be cancelled by back or an outside
		// tap, so it stays up until a result dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		// The message is updated even when the dialog is already showing.
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open dialog so its window does not outlive the activity.
		dismissProgressDialog();
		if (downloadClient != null) {
			downloadClient.removeViewDownloadListener(adapter);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first closes the mark view when hide() reports it was open, and finishes
				// only otherwise; the key is consumed either way.
				if (!markView.hide()) {
					finish();
				}
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
}
