/*
 * Shows the comment thread for one item whose id arrives in the launching intent: a header with
 * its name, counts, badges and posting limit, a paged list of posts, and a reply box that can
 * attach camera or album images. Network calls run on ManagerInterface.threadPool and post their
 * results to UIHandler, which updates the views on the main thread. The detail load,
 * pull-to-refresh and paging share the loading flag. Paging moves condition forward by the floor
 * of the last loaded post, and loadFailed resets condition from copyCondition. Permission checks
 * compare the signed-in account id with the topic's owner and manager ids.
 */
package com.qm.baike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.baike.adapter.CommentAdapter;
import com.qm.bean.XBResourceInfo;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.group.bean.Post;
import com.qm.group.bean.PostCondition;
import com.qm.group.bean.Topic;
import com.qm.group.common.Constant;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.XbResOutlinkReceiver;
import com.qm.group.service.GroupService;
import com.qm.group.view.GroupChangeTopicLimitView;
import com.qm.group.view.ReplyRelativeLayout;
import com.qm.group.view.TopicPopupView;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.ui.HomeTitleUI;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbBookBox;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaikeCommentActivity extends BaseActivity
		implements ReplyRelativeLayout.Callback,
		TopicPopupView.PopupOptionClickListener,
		View.OnClickListener, CommentAdapter.CallBack, CommentAdapter.PostOperateInterface,
		GroupChangeTopicLimitView.Callback {

	/**
	 * Intent extra carrying the id whose comments are shown; onCreate calls finish() and builds no
	 * views when it is absent.
	 */
	public static final String INTENT_BAIKEID = "com.qm.baike.activity.BaikeCommentActivity.INTENT_TOPICID";
	/**
	 * Page size for both PostCondition objects and the starting capacity of the morePosts buffer.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Base paddings before scaling; getHeaderView multiplies them by Manager.getUiScale and
	 * truncates to int, so a scale of 1.5 gives 25 px horizontally (17 × 1.5 = 25.5) and 37 px
	 * vertically (25 × 1.5 = 37.5).
	 */
	private static final int BASE_PADDINGH = 17;
	private static final int BASE_PADDINGV = 25;

	/**
	 * Id from the intent, passed to every detail, limit and publish request.
	 */
	private String topicId;
	/**
	 * Filled in place by getTopicDetail on a worker thread; the 200 message reads the header from
	 * it, and topic.posts keeps every loaded post in order so loadingMoreData can find the last
	 * floor.
	 */
	private Topic topic;
	/**
	 * Buffer that one page request fills on the worker thread; the MORE_SUCCEED handler copies it
	 * into the adapter and topic.posts and then empties it for the next page.
	 */
	private ArrayList<Post> morePosts;

	private RelativeLayout mainLayout;
	private PullToRefreshListView pullToRefreshListView;
	private CommentAdapter adapter;
	private View failedView;
	private TextView failedTextView;
	private ReplyRelativeLayout replyView;
	private TopicPopupView popupView;
	private XbBookBox bookBox;
	private XbMessageBox msgBox;

	private TextView tv_topicname;
	private TextView tv_collect;
	private TextView tv_like;
	private TextView tv_postnum;
	private TextView tv_limit;
	private TextView tv_del;

	private Drawable drawable_like;
	private Drawable drawable_like_selected;
	private Drawable drawable_collect;
	private Drawable drawable_collect_selected;
	private Drawable drawable_limit_open;
	private Drawable drawable_limit_closepost;
	private Drawable drawable_limit_only;
	/**
	 * Query for the next page (topic id, page size, type and floor); loadingMoreData moves its
	 * floor forward before each page request.
	 */
	private PostCondition condition;
	/**
	 * Built with the same arguments as condition; loadFailed copies it back into condition after a
	 * failed load.
	 */
	private PostCondition copyCondition;
	/**
	 * Id of the post being replied to, or null for a reply to the item itself; setTarget sets it,
	 * and a successful post or the start of a touch scroll clears it.
	 */
	private String targetId;
	/**
	 * One flag shared by the detail load, pull-to-refresh and paging, so only one of these
	 * requests starts at a time. A detail request clears it on the worker thread after posting its
	 * result message; a page load clears it on the main thread once its result is handled.
	 */
	private volatile boolean loading = false;
	/**
	 * Created with this activity but holds it only through a WeakReference, so queued messages do
	 * not keep a finished activity alive.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	/**
	 * Created on first use by showProgressDialog and reused for every later operation.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created and registered in resumeRegistReceiver, unregistered in pauseUnRegistReceiver.
	 */
	XbResOutlinkReceiver xbResOutlinkReceiver;
	private XbLoadingBar loadingBar;

	private ImageView iconHot;
	private ImageView iconNew;
	private ImageView iconQuality;
	private ImageView iconRecommend;
	private GroupChangeTopicLimitView limitView;

	private static final String PHOTO_TYPE_FILTER = "image/*";
	private static final String STATE_CAMERA_FILE = "com.qm.baike.activity.BaikeCommentActivity.STATE_CAMERA_FILE";
	private static final int REQUEST_CODE_ALBUM = 2001;
	private static final int REQUEST_CODE_CAMERA = 2002;
	/**
	 * File name of the pending camera shot inside Constant.PATH_GROUP_CAMERA_TEMP; it is saved in
	 * the instance state so onActivityResult can still find the file if the activity is recreated
	 * while the camera app is in front.
	 */
	private String mCameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the pending camera file name before anything can deliver a camera result.
		if (savedInstanceState != null) {
			mCameraFile = savedInstanceState.getString(STATE_CAMERA_FILE);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null
				&& bundle.containsKey(INTENT_BAIKEID)) {
			topicId = bundle
					.getString(INTENT_BAIKEID);
		} else {
			// Without an id nothing can be loaded, so the activity closes; the return skips all
			// view setup.
			finish();
			return;
		}

		mainLayout = (RelativeLayout) View
				.inflate(this, R.layout.group_layout_topic_detail, null);
		setContentView(mainLayout);

		// Both conditions are built from the same arguments, so copyCondition starts out equal to
		// the first query.
		topic = new Topic();
		condition = new PostCondition(topicId, PAGE_SIZE);
		copyCondition = new PostCondition(topicId, PAGE_SIZE);
		
		findViewById(R.id.group_topic_detail_ll_od).setVisibility(View.GONE);
		
		// Only the back callback does anything, closing the activity; search and option are left
		// empty.
		HomeTitleUI titleUI = HomeTitleUI.setup(this, (RelativeLayout) findViewById(R.id.group_topic_detail_title), Manager.getUiScale(this), new HomeTitleUI.Callback() {
			@Override
			public void onSeachClick() {
			}
			
			@Override
			public void onOptionClick() {
			}
			
			@Override
			public void onBackClick() {
				finish();
			}
		}, true, false);
		titleUI.setTitle(getResources().getString(R.string.baike_Comment));
		titleUI.setId(R.id.hometitleui);

		final RelativeLayout view = (RelativeLayout) findViewById(R.id.group_topic_detail_content);
		popupView = new TopicPopupView(this);
		popupView.setListener(this);
		popupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// On every layout pass the popup is resized to the content area's current height; the
		// listener stays registered, so later size changes reach the popup too.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						popupView.changeHeight(view.getHeight());
					}
				});
		view.addView(popupView);

		replyView = (ReplyRelativeLayout) findViewById(R.id.group_topic_detail_reply);
		replyView.setCallback(this);
		findViewById(R.id.group_topic_detail_reply_send).setOnClickListener(
				this);

		failedView = findViewById(R.id.group_topic_detail_ll_getfailed);
		failedTextView = (TextView) findViewById(R.id.group_topic_detail_tv_getfailed);
		failedView.setOnClickListener(this);

		// Gives this view the same height as the reply box's minimum height.
		findViewById(R.id.group_topic_detail_reply_copy).getLayoutParams().height = replyView
				.getMinHeight();

		morePosts = new ArrayList<Post>(PAGE_SIZE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.group_topic_detail_lv);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull-to-refresh header with the current date and time in
						// abbreviated form before the reload starts.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// GetDataTask reloads the item details; it does nothing if another load
						// already holds the loading flag.
						new GetDataTask().execute();
					}
				});
		// getHeaderView also assigns the header text views, icons and drawables, so it must run
		// here before any handler message uses them.
		adapter = new CommentAdapter(this, this, getHeaderView(), this);
		pullToRefreshListView.setAdapter(adapter);
		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row starts the next page; loadPostByCondition drops
						// the call while another load is running.
						loadingMoreData();
					}
				});
		pullToRefreshListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					// Last reported first position and count, so dealHideViews runs only when the
					// visible range changes, not on every scroll callback.
					int firstv = -1;
					int vcount = -1;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							// A touch scroll closes the keyboard and the face and image panels and
							// drops any pending reply target along with its text.
							checkTarget();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// 根据可见Item情况进行操作
						if (firstv != firstVisibleItem
								|| vcount != visibleItemCount) {
							firstv = firstVisibleItem;
							vcount = visibleItemCount;

							// Turns the list's visible range into the range passed to the adapter:
							// with first 3 and count 5 the range becomes 2..6; with first 0 and
							// count 5 the count drops to 4 and the range is 0..3.
							if (firstVisibleItem > 0) {
								firstVisibleItem--;
							} else if (firstVisibleItem == 0) {
								visibleItemCount--;
							}
							adapter.dealHideViews(firstVisibleItem,
									firstVisibleItem + visibleItemCount - 1);
						}
					}
				});

		float uiScale = Manager.getUiScale(this);

		// The data area stays hidden until a successful detail load (message 200) shows it.
		findViewById(R.id.group_topic_detail_data).setVisibility(View.GONE);
		// The limit picker covers the screen below the title bar and is added after the content,
		// so it draws on top when shown.
		limitView = new GroupChangeTopicLimitView(getApplicationContext(), uiScale, this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = TitleBarView.height;
		limitView.setLayoutParams(params);
		mainLayout.addView(limitView);

		loadingBar = XbLoadingBar.build(mainLayout, this);
		// Starts the first detail load with the worker sleeping 150 ms before the request.
		loadTopicDetail(150);
	}

	@Override
	protected void onResume() {
		// The loading bar, book box and message box are rebuilt on every resume; msgBox and
		// bookBox stay null until the first onResume has run.
		loadingBar = XbLoadingBar.build(mainLayout, this);
		bookBox = XbBookBox.build(mainLayout, this);
		msgBox = XbMessageBox.build(mainLayout, this);
		// Registered before super.onResume and unregistered in onPause, so link clicks are handled
		// only while the activity is in the foreground.
		resumeRegistReceiver();
		super.onResume();
		// The last argument is false on resume and true on pause, marking entry to and exit from
		// the page for statistics.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getBasePageName(), false);
	}

	@Override
	protected void onPause() {
		pauseUnRegistReceiver();
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getBasePageName(), true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file name across recreation; it is restored at the top of
		// onCreate.
		outState.putString(STATE_CAMERA_FILE, mCameraFile);
	}

	@Override
	public String getBasePageName() {
		// The page name is the same title string set on the title bar, and onResume and onPause
		// report it.
		return new StringBuilder(
				getResources().getString(R.string.baike_Comment)).toString();
	}

	@Override
	public void showViewSelectedImage() {
		popupView.showImageView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first tries to close the popup options; only if that closes nothing is the limit
		// view tried, and only if neither closes anything does the activity handle the key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (popupView.hideOption() || limitView.hide())) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void optionClick(int id) {
		// The option panel is closed before either picker starts.
		popupView.hideOption();
		switch (id) {
		case R.id.BTN_ID_OPTION_CAMERA:
			// A millisecond timestamp gives each shot a new name; any file already under that name
			// is deleted so an old image is never taken for the new shot.
			mCameraFile = System.currentTimeMillis() + ".jpg";
			File f_file = new File(Constant.PATH_GROUP_CAMERA_TEMP, mCameraFile);
			if(f_file.exists()){
				f_file.delete();
			}
			Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Passing EXTRA_OUTPUT makes the camera write the full image to this file instead of
			// returning a thumbnail in the result intent.
			intentc.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f_file));
			startActivityForResult(intentc, REQUEST_CODE_CAMERA);
			break;
		case R.id.BTN_ID_OPTION_PHOTO:
			Intent intenta = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 启动相册
			intenta.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PHOTO_TYPE_FILTER);
			startActivityForResult(intenta, REQUEST_CODE_ALBUM);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				if (mCameraFile != null) {
					File temp = new File(Constant.PATH_GROUP_CAMERA_TEMP,
							mCameraFile);
					if (temp.exists()) {
						// The file exists only if the camera wrote it; its path is added to the
						// reply box and the method returns before the error dialog.
						replyView.addBitmap(temp.getAbsolutePath());
						return;
					}
				}
				// Reached when there is no pending name or no file; msgBox is null until onResume
				// has built it, hence the check.
				if (msgBox != null) {
					msgBox.showMessageBox(getString(R.string.dlg_ErrorTitle),
							getString(R.string.dlg_ErrorContent), null,
							getString(R.string.dlg_BtnKnow), null, null, true,
							true, -78586,
							-5592406,
							-78586);
				}
			} else if (requestCode == REQUEST_CODE_ALBUM) {
				if (data != null) {
					// The picked content Uri is resolved to a local file by
					// GroupUtils.getFileByUri and its absolute path is attached.
					replyView.addBitmap(GroupUtils
							.getFileByUri(data.getData(), this)
							.getAbsolutePath());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.group_topic_detail_reply_send) {
			// Sending first closes the keyboard and the face and image panels, then either
			// explains that posting is turned off or publishes.
			replyView.hideImm();
			replyView.hideFaceView();
			replyView.hideImgView();
			if (!replyView.isPostEnabled()) {
				Toast.makeText(
						this,
						this.getString(R.string.baike_CommentFob),
						Toast.LENGTH_LONG).show();
			} else {
				publishPost();
			}
		} else if (v.getId() == R.id.group_topic_detail_header_limit) {
			// Only owners and managers can open the limit picker; it opens preset to the topic's
			// current limit.
			if (isManager()) {
				limitView.show(topic.getLimit());
			}
		} else if (v.getId() == R.id.group_topic_detail_header_del) {
			delTopic(topic.getOrid());
		} else if (v.getId() == R.id.group_topic_detail_ll_getfailed) {
			// Tapping the failure view retries the detail load with no delay.
			loadTopicDetail(0);
		}
	}

	/**
	 * Asks for confirmation first; the request runs on the thread pool behind a non-cancelable
	 * progress dialog, and the handler closes the activity on success or shows the server or
	 * network message on failure.
	 */
	private void delTopic(final String id) {
		msgBox.showMessageBox(getString(R.string.dlg_DeleteTitle),
				getString(R.string.dlg_DeleteContent),
				getString(R.string.dlg_BtnConfirm),
				getString(R.string.dlg_BtnCancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						msgBox.dismiss();
						showProgressDialog(getResources().getString(
								R.string.dlg_Deleting), false);
						ManagerInterface.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								ResponseMessage rm = GroupService.getInstance()
										.delTopic(id);
								// A null response or a non-success status is treated as a network
								// failure; a server refusal carries the server's own message.
								if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
									if (rm.getResult() == ResponseMessage.RESULT_OK) {
										uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELTOPIC_SUCCEED).sendToTarget();
									} else {
										uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELTOPIC_FAILED, getResources().getString(R.string.dlg_DeleteFailed) + rm.getMessage()).sendToTarget();
									}
								} else {
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELTOPIC_FAILED, getResources().getString(R.string.dlg_DeleteFailedForNetWork)).sendToTarget();
								}
							}
						});
					}
				}, null, true, true, -78586,
				-5592406, -78586);
	}

	@Override
	public void changeLimit(final int limit) {
		showProgressDialog(getResources().getString(R.string.waiting), false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = GroupService.getInstance().setTopicLimit(
						topicId, limit);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						topic.setLimit(limit);
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_SETLIMIT_SUCCEED).sendToTarget();
					} else {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_SETLIMIT_FAILED, "操作失败：" + rm.getMessage()).sendToTarget();
					}
				} else {
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_SETLIMIT_FAILED, getResources().getString(R.string.dlg_FailedForNetWork)).sendToTarget();
				}
			}
		});
	}

	/**
	 * Synchronized on the activity, the same monitor GetDataTask locks, so checking and setting
	 * loading cannot interleave with the other loads. A call made while a load is running is
	 * dropped, not queued.
	 */
	private synchronized void loadTopicDetail(final int delay) {
		if (!loading) {
			loading = true;
			// arg1 stays 0 here, so the handler shows the full loading bar.
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {

					try {
						// The delay runs on the worker thread; if the sleep is interrupted the
						// request still goes ahead.
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					ResponseMessage rm = GroupService.getInstance()
							.getTopicDetail(topicId, condition.type, topic);
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						if (rm.getResult() == ResponseMessage.RESULT_OK) {
							// Codes 200 (detail loaded) and -1 (no usable response) match literal
							// cases in UIHandler, not named constants.
							uiHandler.obtainMessage(200).sendToTarget();
						} else {
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage())
									.sendToTarget();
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
	 * Copies copyCondition back into condition through PostCondition.update, so the next load
	 * starts from the values copyCondition holds.
	 */
	private void loadFailed() {
		condition.update(copyCondition);
	}

	/**
	 * Owners and managers always see the limit label and their reply box is left as it is. Other
	 * users see it only when the limit is 2, which also turns posting off; any other limit hides
	 * the label and turns posting back on.
	 */
	public void updateViewOnLimitChange() {
		if (isManager()) {
			tv_limit.setVisibility(View.VISIBLE);
		} else {
			if (topic.getLimit() == 2) {
				tv_limit.setVisibility(View.VISIBLE);
				replyView.setPostEnabled(false);
			} else {
				tv_limit.setVisibility(View.GONE);
				replyView.setPostEnabled(true);
			}
		}

		// Picks the label's icon and text for limits 0, 1 and 2; any other value leaves the label
		// as it was.
		if (topic.getLimit() == 1) {
			tv_limit.setCompoundDrawables(drawable_limit_only, null, null, null);
			tv_limit.setText(Topic.getLimitName(1));
		} else if (topic.getLimit() == 0) {
			tv_limit.setCompoundDrawables(drawable_limit_open, null, null, null);
			tv_limit.setText(Topic.getLimitName(0));
		} else if (topic.getLimit() == 2) {
			tv_limit.setCompoundDrawables(drawable_limit_closepost, null, null,
					null);
			tv_limit.setText(Topic.getLimitName(2));
		}
	}

	/**
	 * Shows the full-screen failure view with the given text; onClick retries the load when it is
	 * tapped.
	 */
	private void showFailedView(String msg) {
		failedTextView.setText(msg);
		failedView.setVisibility(View.VISIBLE);
	}

	/**
	 * Calling this while the dialog is already showing only changes its message and indeterminate
	 * mode, so consecutive operations reuse one dialog.
	 */
	private void showProgressDialog(String message, boolean indeterminate) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(indeterminate);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void checkTarget() {
		replyView.hideImm();
		replyView.hideFaceView();
		replyView.hideImgView();
		// The reply text is cleared only when a target was set, so a draft reply to the item
		// itself survives scrolling.
		if (targetId != null) {
			targetId = null;
			replyView.clearContent(null);
		}
	}

	@Override
	public void loadingMoreData() {
		// The next page is asked for after the floor of the last loaded post; with no posts loaded
		// the floor is left as it is.
		if (topic.posts.size() > 0) {
			condition.setFloor(topic.posts.get(topic.posts.size() - 1).floor);
		}
		loadPostByCondition(false);
	}

	/**
	 * clear picks how the page is used: false appends it and true replaces the list. The flag
	 * travels as arg2 (0 append, 1 replace), and arg1 is 1 only when the page returned posts. For
	 * MORE messages, loading is cleared in the handler, not on this thread.
	 */
	private synchronized void loadPostByCondition(final boolean clear) {
		if (!loading) {
			loading = true;
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_MORE);

			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					int exchange = 0;
					ResponseMessage rm = GroupService.getInstance()
							.getPostListByCondition(condition, morePosts);
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						if (rm.getResult() == ResponseMessage.RESULT_OK) {
							// A page of 20 posts gives 1 and the label that invites more loading;
							// an empty page gives 0 and the label saying there are no more
							// replies.
							exchange = morePosts.size() > 0 ? 1 : 0;
							uiHandler.obtainMessage(
											UIHandler.MSG_WHAT_MORE_SUCCEED,
											exchange, !clear ? 0 : 1,
											exchange == 1 ? "加载更多···"
													: "没有更多回复内容~")
									.sendToTarget();
						} else { // 为服务端返回的消息
							// On failure exchange is still 0 and the text is the server's message,
							// or the network message below.
							uiHandler.obtainMessage(
									UIHandler.MSG_WHAT_MORE_FAILED, exchange,
									!clear ? 0 : 1, rm.getMessage())
									.sendToTarget();
						}
					} else {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_FAILED,
								exchange, !clear ? 0 : 1, "由于网络原因加载失败")
								.sendToTarget();
					}

				}
			});
		}
	}

	@Override
	public void setTarget(String postId, String uname) {
		// The draft and the reply hint are reset only when the target changes, so tapping the same
		// post again keeps the text already typed; the editor opens either way. postId must not be
		// null because equals is called on it.
		if (!postId.equals(targetId)) {
			targetId = postId;
			replyView.clearContent("回复" + uname);
		}
		replyView.startEdit();
	}

	private void publishPost() {
		// A checkUser result of 1 opens the login prompt and sends nothing.
		if(GroupUtils.checkUser() == 1){
			msgBox.showToLogin(this, "您还没有登录！");
		} else {
			showProgressDialog("提交评论", false);
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Text that is empty or made only of spaces is rejected on the worker
						// thread; the dialog is dismissed and a toast is shown with duration arg1
						// 0, which is Toast.LENGTH_SHORT.
						if (replyView.getContent() == null
								|| replyView.getContent().replace(" ", "")
										.equals("")) {
							uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "回复内容不能为空！").sendToTarget();
						} else {
							// Sends the account id, item id, reply target (null for a reply to the
							// item itself), text and attached image paths.
							JSONObject resultJsonObject = GroupService
									.getInstance().publishPost(
											Manager.accountInfo.getSuberId(),
											topicId, targetId, null, 0,
											replyView.getContent(),
											replyView.bitmapPaths, 0);
							System.out.println("result:" + resultJsonObject);
							String msgString = "-_-";
							// A result of 0 is success. Any other result shows the server's
							// message if there is one, and a missing result key shows the fallback
							// text.
							if (resultJsonObject.containsKey("result")) {
								int result = resultJsonObject
										.getInteger("result");
								if (result == 0) {
									uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_POST_SUCCESS);
								} else {
									if (resultJsonObject
											.containsKey("message")) {
										msgString = resultJsonObject
												.getString("message");
									}
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_POST_FAILED, msgString).sendToTarget();
								}
							} else {
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_POST_FAILED,msgString).sendToTarget();
							}
						}
					} catch (Exception e) {
						// Any exception here, including one from a null result object, ends as
						// POST_FAILED with the fallback text, so the progress dialog is always
						// closed.
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_POST_FAILED, "-_-").sendToTarget();
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs on the thread that created it, the main thread here, and is the only place loaded data
	 * reaches the header and list. The message codes must stay distinct from the literal 200 and
	 * -1 cases.
	 */
	private static class UIHandler extends Handler {

		static final int MSG_WHAT_START_NETWORK = 1;
		static final int MSG_WHAT_GET_FAILED = 2;
		static final int MSG_WHAT_JOIN_SUCCEED = 3;
		static final int MSG_WHAT_JOIN_FAILED = 4;
		static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 7;
		static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 8;
		static final int MSG_WHAT_SHOW_TOAST = 9;
		static final int MSG_WHAT_POST_SUCCESS = 10;
		static final int MSG_WHAT_POST_FAILED = 11;
		public static final int MSG_WHAT_START_MORE = 12;
		private static final int MSG_WHAT_MORE_SUCCEED = 13;
		private static final int MSG_WHAT_MORE_FAILED = 14;
		private static final int MSG_WHAT_LIKE_SUCCEED = 15;
		private static final int MSG_WHAT_LIKE_FAILED = 16;
		private static final int MSG_WHAT_COLLECT_SUCCEED = 17;
		private static final int MSG_WHAT_COLLECT_FAILED = 18;
		private static final int MSG_WHAT_DELPOST_SUCCEED = 19;
		private static final int MSG_WHAT_DELPOST_FAILED = 20;
		static final int MSG_WHAT_SETLIMIT_SUCCEED = 25;
		static final int MSG_WHAT_SETLIMIT_FAILED = 26;
		static final int MSG_WHAT_SHIELDPOST_SUCCEED = 23;
		static final int MSG_WHAT_SHIELDPOST_FAILED = 24;
		static final int MSG_WHAT_DELTOPIC_SUCCEED = 21;
		static final int MSG_WHAT_DELTOPIC_FAILED = 22;

		private final WeakReference<BaikeCommentActivity> ref;

		protected UIHandler(BaikeCommentActivity act) {
			ref = new WeakReference<BaikeCommentActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			BaikeCommentActivity act = ref.get();
			// Once the activity has been collected, messages still in the queue are dropped
			// without effect.
			if (act != null) {
				switch (msg.what) {
				case MSG_WHAT_START_NETWORK:
					act.failedView.setVisibility(View.GONE);
					// arg1 1 comes from pull-to-refresh, whose own indicator is showing, so the
					// loading bar is skipped.
					if (msg.arg1 != 1) {
						act.loadingBar.show();
					}
					break;
				case MSG_WHAT_GET_FAILED:
					// 列表中除表头和加载项外还有内容时仅提示
					if (act.adapter.getCount() > 2) {
						Toast.makeText(act, "加载失败："
								+ msg.obj, Toast.LENGTH_LONG).show();
					} else {
						// With only the header and loading rows there is nothing to keep, so the
						// full failure view is shown and tapping it retries.
						act.showFailedView("加载失败："
								+ msg.obj + ",轻触屏幕重试！");
					}
					act.loadingBar.hide();
					act.loadFailed();
					break;
				case MSG_WHAT_JOIN_SUCCEED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					break;
				case MSG_WHAT_JOIN_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					break;
				case MSG_WHAT_SHOW_PROGRESSDIALOG:
					act.showProgressDialog((String) msg.obj, false);
					break;
				case MSG_WHAT_DISMISS_PROGRESSDIALOG:
					act.dismissProgressDialog();
					break;
				case MSG_WHAT_SHOW_TOAST:
					// arg1 carries the toast duration from the sender.
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();
					break;
				case MSG_WHAT_POST_SUCCESS:
					// Clears the reply target and draft after a successful post; the list itself
					// is not reloaded here.
					act.targetId = null;
					act.replyView.clearContent(null);
					act.dismissProgressDialog();
					Toast.makeText(act, "回复成功", Toast.LENGTH_LONG).show();
					break;
				case MSG_WHAT_POST_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, "回复失败：" + msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_START_MORE:
					act.adapter.startLoading();
					break;
				case MSG_WHAT_MORE_SUCCEED:
					// arg2 0 appends the page to both the adapter and topic.posts; arg2 1 replaces
					// both and sets the adapter on the list again. morePosts is emptied last so
					// the next request starts from an empty buffer.
					if (msg.arg2 == 0) {
						act.adapter.addPosts(act.morePosts);
						act.topic.posts.addAll(act.morePosts);
						act.morePosts.clear();
					} else {
						act.adapter.setPosts(act.morePosts);
						act.pullToRefreshListView.setAdapter(act.adapter);
						act.topic.posts.clear();
						act.topic.posts.addAll(act.morePosts);
						act.morePosts.clear();
					}
					// arg1 1 means the page was non-empty, and obj is the footer text chosen on
					// the worker thread.
					act.adapter.endLoading(msg.arg1 == 1, (String) msg.obj);
					act.loading = false;
					break;
				case MSG_WHAT_MORE_FAILED:
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					// The footer falls back to the load-more label so scrolling to the end
					// retries; condition is reset only when the failed load was a replacing one.
					act.adapter.endLoading(false, "加载更多···");
					
					if (msg.arg2 == 1) {
						act.loadFailed();
					}
					act.loading = false;
					break;
				case MSG_WHAT_LIKE_SUCCEED:
					act.dismissProgressDialog();
					// arg1 tells which action succeeded; the count and icon are updated locally
					// without reloading the item.
					if (msg.arg1 == 1) {// 点赞成功
						act.topic.isLike = true;
						act.topic.upLikeNum();
						act.tv_like.setText(act.topic.getLikeNumStr());
						act.tv_like.setCompoundDrawables(
								act.drawable_like_selected, null, null, null);
					} else {// 取消点赞成功
						act.topic.isLike = false;
						act.topic.downLikeNum();
						act.tv_like.setCompoundDrawables(act.drawable_like, null,
								null, null);
						act.tv_like.setText(act.topic.getLikeNumStr());
					}
					break;
				case MSG_WHAT_LIKE_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				case MSG_WHAT_COLLECT_SUCCEED:
					act.dismissProgressDialog();
					// arg1 1 means the item is now saved; the icon and text switch to the un-save
					// state, and the other branch does the reverse.
					if (msg.arg1 == 1) {// 收藏成功
						act.topic.isCollect = true;
						act.tv_collect.setCompoundDrawables(
								act.drawable_collect_selected, null, null, null);
						act.tv_collect.setText("取消收藏");
					} else {// 取消收藏成功
						act.topic.isCollect = false;
						act.tv_collect.setCompoundDrawables(
								act.drawable_collect, null, null, null);
						act.tv_collect.setText("收藏");
					}
					break;
				case MSG_WHAT_COLLECT_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				case MSG_WHAT_DELPOST_SUCCEED:
					act.dismissProgressDialog();
					// obj is the id of the deleted post, and the adapter removes that post.
					act.adapter.delPost((String) msg.obj);
					Toast.makeText(act, "删除评论成功！", Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_DELPOST_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_DELTOPIC_SUCCEED:
					act.dismissProgressDialog();
					Toast.makeText(act, "删除话题成功！", Toast.LENGTH_SHORT).show();
					// After the item is deleted there is nothing left to show, so the activity
					// closes.
					act.finish();
					break;
				case MSG_WHAT_DELTOPIC_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_SHIELDPOST_SUCCEED:
					act.dismissProgressDialog();
					((Post)msg.obj).changeHideState();
					act.adapter.notifyDataSetChanged();
					break;
				case MSG_WHAT_SHIELDPOST_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_SETLIMIT_SUCCEED:
					act.dismissProgressDialog();
					// topic already holds the new limit, set on the worker thread before this
					// message was posted.
					act.updateViewOnLimitChange();
					break;
				case MSG_WHAT_SETLIMIT_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 200:
					// topic was filled in place by getTopicDetail before this message was sent.
					Topic topic = act.topic;
					act.tv_topicname.setText(topic.getName());
					act.tv_postnum.setText(StringUtil.getViewNumString(topic.postNum));
					act.tv_like.setText(topic.getLikeNumStr());

					act.iconHot.setVisibility(topic.isHot ? View.VISIBLE
							: View.GONE);
					// The new badge shows when the creation time is within one hour (3,600,000 ms)
					// of now in either direction; an item created 30 minutes ago gives 1,800,000
					// and is badged.
					act.iconNew.setVisibility(Math.abs(System
							.currentTimeMillis() - topic.ctime) < 60 * 60 * 1000 ? View.VISIBLE
							: View.GONE);
					act.iconQuality
							.setVisibility(topic.isQuality ? View.VISIBLE
									: View.GONE);
					act.iconRecommend
							.setVisibility(topic.isRecommend ? View.VISIBLE
									: View.GONE);

					if (topic.isCollect) {
						act.tv_collect.setCompoundDrawables(
								act.drawable_collect_selected, null, null, null);
						act.tv_collect.setText("取消收藏");
					} else {
						act.tv_collect.setCompoundDrawables(
								act.drawable_collect, null, null, null);
						act.tv_collect.setText("收藏");
					}
					if (topic.isLike) {
						act.tv_like.setCompoundDrawables(
								act.drawable_like_selected, null, null, null);
					} else {
						act.tv_like.setCompoundDrawables(act.drawable_like,
								null, null, null);
					}

					// The limit label and the delete button depend on the owner and manager ids
					// that arrive with the details, so they are set only after a load.
					act.updateViewOnLimitChange();
					if (act.canDelTopic()) {
						act.tv_del.setVisibility(View.VISIBLE);
					} else {
						act.tv_del.setVisibility(View.GONE);
					}
					
					// The loaded posts replace the adapter's list, and the adapter is set again so
					// the list rebuilds from the start.
					act.adapter.setPosts(topic.posts);
					act.pullToRefreshListView.setAdapter(act.adapter);
					act.findViewById(R.id.group_topic_detail_data)
							.setVisibility(View.VISIBLE);
					act.loadingBar.hide();
					break;
				case -1:
					// Same split as GET_FAILED: a toast when the list already has content, the
					// failure view when it is empty, and then the condition is reset.
					if (act.adapter.getCount() > 2) {
						Toast.makeText(act, "由于网络原因加载失败！", Toast.LENGTH_LONG).show();
					} else {
						act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
					}
					act.loadingBar.hide();
					act.loadFailed();
					break;
				default:
					break;
				}
				// Each handled case still reaches Handler's default handling.
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * doInBackground only queues the request on the thread pool and returns, so onPostExecute ends
	 * the refresh indicator without waiting for the response; the result still comes through
	 * UIHandler.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Locks the activity, the same monitor as loadTopicDetail and loadPostByCondition, so
			// only one of them can claim the loading flag.
			synchronized (BaikeCommentActivity.this) {
			if (!loading) {
				loading = true;
				// arg1 1 tells the handler this is a pull-to-refresh, which skips the loading bar.
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_START_NETWORK, 1, 0)
						.sendToTarget();
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						ResponseMessage rm = GroupService.getInstance()
								.getTopicDetail(topicId, condition.type, topic);
						if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
							if (rm.getResult() == ResponseMessage.RESULT_OK) {
								uiHandler.obtainMessage(200).sendToTarget();
							} else {
								uiHandler
										.obtainMessage(
												UIHandler.MSG_WHAT_GET_FAILED,
												rm.getMessage()).sendToTarget();
							}
						} else {
							uiHandler.sendEmptyMessage(-1);
						}

						// Cleared on the worker thread after the result message has been posted.
						loading = false;
					}
				});
			}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	public void resumeRegistReceiver() {
		// The receiver and its callback are created once; each resume registers the same instance
		// again.
		if (xbResOutlinkReceiver == null) {
			xbResOutlinkReceiver = new XbResOutlinkReceiver(
					new XbResOutlinkReceiver.CallBack() {
						@Override
						public void onLinkClick(int type, String id) {
							XBResourceInfo info = new XBResourceInfo(type);
							info.setOrid(id);
							switch (type) {
							// Links of this type open in the book box built in onResume; every
							// other type starts its own activity through XbResourceType.
							case XbResourceType.XBRESTYPE_XINGBOOK: // 此类资源以专家弹框展示
								bookBox.showExpertBox(info);
								break;
							default:
								XbResourceType
										.startResourceActivity(
												BaikeCommentActivity.this,
												info);
								break;
							}
						}
					});
		}
		xbResOutlinkReceiver.register(this);
	}

	public void pauseUnRegistReceiver() {
		// Expects onResume to have run first, because the receiver is created there.
		xbResOutlinkReceiver.unRegister(this);
	}

	/**
	 * Builds the header once: it scales paddings and text sizes by the UI scale, assigns the
	 * header fields used by the handler, and decodes the state drawables reused for the like, save
	 * and limit labels.
	 */
	private ViewGroup getHeaderView() {
		float uiScale = Manager.getUiScale(this);
		final int paddingH = ((int)(BASE_PADDINGH * uiScale));
		final int paddingV = ((int)(BASE_PADDINGV * uiScale));
		
		ViewGroup view = (ViewGroup) View.inflate(this,
				R.layout.group_topic_detail_header, null);
		
		// With a scale of 1.0 the title row gets 17 px at the sides and bottom and 25 px at the
		// top.
		view.findViewById(R.id.group_topic_detail_header_ll_title).setPadding(paddingH, paddingV, paddingH, paddingH);
		
		iconHot = (ImageView) view
				.findViewById(R.id.group_topic_detail_header_hot);
		iconNew = (ImageView) view
				.findViewById(R.id.group_topic_detail_header_new);
		iconQuality = (ImageView) view
				.findViewById(R.id.group_topic_detail_header_quality);
		iconRecommend = (ImageView) view
				.findViewById(R.id.group_topic_detail_header_recommend);

		int padding_Drawable = (int)(uiScale * 7);
		Resources res = getResources();
		// Badges sit 7 × scale px from the left and half the horizontal padding from the top, e.g.
		// 12 px when paddingH is 25.
		iconHot.setPadding(padding_Drawable, paddingH / 2, 0, 0);
		iconHot.setImageBitmap(Manager.decodeBitmap(res,
				R.drawable.group_detail_hot));

		iconNew.setPadding(padding_Drawable, paddingH / 2, 0, 0);
		iconNew.setImageBitmap(Manager.decodeBitmap(res,
				R.drawable.group_detail_new));

		iconQuality.setPadding(padding_Drawable, paddingH / 2, 0, 0);
		iconQuality.setImageBitmap(Manager.decodeBitmap(res,
				R.drawable.group_detail_quality));

		iconRecommend.setPadding(padding_Drawable, paddingH / 2, 0, 0);
		iconRecommend.setImageBitmap(Manager.decodeBitmap(res,
				R.drawable.group_detail_commend));

		tv_topicname = (TextView) view
				.findViewById(R.id.group_topic_detail_header_topicname);
		// Sizes are in raw pixels so they follow the UI scale, e.g. 60 px for the name at scale
		// 1.5.
		tv_topicname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				40 * uiScale);
		tv_topicname.setTextColor(0xff333333);
		
		// Secondary labels use 28 × scale px, e.g. 42 px at scale 1.5.
		float textsize_other = 28 * uiScale;
		int color_other = 0xff999999;

		int paddingDrawable = (int)(uiScale * 7);
		tv_collect = (TextView) view
				.findViewById(R.id.group_topic_detail_header_collect);
		tv_collect.setPadding(paddingH / 2, paddingH, paddingH / 2, paddingH);
		tv_collect.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		tv_collect.setCompoundDrawablePadding(paddingDrawable);
		tv_collect.setTextColor(color_other);
		tv_collect.setOnClickListener(this);
		// The save and like labels start hidden; later updates change only their text and icons.
		tv_collect.setVisibility(View.GONE);

		tv_like = (TextView) view
				.findViewById(R.id.group_topic_detail_header_like);
		tv_like.setPadding(paddingH / 2, paddingH, paddingH / 2, paddingH);
		tv_like.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		tv_like.setCompoundDrawablePadding(paddingDrawable);
		tv_like.setTextColor(color_other);
		tv_like.setOnClickListener(this);
		tv_like.setVisibility(View.GONE);
		
		tv_postnum = (TextView) view
				.findViewById(R.id.group_topic_detail_header_postnum);
		tv_postnum.setPadding(paddingH / 2, paddingH, paddingH / 2, paddingH);
		tv_postnum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		tv_postnum.setTextColor(color_other);
		tv_postnum.setCompoundDrawablePadding(paddingDrawable);

		tv_limit = (TextView) view
				.findViewById(R.id.group_topic_detail_header_limit);
		tv_limit.setPadding(paddingH / 2, paddingH, paddingH / 2, paddingH);
		tv_limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		tv_limit.setTextColor(color_other);
		tv_limit.setCompoundDrawablePadding(paddingDrawable);
		tv_limit.setOnClickListener(this);
		
		tv_del = (TextView) view
				.findViewById(R.id.group_topic_detail_header_del);
		tv_del.setPadding(paddingH / 2, paddingH, paddingH / 2, paddingH);
		tv_del.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		tv_del.setTextColor(color_other);
		tv_del.setCompoundDrawablePadding(paddingDrawable);
		tv_del.setOnClickListener(this);
		
		view.findViewById(R.id.group_topic_detail_header_line1).setVisibility(
				View.GONE);
		view.findViewById(R.id.group_topic_detail_header_line2).setVisibility(
				View.GONE);

		// 一次性绘制以下Drawable
		Bitmap bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_topic_like);
		// setCompoundDrawables draws nothing for a drawable with empty bounds, so each drawable
		// gets bounds equal to its bitmap size.
		drawable_like = new BitmapDrawable(getResources(), bitmap);
		drawable_like
				.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_topic_lick_selected);
		drawable_like_selected = new BitmapDrawable(getResources(), bitmap);
		drawable_like_selected
				.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_topic_collect);
		drawable_collect = new BitmapDrawable(getResources(), bitmap);
		drawable_collect.setBounds(0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_topic_collect_selected);
		drawable_collect_selected = new BitmapDrawable(getResources(), bitmap);
		drawable_collect_selected.setBounds(0, 0,
				bitmap.getWidth(), bitmap.getHeight());

		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_limit_only);
		drawable_limit_only = new BitmapDrawable(getResources(), bitmap);
		drawable_limit_only
				.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_limit_open);
		drawable_limit_open = new BitmapDrawable(getResources(), bitmap);
		drawable_limit_open
				.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_limit_closepost);
		drawable_limit_closepost = new BitmapDrawable(getResources(), bitmap);
		drawable_limit_closepost.setBounds(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		
		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_topic_icon_del);
		// The delete and post-count icons never change, so they are set directly and not kept in
		// fields.
		Drawable drawable_del = new BitmapDrawable(getResources(), bitmap);
		drawable_del.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		tv_del.setCompoundDrawables(drawable_del, null, null, null);
		
		bitmap = Manager.decodeBitmap(getResources(),
				R.drawable.group_post_icon_invalid);
		Drawable drawable_post = new BitmapDrawable(getResources(), bitmap);
		drawable_post.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		tv_postnum.setCompoundDrawables(drawable_post, null, null, null);
		return view;
	}

	/**
	 * 判断当前用户是否是显示负责人或管理员
	 */
	public boolean isManager() {
		// -1 stands for no signed-in account, and such a user is never treated as a manager.
		long suberId = -1;
		if (Manager.accountInfo != null) {
			suberId = Manager.accountInfo.getSuberId();
		}

		if (suberId == -1)
			return false;

		if (suberId == topic.getGroupOwnerId()) {
			return true;
		} else {
			// A user who is not the owner is a manager only if their id appears in the manager id
			// array; a null or empty array means no managers.
			long[] managerIds = topic.getGroupManagerIds();
			if (managerIds != null && managerIds.length > 0) {
				for (long id : managerIds) {
					if (suberId == id) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 判断当前用户是否可以删除帖子
	 */
	public boolean canDelTopic() {
		// Uses the same owner-or-manager rule as isManager; the header's delete button is shown
		// only when this returns true.
		long suberId = -1;
		if (Manager.accountInfo != null) {
			suberId = Manager.accountInfo.getSuberId();
		}

		if (suberId == -1)
			return false;

		if (suberId == topic.getGroupOwnerId()) {
			return true;
		} else {
			long[] managerIds = topic.getGroupManagerIds();
			if (managerIds != null && managerIds.length > 0) {
				for (long id : managerIds) {
					if (suberId == id) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean canDelPost(long posterId) {
		// The result depends only on the signed-in account's role in the group; posterId does not
		// enter the check.
		long suberId = -1;
		if (Manager.accountInfo != null) {
			suberId = Manager.accountInfo.getSuberId();
		}

		if (suberId == -1)
			return false;
		
		if (suberId == topic.getGroupOwnerId()) {
			return true;
		} else {
			long[] managerIds = topic.getGroupManagerIds();
			if (managerIds != null && managerIds.length > 0) {
				for (long id : managerIds) {
					if (suberId == id) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void delPost(final String postId) {
		// Asks for confirmation first; on confirm the request runs on the thread pool behind a
		// progress dialog, and on success the post id goes to the handler so the adapter can
		// remove that post.
		msgBox.showMessageBox("删除", "确定删除该回复？", "确定删除", "取消删除",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						msgBox.dismiss();
						showProgressDialog("正在删除回复···", false);
						ManagerInterface.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								ResponseMessage rm = GroupService.getInstance()
										.delPost(postId);
								if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
									if (rm.getResult() == ResponseMessage.RESULT_OK) {
										uiHandler
												.obtainMessage(
														UIHandler.MSG_WHAT_DELPOST_SUCCEED,
														postId).sendToTarget();
									} else {
										uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELPOST_FAILED,"删除回复失败：" + rm.getMessage()).sendToTarget();
									}
								} else {
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELPOST_FAILED, "由于网络原因删除回复失败").sendToTarget();
								}
							}
						});
					}
				}, null, true, true, -78586,
				-5592406, -78586);
	}

	@Override
	public boolean canHidePost(long posterId) {
		// Uses the same owner-or-manager rule as canDelPost; posterId does not enter the check.
		long suberId = -1;
		if (Manager.accountInfo != null) {
			suberId = Manager.accountInfo.getSuberId();
		}

		if (suberId == -1)
			return false;
		
		if (suberId == topic.getGroupOwnerId()) {
			return true;
		} else {
			long[] managerIds = topic.getGroupManagerIds();
			if (managerIds != null && managerIds.length > 0) {
				for (long id : managerIds) {
					if (suberId == id) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void hidePost(final Post post) {
		showProgressDialog("请稍等···", false);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Asks the server for the opposite of the post's current hidden state; the success
				// handler flips the local state the same way.
				ResponseMessage rm = GroupService.getInstance().hidePost(post.id, !post.isHide());
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						uiHandler
								.obtainMessage(
										UIHandler.MSG_WHAT_SHIELDPOST_SUCCEED,
										post).sendToTarget();
					} else {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHIELDPOST_FAILED,"操作失败：" + rm.getMessage()).sendToTarget();
					}
				} else {
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHIELDPOST_FAILED, "由于网络原因屏蔽回复失败，请稍后再试").sendToTarget();
				}
			}
		});
	}
}
