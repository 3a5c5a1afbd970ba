/*
 * Topic detail screen. onCreate reads the topic id, builds the title bar, image popup, reply box,
 * pull-to-refresh list and limit panel, then starts the first load. Every network call runs on
 * ManagerInterface.threadPool and reports back through UIHandler, which holds the activity weakly
 * and applies results to the topic and views on the UI thread. One loading flag keeps a full
 * reload and a paged load of more replies from running together. Paging moves condition's floor
 * forward and restores it from copyCondition on failure. Owner or manager rights gate deleting the
 * topic, deleting or hiding replies, and changing the reply limit.
 */
package com.qm.group.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.bean.XBResourceInfo;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.group.adapter.TopicPostAdapter;
import com.qm.group.bean.Group;
import com.qm.group.bean.JoinResult;
import com.qm.group.bean.Post;
import com.qm.group.bean.PostCondition;
import com.qm.group.bean.Topic;
import com.qm.group.common.Constant;
import com.qm.group.common.FaceConversionUtil;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.helper.XbResOutlinkReceiver;
import com.qm.group.service.GroupService;
import com.qm.group.view.GroupChangeTopicLimitView;
import com.qm.group.view.ReplyRelativeLayout;
import com.qm.group.view.TopicPopupView;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbBookBox;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 话题详情：主题与回复（分页），回复主题或回复某条回复，点赞、收藏、举报；圈主/管理员可删除话题、删除/屏蔽回复、设置回复权限
 */
public class GroupTopicDetail extends BaseActivity implements ReplyRelativeLayout.Callback, TopicPopupView.PopupOptionClickListener,
		View.OnClickListener, TopicPostAdapter.CallBack, TopicPostAdapter.PostOperateInterface, GroupChangeTopicLimitView.Callback {

	/**
	 * A required extra; without it onCreate finishes the activity at once.
	 */
	public static final String INTENT_TOPICID = "com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID";
	private static final int PAGE_SIZE = 20;
	private static final String PHOTO_TYPE_FILTER = "image/*";
	/**
	 * Saves the camera file name across activity recreation, so onActivityResult can still find
	 * the photo afterwards.
	 */
	private static final String STATE_CAMERA_FILE = "com.qm.group.activity.GroupTopicDetail.STATE_CAMERA_FILE";
	public static final int REQUEST_CODE_ALBUM = 1901;
	public static final int REQUEST_CODE_CAMERA = 1902;
	/** 举报类型，与 TopicPopupView 的举报项一致 */
	private static final int[] REPORT_TYPES = { TopicPopupView.BTN_ID_OPTION_REPORT_GUANGGAO, TopicPopupView.BTN_ID_OPTION_REPORT_SEQING,
			TopicPopupView.BTN_ID_OPTION_REPORT_RENSHEN, TopicPopupView.BTN_ID_OPTION_REPORT_WUGUAN };
	/**
	 * Parallel to REPORT_TYPES: the dialog's chosen index picks both the type and the name sent to
	 * the server.
	 */
	private static final String[] REPORT_NAMES = { "广告", "色情", "人身攻击", "无关内容" };

	private String topicId;
	private Topic topic;
	/** 下一页回复，工作线程填充，UI线程取走 */
	private final ArrayList<Post> morePosts = new ArrayList<Post>(PAGE_SIZE);
	/**
	 * condition drives the page requests. copyCondition is a snapshot taken before each page
	 * request, so a failed page can roll condition back.
	 */
	private PostCondition condition, copyCondition;
	/** 被回复的回复id，null 为回复主题 */
	private String targetId;
	/**
	 * Shared by both loaders. It is set inside a synchronized block on the activity and cleared on
	 * the worker thread once the request returns.
	 */
	private volatile boolean loading = false;
	/**
	 * Holds only a file name; the directory is always Constant.PATH_GROUP_CAMERA_TEMP.
	 */
	private String mCameraFile;

	private RelativeLayout mainLayout;
	private TitleBarView titleBar;
	private PullToRefreshListView listView;
	private TopicPostAdapter adapter;
	private View failedView;
	private TextView failedTextView;
	private ReplyRelativeLayout replyView;
	private TopicPopupView popupView;
	private GroupChangeTopicLimitView limitView;
	private XbMessageBox msgBox;
	private XbBookBox bookBox;
	private XbLoadingBar loadingBar;
	private ProgressDialog progressDialog;
	private XbResOutlinkReceiver outlinkReceiver;

	private TextView tv_topicname, tv_collect, tv_like, tv_postnum, tv_limit, tv_del;
	private View iconHot, iconNew, iconQuality, iconRecommend;
	private Drawable drawable_like, drawable_like_selected, drawable_collect, drawable_collect_selected;

	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the intent check, so a pending camera result can still be matched after
		// recreation.
		if (savedInstanceState != null) {
			mCameraFile = savedInstanceState.getString(STATE_CAMERA_FILE);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || !bundle.containsKey(INTENT_TOPICID)) {
			finish();
			return;
		}
		topicId = bundle.getString(INTENT_TOPICID);
		// Empty placeholder until the first load. Code such as report treats a null name on it as
		// "not loaded yet".
		topic = new Topic();
		condition = new PostCondition(topicId, PAGE_SIZE);
		// Both conditions start identical; copyCondition only ever serves as the rollback copy.
		copyCondition = new PostCondition(topicId, PAGE_SIZE);
		FaceConversionUtil.getInstace(getApplicationContext());

		mainLayout = (RelativeLayout) View.inflate(this, R.layout.group_layout_topic_detail, null);
		setContentView(mainLayout);
		titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {
			@Override
			public void onTitleBarClicked(int action) {
				if (action == TitleBarView.ACTION_BACK) {
					finish();
				} else if (action == TitleBarView.ACTION_OPTION) {
					report();
				}
			}
		});
		titleBar.title = "话题详情";
		titleBar.optionText = "举报";
		titleBar.setBackgroundColor(0xFFFECD06);
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
		((RelativeLayout) findViewById(R.id.group_topic_detail_title)).addView(titleBar);
		findViewById(R.id.group_topic_detail_ll_od).setVisibility(View.GONE);

		final RelativeLayout content = (RelativeLayout) findViewById(R.id.group_topic_detail_content);
		popupView = new TopicPopupView(this);
		popupView.setListener(this);
		popupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The listener runs on every layout pass, so the popup height keeps following the content
		// area's current height.
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				popupView.changeHeight(content.getHeight());
			}
		});
		content.addView(popupView);

		replyView = (ReplyRelativeLayout) findViewById(R.id.group_topic_detail_reply);
		replyView.setCallback(this);
		findViewById(R.id.group_topic_detail_reply_send).setOnClickListener(this);
		// The copy row is sized to the reply box's minimum height.
		findViewById(R.id.group_topic_detail_reply_copy).getLayoutParams().height = replyView.getMinHeight();
		failedView = findViewById(R.id.group_topic_detail_ll_getfailed);
		failedTextView = (TextView) findViewById(R.id.group_topic_detail_tv_getfailed);
		failedView.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.group_topic_detail_lv);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh reloads at once, with no delay.
				loadTopicDetail(0);
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingMoreData();
			}
		});
		// The header is built here, so tv_like, tv_limit and the other header fields exist before
		// showDetail first uses them.
		adapter = new TopicPostAdapter(this, this, getHeaderView(), this);
		listView.setAdapter(adapter);
		// The data area stays hidden until showDetail shows it after the first successful load.
		findViewById(R.id.group_topic_detail_data).setVisibility(View.GONE);

		limitView = new GroupChangeTopicLimitView(getApplicationContext(), Manager.getUiScale(this), this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Offset by the title bar height so the panel opens below the title bar.
		params.topMargin = TitleBarView.height;
		limitView.setLayoutParams(params);
		mainLayout.addView(limitView);

		loadingBar = XbLoadingBar.build(mainLayout, this);
		// The first load waits 150 ms on the worker thread before sending its request.
		loadTopicDetail(150);
	}

	/** 话题头：标题与标记、回复数、回复权限、收藏、点赞、删除 */
	private ViewGroup getHeaderView() {
		float uiScale = Manager.getUiScale(this);
		// For example, uiScale 1.5 gives (int) 25.5 = 25 px.
		int padding = (int) (17 * uiScale);
		ViewGroup view = (ViewGroup) View.inflate(this, R.layout.group_topic_detail_header, null);
		view.findViewById(R.id.group_topic_detail_header_ll_title).setPadding(padding, padding, padding, padding);
		iconHot = icon(view, R.id.group_topic_detail_header_hot, R.drawable.group_detail_hot);
		iconNew = icon(view, R.id.group_topic_detail_header_new, R.drawable.group_detail_new);
		iconQuality = icon(view, R.id.group_topic_detail_header_quality, R.drawable.group_detail_quality);
		iconRecommend = icon(view, R.id.group_topic_detail_header_recommend, R.drawable.group_detail_commend);
		tv_topicname = (TextView) view.findViewById(R.id.group_topic_detail_header_topicname);
		tv_topicname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * uiScale);
		tv_topicname.setTextColor(0xff333333);
		tv_postnum = headerText(view, R.id.group_topic_detail_header_postnum, uiScale);
		tv_postnum.setCompoundDrawables(drawable(R.drawable.group_post_icon_invalid), null, null, null);
		tv_limit = headerText(view, R.id.group_topic_detail_header_limit, uiScale);
		tv_collect = headerText(view, R.id.group_topic_detail_header_collect, uiScale);
		tv_like = headerText(view, R.id.group_topic_detail_header_like, uiScale);
		tv_del = headerText(view, R.id.group_topic_detail_header_del, uiScale);
		tv_del.setCompoundDrawables(drawable(R.drawable.group_topic_icon_del), null, null, null);
		tv_del.setVisibility(View.GONE);
		drawable_like = drawable(R.drawable.group_topic_like);
		drawable_like_selected = drawable(R.drawable.group_topic_lick_selected);
		drawable_collect = drawable(R.drawable.group_topic_collect);
		drawable_collect_selected = drawable(R.drawable.group_topic_collect_selected);
		return view;
	}

	private View icon(View parent, int id, int res) {
		android.widget.ImageView v = (android.widget.ImageView) parent.findViewById(id);
		v.setImageBitmap(Manager.decodeBitmap(getResources(), res));
		v.setVisibility(View.GONE);
		return v;
	}

	private TextView headerText(View parent, int id, float uiScale) {
		TextView tv = (TextView) parent.findViewById(id);
		int padding = (int) (17 * uiScale);
		// Half the padding on the sides: with padding 25, left and right get 12 and top and bottom
		// get 25.
		tv.setPadding(padding / 2, padding, padding / 2, padding);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * uiScale);
		tv.setTextColor(0xff999999);
		tv.setCompoundDrawablePadding((int) (7 * uiScale));
		tv.setOnClickListener(this);
		return tv;
	}

	private Drawable drawable(int res) {
		Bitmap bitmap = Manager.decodeBitmap(getResources(), res);
		Drawable d = new BitmapDrawable(getResources(), bitmap);
		// setCompoundDrawables draws with the bounds the drawable already has, so they are set
		// here to the bitmap's size.
		d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return d;
	}

	@Override
	protected void onResume() {
		// The loading bar, book box and message box are rebuilt against mainLayout on each resume.
		loadingBar = XbLoadingBar.build(mainLayout, this);
		bookBox = XbBookBox.build(mainLayout, this);
		msgBox = XbMessageBox.build(mainLayout, this);
		// The receiver is created once. It is registered in onResume and unregistered in onPause,
		// so the two calls always pair up.
		if (outlinkReceiver == null) {
			outlinkReceiver = new XbResOutlinkReceiver(new XbResOutlinkReceiver.CallBack() {
				@Override
				public void onLinkClick(int type, String id) {
					XBResourceInfo info = new XBResourceInfo(type);
					info.setOrid(id);
					// Links of the book type open the book box in place; every other type starts
					// its own resource activity.
					if (type == XbResourceType.XBRESTYPE_XINGBOOK) {
						bookBox.showExpertBox(info);
					} else {
						XbResourceType.startResourceActivity(GroupTopicDetail.this, info);
					}
				}
			});
		}
		outlinkReceiver.register(this);
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		outlinkReceiver.unRegister(this);
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_CAMERA_FILE, mCameraFile);
	}

	@Override
	public String getBasePageName() {
		return "圈子-话题详情";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when hideOption returns true, or failing that limitView.hide returns
		// true. Otherwise normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && (popupView.hideOption() || limitView.hide())) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ------------------------------------------------------------ 加载

	private synchronized void loadTopicDetail(final int delay) {
		// A refresh while a load is running is not queued. It only ends the pull spinner, posted
		// to the list so it runs on the UI thread.
		if (loading) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
			return;
		}
		loading = true;
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay is 150 in onCreate and 0 everywhere else; an interruption is only
					// logged.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The response goes into a fresh Topic, so the screen's topic changes only on the
				// UI thread inside showDetail.
				Topic fresh = new Topic();
				ResponseMessage rm = GroupService.getInstance().getTopicDetail(topicId, condition.type, fresh);
				// The flag is cleared before the result is posted, so a reload triggered by that
				// result, such as after a successful reply, is not refused.
				loading = false;
				// Three outcomes: what -1 for a network failure, 200 with the loaded topic, or
				// MSG_WHAT_GET_FAILED with the server's message.
				if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) uiHandler.sendEmptyMessage(-1);
				else if (rm.getResult() == ResponseMessage.RESULT_OK) uiHandler.obtainMessage(200, fresh).sendToTarget();
				else uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
			}
		});
	}

	@Override
	public void loadingMoreData() {
		// No paging until some replies exist, because the next page starts from the floor of the
		// last loaded reply.
		if (topic.posts.size() == 0) return;
		// Checked and set under the same lock that loadTopicDetail holds.
		synchronized (this) {
			if (loading) return;
			loading = true;
		}
		// A snapshot is taken before the floor moves. For example, if the last reply's floor is
		// 40, condition now asks for what follows floor 40; on MSG_WHAT_MORE_FAILED the snapshot
		// restores the previous floor.
		copyCondition.update(condition);
		condition.setFloor(topic.posts.get(topic.posts.size() - 1).floor);
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_MORE);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Post> posts = new ArrayList<Post>();
				// posts is filled by the request on the worker thread and handed to the UI thread
				// inside the message.
				ResponseMessage rm = GroupService.getInstance().getPostListByCondition(condition, posts);
				loading = false;
				if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_FAILED, "由于网络原因加载失败").sendToTarget();
				} else if (rm.getResult() == ResponseMessage.RESULT_OK) {
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_SUCCEED, posts).sendToTarget();
				} else {
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_FAILED, rm.getMessage()).sendToTarget();
				}
			}
		});
	}

	private void showDetail(Topic loaded) {
		// The whole topic is replaced, so replies added by paging are dropped along with the old
		// object.
		topic = loaded;
		titleBar.setTitle(topic.groupName == null || topic.groupName.length() == 0 ? "话题详情" : topic.groupName);
		tv_topicname.setText(topic.getName());
		tv_postnum.setText(StringUtil.getViewNumString(topic.postNum));
		iconHot.setVisibility(topic.isHot ? View.VISIBLE : View.GONE);
		// The new badge shows when the creation time is within one hour (3,600,000 ms) of the
		// current time, on either side.
		iconNew.setVisibility(Math.abs(System.currentTimeMillis() - topic.ctime) < 60 * 60 * 1000 ? View.VISIBLE : View.GONE);
		iconQuality.setVisibility(topic.isQuality ? View.VISIBLE : View.GONE);
		iconRecommend.setVisibility(topic.isRecommend ? View.VISIBLE : View.GONE);
		refreshLikeCollect();
		updateViewOnLimitChange();
		// The delete option is checked against the newly loaded topic's owner and manager ids.
		tv_del.setVisibility(isManager() ? View.VISIBLE : View.GONE);
		adapter.setPosts(topic.posts);
		adapter.endLoading(true, null);
		// Setting the adapter again makes the list rebind from its first row.
		listView.setAdapter(adapter);
		findViewById(R.id.group_topic_detail_data).setVisibility(View.VISIBLE);
	}

	private void refreshLikeCollect() {
		tv_like.setText(topic.getLikeNumStr());
		tv_like.setCompoundDrawables(topic.isLike ? drawable_like_selected : drawable_like, null, null, null);
		tv_collect.setText(topic.isCollect ? "取消收藏" : "收藏");
		tv_collect.setCompoundDrawables(topic.isCollect ? drawable_collect_selected : drawable_collect, null, null, null);
	}

	/** 回复权限：圈主/管理员总能看到并可修改；其他人只在不允许发言时看到，且不能回复 */
	private void updateViewOnLimitChange() {
		// Limit 2 closes replies for non-managers only. For example, a manager on limit 2 sees the
		// label and can still reply; a member on limit 1 sees no label and can reply.
		boolean closed = topic.getLimit() == 2 && !isManager();
		tv_limit.setVisibility(isManager() || closed ? View.VISIBLE : View.GONE);
		replyView.setPostEnabled(!closed);
		tv_limit.setText(Topic.getLimitName(topic.getLimit()));
		// Icon choice: limit 1 gives the only icon, 2 the closed icon, and any other value the
		// open icon.
		int res = topic.getLimit() == 1 ? R.drawable.group_limit_only : topic.getLimit() == 2 ? R.drawable.group_limit_closepost : R.drawable.group_limit_open;
		tv_limit.setCompoundDrawables(drawable(res), null, null, null);
	}

	private void showFailedView(String msg) {
		failedTextView.setText(msg);
		failedView.setVisibility(View.VISIBLE);
	}

	// ------------------------------------------------------------ 操作

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.group_topic_detail_reply_send) {
			// The keyboard, face panel and image panel are all hidden before the enabled check,
			// whichever branch follows.
			replyView.hideImm();
			replyView.hideFaceView();
			replyView.hideImgView();
			if (!replyView.isPostEnabled()) {
				Toast.makeText(this, "该话题禁止回复", Toast.LENGTH_LONG).show();
			} else {
				publishPost();
			}
		} else if (id == R.id.group_topic_detail_header_like) {
			// Asks for the opposite of the current like state. The topic changes only after the
			// server accepts, in MSG_WHAT_LIKE_SUCCEED.
			operate(UIHandler.MSG_WHAT_LIKE_SUCCEED, !topic.isLike);
		} else if (id == R.id.group_topic_detail_header_collect) {
			// A checkUser result of 1 shows the login prompt instead of sending the request;
			// report and publishPost use the same test.
			if (GroupUtils.checkUser() == 1) {
				msgBox.showToLogin(this, "您还没有登录！");
			} else {
				operate(UIHandler.MSG_WHAT_COLLECT_SUCCEED, !topic.isCollect);
			}
		} else if (id == R.id.group_topic_detail_header_limit) {
			// For non-managers a tap on the limit label does nothing.
			if (isManager()) limitView.show(topic.getLimit());
		} else if (id == R.id.group_topic_detail_header_del) {
			delTopic();
		} else if (id == R.id.group_topic_detail_ll_getfailed) {
			loadTopicDetail(0);
		}
	}

	/** 点赞/收藏（on 为要设成的状态），成功后由 what 对应的消息更新界面 */
	private void operate(final int what, final boolean on) {
		showProgressDialog("请稍等···");
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// what picks the request: like for MSG_WHAT_LIKE_SUCCEED, collect otherwise. The
				// requested state travels as arg1, 1 or 0.
				ResponseMessage rm = what == UIHandler.MSG_WHAT_LIKE_SUCCEED ? GroupService.getInstance().likeTopic(topicId, on)
						: GroupService.getInstance().collectTopic(topicId, on);
				sendResult(rm, uiHandler.obtainMessage(what, on ? 1 : 0, 0), "操作失败：", "由于网络原因操作失败");
			}
		});
	}

	/** 成功时发送 ok，否则以 FAILED 消息提示服务端信息或网络错误 */
	private void sendResult(ResponseMessage rm, Message ok, String failPrefix, String netError) {
		// A null reply or a non-success status sends netError. A server rejection sends failPrefix
		// plus the server message. ok is sent only on RESULT_OK.
		if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_FAILED, netError).sendToTarget();
		} else if (rm.getResult() == ResponseMessage.RESULT_OK) {
			ok.sendToTarget();
		} else {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_FAILED, failPrefix + rm.getMessage()).sendToTarget();
		}
	}

	/** 举报话题：选择举报原因 */
	private void report() {
		// A null name means the placeholder topic is still in place and the first load has not
		// finished.
		if (topic.getName() == null) {
			Toast.makeText(this, "请在话题信息加载完成后举报~", Toast.LENGTH_SHORT).show();
			return;
		}
		if (GroupUtils.checkUser() == 1) {
			msgBox.showToLogin(this, "您还没有登录！");
			return;
		}
		new AlertDialog.Builder(this).setTitle("举报").setItems(REPORT_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				showProgressDialog("请稍等···");
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						ResponseMessage rm = GroupService.getInstance().report(topicId, Manager.accountInfo.getSuberId(), REPORT_TYPES[which],
								REPORT_NAMES[which]);
						// rm may be null here; in that case sendResult reports the network failure
						// and the toast message is never sent.
						sendResult(rm, uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, rm == null ? null : rm.getMessage()), "举报失败：",
								"由于网络原因举报失败");
					}
				});
			}
		}).setNegativeButton("取消", null).show();
	}

	private void delTopic() {
		// Asks for confirmation first. On success MSG_WHAT_DELTOPIC_SUCCEED closes the screen.
		msgBox.showMessageBox(getString(R.string.dlg_DeleteTitle), getString(R.string.dlg_DeleteContent), getString(R.string.dlg_BtnConfirm),
				getString(R.string.dlg_BtnCancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msgBox.dismiss();
						showProgressDialog(getString(R.string.dlg_Deleting));
						ManagerInterface.threadPool.execute(new Runnable() {
							@Override
							public void run() {
								sendResult(GroupService.getInstance().delTopic(topicId), uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELTOPIC_SUCCEED),
										getString(R.string.dlg_DeleteFailed), getString(R.string.dlg_DeleteFailedForNetWork));
							}
						});
					}
				}, null, true, true, 0xFFFECD06, 0xFFAAAAAA, 0xFFFECD06);
	}

	@Override
	public void delPost(final String postId) {
		msgBox.showMessageBox("删除", "确定删除该回复？", "确定删除", "取消删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgBox.dismiss();
				showProgressDialog("正在删除回复···");
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						sendResult(GroupService.getInstance().delPost(postId), uiHandler.obtainMessage(UIHandler.MSG_WHAT_DELPOST_SUCCEED, postId),
								"删除回复失败：", "由于网络原因删除回复失败");
					}
				});
			}
		}, null, true, true, 0xFFFECD06, 0xFFAAAAAA, 0xFFFECD06);
	}

	@Override
	public void hidePost(final Post post) {
		showProgressDialog("请稍等···");
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Requests the opposite of the reply's current hidden state. On success the same
				// Post object is toggled and the list redrawn.
				sendResult(GroupService.getInstance().hidePost(post.id, !post.isHide()), uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHIELDPOST_SUCCEED, post),
						"操作失败：", "由于网络原因屏蔽回复失败，请稍后再试");
			}
		});
	}

	@Override
	public boolean canDelPost(long posterUserId) {
		// The poster id plays no part; manager rights alone decide, here and in canHidePost.
		return isManager();
	}

	@Override
	public boolean canHidePost(long posterUserId) {
		return isManager();
	}

	@Override
	public void changeLimit(final int limit) {
		showProgressDialog(getString(R.string.waiting));
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				sendResult(GroupService.getInstance().setTopicLimit(topicId, limit), uiHandler.obtainMessage(UIHandler.MSG_WHAT_SETLIMIT_SUCCEED, limit, 0),
						"操作失败：", getString(R.string.dlg_FailedForNetWork));
			}
		});
	}

	/** 圈主或管理员 */
	private boolean isManager() {
		// No account, or an id of 0 or less, means no rights. Otherwise the owner id is checked
		// first, then each manager id.
		long suberId = Manager.accountInfo == null ? -1 : Manager.accountInfo.getSuberId();
		if (suberId <= 0) return false;
		if (suberId == topic.getGroupOwnerId()) return true;
		for (long id : topic.getGroupManagerIds()) {
			if (id == suberId) return true;
		}
		return false;
	}

	@Override
	public void setTarget(String id, String userName) {
		// Picking a different target clears the draft and sets the hint to "回复" plus the user
		// name. Picking the same target again keeps the draft.
		if (!id.equals(targetId)) {
			targetId = id;
			replyView.clearContent("回复" + userName);
		}
		replyView.startEdit();
	}

	private void publishPost() {
		if (GroupUtils.checkUser() == 1) {
			msgBox.showToLogin(this, "您还没有登录！");
			return;
		}
		// Applies only when the topic has a group id the user has not joined. The dialog offers to
		// join, and the reply is not sent.
		if (topic.groupId != null && topic.groupId.length() > 0 && !JoinedGroup.isJoined(topic.groupId)) {
			msgBox.showMessageBox("温馨提示", "加入圈子后才能发帖哦~", "暂不加入", "立即加入", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgBox.dismiss();
					joinGroup();
				}
			}, true, true, 0xFFFECD06, 0xFFAAAAAA, 0xFFFECD06);
			return;
		}
		final String content = replyView.getContent();
		// Only plain spaces are removed before the empty check, so text made of other whitespace
		// still passes.
		if (content == null || content.replace(" ", "").equals("")) {
			Toast.makeText(this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The target and the image list are copied on the UI thread, so edits made while the
		// request runs do not change it.
		final String target = targetId;
		final ArrayList<String> images = new ArrayList<String>(replyView.bitmapPaths);
		showProgressDialog("提交回复");
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Fallback text when the reply has no message field or the call throws.
				String message = "-_-";
				try {
					JSONObject json = GroupService.getInstance().publishPost(Manager.accountInfo.getSuberId(), topicId, target, null, 0, content, images, 0);
					// The result key must exist and equal 0; anything else falls through to the
					// failure message.
					if (json.containsKey("result") && json.getInteger("result") == 0) {
						uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_POST_SUCCESS);
						return;
					}
					if (json.containsKey("message")) message = json.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_FAILED, "回复失败：" + message).sendToTarget();
			}
		});
	}

	private void joinGroup() {
		final Group group = new Group();
		group.setOrid(topic.groupId);
		group.setName(topic.groupName);
		showProgressDialog("正在加入:" + group.getName());
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = GroupService.getInstance().joinGroup(true, group.getOrid(), group.getName(), null);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS && rm.getResult() == ResponseMessage.RESULT_OK) {
					JoinedGroup.join(group, true);
					// isAgain picks the welcome-back text over the first-join text.
					String msg = group.getName() + (((JoinResult) rm.getObj()).isAgain ? ": 欢迎您回来 ^_^" : ": 欢迎您的加入 ^_^");
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, msg).sendToTarget();
				} else {
					// No success message is passed, because this branch runs only when the join
					// did not succeed.
					sendResult(rm, null, "加入失败:", "由于网络原因加入失败，稍后再试试吧");
				}
			}
		});
	}

	// ------------------------------------------------------------ 图片

	@Override
	public void showViewSelectedImage() {
		popupView.showImageView();
	}

	@Override
	public void optionClick(int id) {
		popupView.hideOption();
		if (id == R.id.BTN_ID_OPTION_CAMERA) {
			// A new name based on the current time is made for each shot and kept in mCameraFile,
			// so the result handler and a recreated activity can find the file.
			mCameraFile = System.currentTimeMillis() + ".jpg";
			File file = new File(Constant.PATH_GROUP_CAMERA_TEMP, mCameraFile);
			// An existing file with the same name is deleted, so a stale image cannot pass the
			// exists check in onActivityResult.
			if (file.exists()) file.delete();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else if (id == R.id.BTN_ID_OPTION_PHOTO) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_TYPE_FILTER);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both camera and album.
		if (resultCode != RESULT_OK) return;
		// The camera image is attached only if the file was actually written.
		if (requestCode == REQUEST_CODE_CAMERA && mCameraFile != null && new File(Constant.PATH_GROUP_CAMERA_TEMP, mCameraFile).exists()) {
			replyView.addBitmap(new File(Constant.PATH_GROUP_CAMERA_TEMP, mCameraFile).getAbsolutePath());
		} else if (requestCode == REQUEST_CODE_ALBUM && data != null) {
			// The picked content URI is turned into a file path before it is attached.
			replyView.addBitmap(GroupUtils.getFileByUri(data.getData(), this).getAbsolutePath());
		}
	}

	private void showProgressDialog(String message) {
		// One non-cancelable dialog is reused: each call replaces its message and shows it only if
		// it is hidden.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	private static class UIHandler extends Handler {
		static final int MSG_WHAT_START_NETWORK = 1;
		static final int MSG_WHAT_GET_FAILED = 2;
		static final int MSG_WHAT_FAILED = 3;
		static final int MSG_WHAT_SHOW_TOAST = 9;
		static final int MSG_WHAT_POST_SUCCESS = 10;
		static final int MSG_WHAT_START_MORE = 12;
		static final int MSG_WHAT_MORE_SUCCEED = 13;
		static final int MSG_WHAT_MORE_FAILED = 14;
		static final int MSG_WHAT_LIKE_SUCCEED = 15;
		static final int MSG_WHAT_COLLECT_SUCCEED = 17;
		static final int MSG_WHAT_DELPOST_SUCCEED = 19;
		static final int MSG_WHAT_DELTOPIC_SUCCEED = 21;
		static final int MSG_WHAT_SHIELDPOST_SUCCEED = 23;
		static final int MSG_WHAT_SETLIMIT_SUCCEED = 25;

		private final WeakReference<GroupTopicDetail> ref;

		UIHandler(GroupTopicDetail act) {
			ref = new WeakReference<GroupTopicDetail>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			GroupTopicDetail act = ref.get();
			// If the activity has been collected, the message is dropped.
			if (act == null) return;
			// Every message closes the progress dialog first, including the start message and
			// toasts.
			act.dismissProgressDialog();
			switch (msg.what) {
			case MSG_WHAT_START_NETWORK:
				act.failedView.setVisibility(View.GONE);
				act.loadingBar.show();
				break;
			// 200 and -1 are literal codes posted by loadTopicDetail; they do not appear among the
			// named constants.
			case 200:
				act.showDetail((Topic) msg.obj);
				act.listView.onRefreshComplete();
				act.loadingBar.hide();
				break;
			case -1:
			case MSG_WHAT_GET_FAILED:
				String text = msg.what == -1 ? "由于网络原因加载失败！" : "加载失败：" + msg.obj;
				// If replies are already shown, the error is only a toast. Otherwise the full
				// failure view appears, and tapping it retries the load.
				if (act.topic.posts.size() > 0) {
					Toast.makeText(act, text, Toast.LENGTH_LONG).show();
				} else {
					act.showFailedView(text + ",轻触屏幕重试！");
				}
				act.listView.onRefreshComplete();
				act.loadingBar.hide();
				break;
			case MSG_WHAT_FAILED:
				Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_SHOW_TOAST:
				if (msg.obj != null) Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MSG_WHAT_POST_SUCCESS:
				// After a successful reply, the target goes back to the topic itself and the
				// detail reloads to show the new reply.
				act.targetId = null;
				act.replyView.clearContent(null);
				Toast.makeText(act, "回复成功", Toast.LENGTH_SHORT).show();
				act.loadTopicDetail(0);
				break;
			case MSG_WHAT_START_MORE:
				act.adapter.startLoading();
				break;
			case MSG_WHAT_MORE_SUCCEED:
				ArrayList<Post> posts = (ArrayList<Post>) msg.obj;
				// Appended to both the topic and the adapter, so the next page's floor comes from
				// the last reply added here.
				act.topic.posts.addAll(posts);
				act.adapter.addPosts(posts);
				// An empty page ends paging with a "no more replies" note; a non-empty page leaves
				// paging open.
				act.adapter.endLoading(posts.size() > 0, posts.size() > 0 ? null : "没有更多回复内容~");
				break;
			case MSG_WHAT_MORE_FAILED:
				// Restores the floor saved before the request, so the next attempt asks for the
				// same page again.
				act.condition.update(act.copyCondition);
				Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
				act.adapter.endLoading(false, "加载更多");
				break;
			case MSG_WHAT_LIKE_SUCCEED:
				act.topic.isLike = msg.arg1 == 1;
				// The like count and who-liked list are adjusted locally with the current user's
				// id, without a reload.
				String me = String.valueOf(Manager.accountInfo.getSuberId());
				if (act.topic.isLike) {
					act.topic.upLikeNum();
					act.topic.upWhoLikeBySelf(me);
				} else {
					act.topic.downLikeNum();
					act.topic.downWhoLikeBySelf(me);
				}
				act.refreshLikeCollect();
				break;
			case MSG_WHAT_COLLECT_SUCCEED:
				act.topic.isCollect = msg.arg1 == 1;
				act.refreshLikeCollect();
				Toast.makeText(act, act.topic.isCollect ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_DELPOST_SUCCEED:
				act.adapter.delPost((String) msg.obj);
				Toast.makeText(act, "删除评论成功！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_DELTOPIC_SUCCEED:
				Toast.makeText(act, "删除话题成功！", Toast.LENGTH_SHORT).show();
				act.finish();
				break;
			case MSG_WHAT_SHIELDPOST_SUCCEED:
				((Post) msg.obj).changeHideState();
				act.adapter.notifyDataSetChanged();
				break;
			case MSG_WHAT_SETLIMIT_SUCCEED:
				// arg1 carries the limit the manager chose in changeLimit.
				act.topic.setLimit(msg.arg1);
				act.updateViewOnLimitChange();
				break;
			}
		}
	}
}
