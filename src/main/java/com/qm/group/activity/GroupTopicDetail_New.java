/*
 * Shows the detail of one group topic: it reads the topic id from the launching intent, fetches
 * the topic on a pool thread, and renders the first post (author, time, text, up to three images),
 * the like state and the reply list. Each background task (loading, liking, replying, joining the
 * group) reports back only by posting a message to UIHandler. UIHandler changes views on the main
 * thread and reaches the activity through a weak reference. The loading flag stops a second fetch
 * from starting while one is running. Sending a reply first checks login and group membership, and
 * a reply that succeeds clears the reply box and reloads the whole detail.
 */
package com.qm.group.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.ShareData;
import com.qm.group.adapter.TopicReplyRecyclerAdapter;
import com.qm.group.bean.Group;
import com.qm.group.bean.JoinResult;
import com.qm.group.bean.Post;
import com.qm.group.bean.PostCondition;
import com.qm.group.bean.PostContentItem;
import com.qm.group.bean.Topic;
import com.qm.group.common.Constant;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.service.GroupService;
import com.qm.group.view.ReplyRelativeLayout;
import com.qm.park.activity.BaseAutoLayoutActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情2
 * 
 */
public class GroupTopicDetail_New extends BaseAutoLayoutActivity implements View.OnClickListener
{
	/**
	 * Set by loadTopicDetail before it starts a fetch and cleared by the worker thread after it
	 * posts its result; while it is true, further load requests return at once, so tapping the
	 * failure view during a fetch does nothing.
	 */
	private boolean								loading		= false;
	/**
	 * 加载检测控件
	 */
	private XbLoadingBar						loadingBar;
	private LoadingUI							loadingUI;
	/**
	 * 消息盒子
	 */
	private XbMessageBox						msgBox;
	/**
	 * 主布局
	 */
	private AutoLinearLayout					mainLayout;
	/**
	 * Of the three callbacks, only back does anything: it finishes the activity.
	 */
	private final HomeTitleUI.Callback			homeTitleUICallback	= new HomeTitleUI.Callback()
	{
		@Override
		public void onSeachClick()
		{
		}

		@Override
		public void onBackClick()
		{
			GroupTopicDetail_New.this.finish();
		}

		@Override
		public void onOptionClick()
		{
		}
	};
	private final LoadingUI.Callback			loadingUICallback	= new LoadingUI.Callback()
	{
		@Override
		public void reload()
		{
		}
	};
	/**
	 * Built during field initialisation, so it exists before onCreate and before any worker can
	 * post to it; the activity is constructed on the main thread, so the handler is bound to the
	 * main looper.
	 */
	private final UIHandler						uiHandler	= new UIHandler(this);
	/**
	 * The only place where worker results reach views; besides the named codes it also handles -1
	 * (network failure of a load) and 200 (topic loaded), both sent by loadTopicDetail.
	 */
	private static class UIHandler extends Handler{
		/**
		 * 产生网络请求
		 */
		protected static final int	MSG_WHAT_START_NETWORK		= 1;
		/**
		 * 信息获取失败
		 */
		protected static final int	MSG_WHAT_GET_FAILED			= 2;
		/**
		 * 加入圈子成功
		 */
		protected static final int	MSG_WHAT_JOIN_SUCCEED		= 3;
		/**
		 * 加入圈子失败
		 */
		protected static final int	MSG_WHAT_JOIN_FAILED		= 4;
		protected static final int	MSG_WHAT_SHOW_PROGRESSDIALOG	= 7;
		protected static final int	MSG_WHAT_DISMISS_PROGRESSDIALOG	= 8;
		/**
		 * toast提示
		 */
		protected static final int	MSG_WHAT_SHOW_TOAST			= 9;
		/**
		 * 回复成功
		 */
		protected static final int	MSG_WHAT_POST_SUCCESS		= 10;
		/**
		 * 回复失败
		 */
		protected static final int	MSG_WHAT_POST_FAILED		= 11;
		/**
		 * 加载更多
		 */
		public static final int	MSG_WHAT_START_MORE			= 12;
		/**
		 * 获取回复信息成功
		 */
		private static final int	MSG_WHAT_MORE_SUCCEED		= 13;
		/**
		 * 获取回复信息失败
		 */
		private static final int	MSG_WHAT_MORE_FAILED		= 14;
		/**
		 * 点赞成功
		 */
		private static final int	MSG_WHAT_LIKE_SUCCEED		= 15;
		/**
		 * 点赞失败
		 */
		private static final int	MSG_WHAT_LIKE_FAILED		= 16;
		/**
		 * 收藏成功
		 */
		private static final int	MSG_WHAT_COLLECT_SUCCEED	= 17;
		/**
		 * 收藏失败
		 */
		private static final int	MSG_WHAT_COLLECT_FAILED		= 18;
		/**
		 * 删除评论成功
		 */
		private static final int	MSG_WHAT_DELPOST_SUCCEED	= 19;
		/**
		 * 删除评论失败
		 */
		private static final int	MSG_WHAT_DELPOST_FAILED		= 20;
		/**
		 * 删除话题成功
		 */
		protected static final int	MSG_WHAT_DELTOPIC_SUCCEED	= 21;
		/**
		 * 删除话题失败
		 */
		protected static final int	MSG_WHAT_DELTOPIC_FAILED	= 22;
		/**
		 * 屏蔽评论成功
		 */
		protected static final int	MSG_WHAT_SHIELDPOST_SUCCEED	= 23;
		/**
		 * 屏蔽评论失败
		 */
		protected static final int	MSG_WHAT_SHIELDPOST_FAILED	= 24;
		/**
		 * 设置圈内发帖权限成功
		 */
		protected static final int MSG_WHAT_SETLIMIT_SUCCEED = 25;
		/**
		 * 设置圈内发帖权限失败
		 */
		protected static final int MSG_WHAT_SETLIMIT_FAILED = 26;
		
		/**
		 * Held weakly so that a queued or delayed message, such as the upgrade toast joinGroup
		 * sends 300 ms late, does not keep a finished activity alive; once the activity is
		 * collected, every message is dropped unhandled.
		 */
		private final WeakReference<GroupTopicDetail_New> ref;
		protected UIHandler(GroupTopicDetail_New act){
			ref = new WeakReference<GroupTopicDetail_New>(act);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			GroupTopicDetail_New act = ref.get();
			if (act != null)
			{
				switch (msg.what)
				{
				// An arg1 of 1 would skip the spinner, but loadTopicDetail sends an empty message
				// whose arg1 is 0, so the bar is shown on every load.
				case MSG_WHAT_START_NETWORK:
					act.failedView.setVisibility(View.GONE);
					act.mainLayout.setVisibility(View.GONE);
					if (msg.arg1 != 1) act.loadingBar.show();
					break;
				// obj holds the server's message text, which is put into the retry prompt.
				case MSG_WHAT_GET_FAILED:
					act.showFailedView("加载失败：" + msg.obj + ",轻触屏幕重试！");
					act.loadingBar.hide();
					// Restores the query condition from its saved copy so the retry starts from
					// the original settings.
					act.loadFailed();
					break;
				// Sent when there was no response at all or the HTTP status was not NET_SUCCESS.
				case -1:
					act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
					act.loadingBar.hide();
					act.loadFailed();
					break;
				case MSG_WHAT_JOIN_SUCCEED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case MSG_WHAT_JOIN_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case MSG_WHAT_SHOW_PROGRESSDIALOG:
					act.showProgressDialog((String) msg.obj, false);
					break;
				case MSG_WHAT_DISMISS_PROGRESSDIALOG:
					act.dismissProgressDialog();
					break;
				case MSG_WHAT_SHOW_TOAST:
					// arg1 is passed straight through as the Toast duration: publishPost sends 0
					// (short) and joinGroup's upgrade message sends 1 (long).
					Toast.makeText(act, (String) msg.obj, msg.arg1).show();
					break;
				case MSG_WHAT_POST_SUCCESS:
					act.replyView.clearContent(null);
					act.dismissProgressDialog();
					Toast.makeText(act, "回复成功", Toast.LENGTH_SHORT).show();
					// Reloads with no delay so the new reply appears in the list; if a load is
					// already running, this call is ignored.
					act.loadTopicDetail(0);
					break;
				case MSG_WHAT_POST_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, "回复失败：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_MORE_SUCCEED:
					break;
				case MSG_WHAT_MORE_FAILED:
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_LIKE_SUCCEED:
					act.dismissProgressDialog();
					// arg1 mirrors the value like() sent: 1 means the like was added and 0 means
					// it was removed. The local model is adjusted instead of refetched, changing
					// the count and the liker list by the current account's id, and then
					// repainted.
					if (msg.arg1 == 1)
					{
						act.topic.isLike = true;
						act.topic.upLikeNum();
						act.topic.upWhoLikeBySelf(String.valueOf(Manager.accountInfo.getSuberId()));
					}
					else
					{
						act.topic.isLike = false;
						act.topic.downLikeNum();
						act.topic.downWhoLikeBySelf(String.valueOf(Manager.accountInfo.getSuberId()));
					}
					act.refreshLikeState();
					break;
				case MSG_WHAT_LIKE_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_COLLECT_SUCCEED:
					act.dismissProgressDialog();
					// Only the in-memory flag changes; no view is repainted here.
					if (msg.arg1 == 1) act.topic.isCollect = true;
					else act.topic.isCollect = false;
					break;
				case MSG_WHAT_DELPOST_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_DELTOPIC_SUCCEED:
					act.dismissProgressDialog();
					Toast.makeText(act, "删除话题成功！", Toast.LENGTH_SHORT).show();
					act.finish();
					break;
				case MSG_WHAT_DELTOPIC_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_SHIELDPOST_SUCCEED:
				{
					act.dismissProgressDialog();
					// obj carries the Post whose hidden state is flipped locally after the server
					// agreed.
					Post post = (Post) msg.obj;
					post.changeHideState();
					break;
				}
				case MSG_WHAT_SHIELDPOST_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_SETLIMIT_SUCCEED:
					act.dismissProgressDialog();
					break;
				case MSG_WHAT_SETLIMIT_FAILED:
					act.dismissProgressDialog();
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				// Success of loadTopicDetail; getTopicDetail filled act.topic in place. The first
				// post is the topic body and is read without a size check, so this path relies on
				// the loaded posts list being non-empty.
				case 200:
				{
					act.mainLayout.setVisibility(View.VISIBLE);
					Topic topic = act.topic;
					Post item = act.topic.posts.get(0);
					act.titleBar.setTitle(topic.getName());
					ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(item.poster.iconDetail), act.publisherImage,
							R.drawable.default_group_user_icon, true, true, 0.0f, null, true);
					act.publisherNickNameLabel.setText(item.poster.getuName());
					act.publishTimeLabel.setText(String.valueOf(StringUtil.getTopicTime(item.ctime)));
					act.refreshLikeState();
					act.contentInfoLabel.setText(item.getStringOnly());
					// 收集正文中的图片地址
					List<String> imgUrls = new ArrayList<String>();
					// Only entries whose class is exactly PostContentItem (subclasses fail the
					// equals test) and whose type is 0 are collected as image addresses.
					for (Object obj : item.contents)
					{
						if (obj.getClass().equals(PostContentItem.class))
						{
							PostContentItem contentItem = (PostContentItem) obj;
							if (contentItem.type == 0) imgUrls.add(contentItem.img);
						}
					}
					// All three slots are hidden before the needed ones are shown, so a reload
					// with fewer images leaves none visible from before. For example, 1 URL shows
					// slot 0, 2 show slots 0 and 1, and 5 take the default branch and show only
					// the first three.
					if (imgUrls.size() > 0)
					{
						act.contentImageLayout.setVisibility(View.VISIBLE);
						act.contentImage0.setVisibility(View.GONE);
						act.contentImage1.setVisibility(View.GONE);
						act.contentImage2.setVisibility(View.GONE);
						switch (imgUrls.size())
						{
						case 1:
							act.contentImage0.setVisibility(View.VISIBLE);
							ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(imgUrls.get(0)), act.contentImage0, -1, false, false, 10.0f);
							break;
						case 2:
							act.contentImage0.setVisibility(View.VISIBLE);
							act.contentImage1.setVisibility(View.VISIBLE);
							ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(imgUrls.get(0)), act.contentImage0, -1, false, false, 10.0f);
							ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(imgUrls.get(1)), act.contentImage1, -1, false, false, 10.0f);
							break;
						default:
							act.contentImage0.setVisibility(View.VISIBLE);
							act.contentImage1.setVisibility(View.VISIBLE);
							act.contentImage2.setVisibility(View.VISIBLE);
							ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(imgUrls.get(0)), act.contentImage0, -1, false, false, 10.0f);
							ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(imgUrls.get(1)), act.contentImage1, -1, false, false, 10.0f);
							ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(imgUrls.get(2)), act.contentImage2, -1, false, false, 10.0f);
							break;
						}
					}
					else
					{
						act.contentImageLayout.setVisibility(View.GONE);
					}
					// The adapter gets the whole posts list, the first post included.
					act.replyRecyclerAdapter.setDataList(topic.posts);
					act.loadingBar.hide();
					break;
				}
				default:
					break;
				}
				// The base handler runs after dispatch, and only while the activity is still
				// alive.
				super.handleMessage(msg);
			}
		}
	}
	/**
	 * 顶部控件
	 */
	private TitleBarView						titleBar;
	/**
	 * 一般信息布局
	 */
	private AutoRelativeLayout					generalInfoLayout;
	/**
	 * 页面主题内容发布者头像
	 */
	private ImageView							publisherImage;
	/**
	 * 发布者昵称
	 */
	private TextView							publisherNickNameLabel;
	/**
	 * 发布时间标签
	 */
	private TextView							publishTimeLabel;
	/**
	 * 推荐按钮
	 */
	private ImageButton							btn_recommend;
	/**
	 * 点赞数/回复数
	 */
	private TextView							tv_recommend, tv_comment;
	/**
	 * 回复按钮图片
	 */
	private ImageView							img_comment;
	/**
	 * 正文控件
	 */
	private TextView							contentInfoLabel;
	/**
	 * 显示内容图片布局
	 */
	private AutoRelativeLayout					contentImageLayout;
	/**
	 * 内容图片0
	 */
	private ImageView							contentImage0;
	/**
	 * 内容图片1
	 */
	private ImageView							contentImage1;
	/**
	 * 内容图片2
	 */
	private ImageView							contentImage2;
	/**
	 * 推荐信息
	 */
	private AutoRelativeLayout					recommendLayout;
	/**
	 * 推荐图标
	 */
	private ImageView							recommendIcon;
	/**
	 * 推荐名单标签
	 */
	private TextView							recommendNameInfoLabel;
	/**
	 * 回复框
	 */
	private ReplyRelativeLayout					replyView;
	/**
	 * 回复信息列表
	 */
	private RecyclerView							replyInfoRecycler;
	private TopicReplyRecyclerAdapter replyRecyclerAdapter;
	/**
	 * 进度条
	 */
	private ProgressDialog						progressDialog;

	/**
	 * 失败View
	 */
	private View								failedView;
	private TextView							failedTextView;

	/**
	 * 话题id
	 */
	private String								topicId;
	/**
	 * 话题实体对象
	 */
	private Topic								topic;
	/**
	 * 发帖条件
	 */
	private PostCondition						condition;
	/**
	 * Built with the same topic id and a page size of 20, equal to PAGE_SIZE; loadFailed copies it
	 * back into condition after a failed load.
	 */
	private PostCondition						copyCondition;
	/**
	 * 评论实体id,用于评论评论的列表
	 */
	private String								targetId;
	/**
	 * 每页加载数量
	 */
	private static final int					PAGE_SIZE			= 20;
	/**
	 * Intent extra key for the topic id; onCreate finishes the activity at once when it is
	 * missing.
	 */
	public static final String					INTENT_TOPICID		= "com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID";
	
	private static final String PHOTO_TYPE_FILTER = "image/*";
	/** 上传图库的请求码 */
	public static final int						REQUEST_CODE_ALBUM	= 1901;
	/** 上传相机的请求码 */
	public static final int						REQUEST_CODE_CAMERA	= 1902;
	
	/** 有相机拍摄的照片名称 */
	private String								mCameraFile;

	/**
	 * Finds each view by walking down the layout tree, reads the topic id, creates an empty topic
	 * and the two conditions, sets up the reply box, failure view and list, then starts the first
	 * load with a 150 ms delay.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_topic_detail);
		AutoRelativeLayout layout = (AutoRelativeLayout) findViewById(R.id.activity_group_topic_detail_layout);
		mainLayout = (AutoLinearLayout) layout.findViewById(R.id.activity_group_topic_detail_main_layout);
		titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener()
		{
			@Override
			public void onTitleBarClicked(int index)
			{
				if (index == TitleBarView.ACTION_BACK) GroupTopicDetail_New.this.finish();
				else if (index == TitleBarView.ACTION_OPTION)
				{
					// Sharing needs a non-empty topic name, so pressing the option before a load
					// has filled it in only shows a toast.
					if (topic.getName() == null || "".equals(topic.getName()))
					{
						Toast.makeText(GroupTopicDetail_New.this, "请在话题信息加载完成后分享~", Toast.LENGTH_SHORT).show();
						return;
					}
					if (topic.posts.size() > 0)
					{
						// The share uses the first post's text as its description and the group
						// icon URL as its image.
						com.qm.park.activity.SNSShareActivity.share(GroupTopicDetail_New.this, new ShareData(topic.getResType(), topic.getOrid(), topic.getName(), topic.posts.get(0).getContentString(), GroupUtils.getUrl_GroupIcon(topic.groupId)), null);
					}
					else
					{
						Toast.makeText(GroupTopicDetail_New.this, "该话题没有内容，暂时无法分享~", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		titleBar.title = "";
		titleBar.setBackgroundColor(0xFFFECD06);
		// The title bar spans the full screen width at TitleBarView's fixed height.
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
		((AutoRelativeLayout) mainLayout.findViewById(R.id.group_topic_detail_title)).addView(titleBar);

		// 获取基本信息布局
		generalInfoLayout = (AutoRelativeLayout) mainLayout.findViewById(R.id.topic_general_info_layout);
		// 获取信息发布者头像
		publisherImage = (ImageView) generalInfoLayout.findViewById(R.id.topic_general_info_icon);
		publisherImage.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
		// 获取文字布局
		AutoRelativeLayout textInfoLayout = (AutoRelativeLayout) generalInfoLayout.findViewById(R.id.topic_general_info_text_layout);
		// 获取信息发布者名称标签
		publisherNickNameLabel = (TextView) textInfoLayout.findViewById(R.id.topic_general_info_name);
		// 获取信息标签
		publishTimeLabel = (TextView) textInfoLayout.findViewById(R.id.topic_general_info_time);
		// 获取查看统计布局
		AutoLinearLayout staticsLayout = (AutoLinearLayout) generalInfoLayout.findViewById(R.id.topic_statistics_layout);
		// 获取推荐按钮
		btn_recommend = (ImageButton) staticsLayout.findViewById(R.id.topic_recommend_btn);
		// 推荐数
		tv_recommend = (TextView) staticsLayout.findViewById(R.id.topic_recommend_tv);
		// 回复按钮
		img_comment = (ImageView) staticsLayout.findViewById(R.id.topic_post_icon);
		// 获取评论数
		tv_comment = (TextView) staticsLayout.findViewById(R.id.topic_post_tv);
		// 获取正文标签
		contentInfoLabel = (TextView) mainLayout.findViewById(R.id.topic_content_text);
		// 获取内容图片布局布局
		contentImageLayout = (AutoRelativeLayout) mainLayout.findViewById(R.id.topic_content_image);
		// 获取内容图片
		contentImage0 = (ImageView) contentImageLayout.findViewById(R.id.topic_content_image_0);
		// 获取内容图片
		contentImage1 = (ImageView) contentImageLayout.findViewById(R.id.topic_content_image_1);
		// 获取内容图片
		contentImage2 = (ImageView) contentImageLayout.findViewById(R.id.topic_content_image_2);
		contentImage0.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
		contentImage1.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
		contentImage2.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);

		// 获取推荐布局
		recommendLayout = (AutoRelativeLayout) mainLayout.findViewById(R.id.topic_recommend_layout);
		// 推荐图标
		recommendIcon = (ImageView) recommendLayout.findViewById(R.id.topic_recommend_icon);
		// 点赞名单标签
		recommendNameInfoLabel = (TextView) recommendLayout.findViewById(R.id.topic_recommend_info);
		// 获取回复信息列表
		replyInfoRecycler = (RecyclerView) mainLayout.findViewById(R.id.topic_reply_info_recycler);

		// 获取加载条
		loadingBar = XbLoadingBar.build(layout, this);

		// Without a topic id nothing can load, so the activity finishes and returns before the
		// reply view, failure view or list are set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(INTENT_TOPICID))
		{
			topicId = bundle.getString(INTENT_TOPICID);
		}
		else
		{
			finish();
			return;
		}
		topic = new Topic();
		condition = new PostCondition(topicId, PAGE_SIZE);
		copyCondition = new PostCondition(topicId, 20);

		// init reply view
		
		replyView = (ReplyRelativeLayout) findViewById(R.id.group_topic_detail_reply);
		findViewById(R.id.group_topic_detail_reply_send).setOnClickListener(this);
		// Makes the reply_copy view exactly as tall as the reply box's minimum height.
		findViewById(R.id.group_topic_detail_reply_copy).getLayoutParams().height = replyView.getMinHeight();
		replyView.hiddenImgBtn();
		
		failedView = findViewById(R.id.group_topic_detail_ll_getfailed);
		failedView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retries with no delay; ignored while a load is still running.
				loadTopicDetail(0);
			}
		});
		failedTextView = (TextView) findViewById(R.id.group_topic_detail_tv_getfailed);
		
		replyRecyclerAdapter = new TopicReplyRecyclerAdapter();
		replyInfoRecycler.setAdapter(replyRecyclerAdapter);
		// One column with every span size 1, so the replies are laid out as a plain vertical list.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		replyInfoRecycler.setLayoutManager(gridLayoutManager);
		// The 150 ms delay is slept on the worker thread, so it does not block the main thread.
		loadTopicDetail(150);
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Page statistics call; the last argument is true on pause and false on resume.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
		// Rebuilt on every resume. onActivityResult runs before onResume, so on the first return
		// from another screen msgBox may still be null, which is why that method checks it.
		msgBox = XbMessageBox.build(mainLayout, this);
	}

	@Override
	public String getBasePageName()
	{
		return new StringBuilder("圈子-话题详情").toString();
	}

	
	/**
	 * Creates and shows a new dialog on each call and returns it, leaving the shared
	 * progressDialog field untouched.
	 */
	private ProgressDialog showProgress(String msg,Boolean cancelable){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(msg);
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * synchronized together with the loading flag, so only one fetch runs at a time. The worker
	 * sleeps for the given delay, lets getTopicDetail fill the shared topic object, then posts
	 * exactly one of -1, 200 or MSG_WHAT_GET_FAILED.
	 */
	private synchronized void loadTopicDetail(final int delay){
		if (loading) return;
		loading = true;
		uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
		ManagerInterface.threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				ResponseMessage rm = GroupService.getInstance().getTopicDetail(topicId, condition.type, topic);
				// For example, a null response or a status other than NET_SUCCESS gives -1 and the
				// network prompt; a good status whose result is not RESULT_OK gives
				// MSG_WHAT_GET_FAILED with the server's message.
				if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) uiHandler.sendEmptyMessage(-1);
				else if (rm.getResult() == ResponseMessage.RESULT_OK) uiHandler.obtainMessage(200).sendToTarget();
				else uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED, rm.getMessage()).sendToTarget();
				// Cleared only after the result message is queued, on the worker thread.
				loading = false;
			}
		});
	}

	/**
	 * Reuses one non-cancelable dialog; if it is already showing, only its message and
	 * indeterminate setting change.
	 */
	private void showProgressDialog(String message,boolean indeterminate)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(indeterminate);
		if (!progressDialog.isShowing()) progressDialog.show();
	}

	private void dismissProgressDialog()
	{
		// Does nothing when no dialog exists or it is hidden, so handler cases can call it without
		// checking.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

	}
	private void loadFailed(){
		// Overwrites the working condition with the saved copy; the type switch that follows takes
		// no action for any value.
		condition.update(copyCondition);
		switch (condition.type)
		{
		case 0:
		case 1:
			break;
		case 2:
			break;
		}
	}
	/**
	 * 显示详情请求错误提示
	 */
	private void showFailedView(String msg)
	{
		failedTextView.setText(msg);
		failedView.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新点赞状态
	 */
	private void refreshLikeState()
	{
		// Repaints only from the topic model: button image, like count and liker names. It is also
		// the only place the like button gets its click listener, so the button ignores taps until
		// the first load or like result has arrived.
		if (topic.isLike) btn_recommend.setBackgroundResource(R.drawable.btn_yizan);
		else btn_recommend.setBackgroundResource(R.drawable.btn_weizan);
		tv_recommend.setText(topic.getLikeNumStr());
		btn_recommend.setOnClickListener(this);
		recommendNameInfoLabel.setText(topic.getWhoLikeNameString());
	}
	private void setCommentNum(){
		// Only changes the comment icon's background; it sets no count.
		img_comment.setBackgroundResource(R.drawable.btn_yixuan);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled. A camera result needs the named file to exist in the camera
		// temp directory, and an album result needs non-null data.
		if ( resultCode == RESULT_OK )
		{
			if ( requestCode == REQUEST_CODE_CAMERA )// 照相获取图片
			{
				if ( mCameraFile != null && new File(Constant.PATH_GROUP_CAMERA_TEMP, mCameraFile).exists() )
				{
					replyView.addBitmap(new File(Constant.PATH_GROUP_CAMERA_TEMP, mCameraFile).getAbsolutePath());
				}
				else if ( msgBox != null )
				{
					msgBox.showMessageBox("出错提示", "拍照出错，照片文件没能成功保存", null, "我知道了", null, null, true, true, 0xFFFECD06, 0xFFAAAAAA, 0xFFFECD06);
				}
			}
			else if ( requestCode == REQUEST_CODE_ALBUM && data != null )// 选择本地图库图片
			{
				// Turns the picked content URI into a file and passes its absolute path to the
				// reply box.
				replyView.addBitmap(GroupUtils.getFileByUri(data.getData(), GroupTopicDetail_New.this).getAbsolutePath());
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.topic_recommend_btn)
		{
			// Sends the opposite of the current state, so each tap toggles the like.
			like(!topic.isLike);
		}
		else if (v.getId() == R.id.group_topic_detail_reply_send)
		{
			// The keyboard, face panel and image panel are closed before the checks, so the input
			// closes even when posting is refused.
			replyView.hideImm();
			replyView.hideFaceView();
			replyView.hideImgView();
			if ( !replyView.isPostEnabled() )
			{
				Toast.makeText(this, "该话题禁止回复", Toast.LENGTH_LONG).show();
				return;
			}
			
			publishPost();
		}
	}
	/**
	 * Shows the shared dialog, then on a worker calls likeTopic; both MSG_WHAT_LIKE_SUCCEED (arg1
	 * 1 or 0) and MSG_WHAT_LIKE_FAILED dismiss it.
	 */
	private void like(final boolean isLike)
	{
		showProgressDialog("请稍等···", false);
		ManagerInterface.threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ResponseMessage rm = GroupService.getInstance().likeTopic(topicId, isLike);
				if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) uiHandler.obtainMessage(UIHandler.MSG_WHAT_LIKE_FAILED, "由于网络原因操作失败").sendToTarget();
				else if (rm.getResult() == ResponseMessage.RESULT_OK) uiHandler.obtainMessage(UIHandler.MSG_WHAT_LIKE_SUCCEED, isLike ? 1 : 0, 0, null).sendToTarget();
				else uiHandler.obtainMessage(UIHandler.MSG_WHAT_LIKE_FAILED, "操作失败：" + rm.getMessage()).sendToTarget();
			}
		});
	}
	/**
	 * 发送回复
	 */
	private void publishPost()
	{
		// A result of 1 leads to the login prompt, and nothing is sent.
		int result = GroupUtils.checkUser();
		if(result == 1){
			msgBox.showToLogin(this, "您还没有登录！");
			return;
		}
		// Membership is checked against JoinedGroup. The confirm button builds a Group from the
		// topic's group id and name and joins it, but the reply is not sent afterwards; the user
		// has to press send again.
		if(!JoinedGroup.isJoined(topic.groupId)){
			msgBox.showMessageBox("温馨提示", "加入圈子后才能发帖哦~", "暂不加入", "立即加入", null, new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					msgBox.dismiss();
					Group group = new Group();
					group.setOrid(topic.groupId);
					group.setName(topic.groupName);
					joinGroup(group);
				}
			}, true, true, 0xFFFECD06, 0xFFAAAAAA, 0xFFFECD06);
			return;
		}
		showProgressDialog("提交回复", false);
		ManagerInterface.threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject resultJsonObject = null;
					// The empty check runs on the worker thread and removes only space characters,
					// so "   " counts as empty but a tab or newline does not. The dialog is
					// dismissed, then a short toast (arg1 0) is shown.
					if(replyView.getContent() == null || replyView.getContent().replace(" ", "").equals("")){
						uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_DISMISS_PROGRESSDIALOG);
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST, 0, 0, "回复内容不能为空！").sendToTarget();
						return;
					}
					//跟帖
					resultJsonObject = GroupService.getInstance().publishPost(Manager.accountInfo.getSuberId(), topicId, targetId, null,
							0, replyView.getContent(), replyView.bitmapPaths, 0);
					String message = "-_-";
					// A result of 0 means success; any other value takes the server's message, and
					// a missing result key falls back to "-_-".
					if (resultJsonObject.containsKey("result"))
					{
						int result = resultJsonObject.getInteger("result");
						if (result == 0)
						{
							uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_POST_SUCCESS);
						}
						else
						{
							if (resultJsonObject.containsKey("message")) message = resultJsonObject.getString("message");
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_POST_FAILED, message).sendToTarget();
						}
					}
					else
					{
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_POST_FAILED, message).sendToTarget();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_POST_FAILED, "-_-").sendToTarget();
				}

			};
		});
	}
	
	/**
	 * 快速加入圈子
	 * 
	 * @param group
	 */
	public void joinGroup(final Group group)
	{
		// Shows the dialog through the handler, so joinGroup works from any thread; the worker
		// then posts either MSG_WHAT_JOIN_SUCCEED or MSG_WHAT_JOIN_FAILED, and both dismiss it.
		String text = "正在加入:" + group.getName();
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG, text).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				ResponseMessage rm = GroupService.getInstance().joinGroup(true, group.getOrid(), group.getName(), null);
				if (rm == null || rm.getStatusCode() != HttpClient.NET_SUCCESS) uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED, "由于网络原因加入失败，稍后再试试吧").sendToTarget();
				else if (rm.getResult() == ResponseMessage.RESULT_OK)
				{
					JoinResult result = (JoinResult) rm.getObj();
					StringBuilder message = new StringBuilder();
					if (result.isAgain) message.append(group.getName()).append(": 欢迎您回来 ^_^");
					else message.append(group.getName()).append(": 欢迎您的加入 ^_^");
					// Records the membership locally, so the next publishPost passes the joined
					// check without asking again.
					JoinedGroup.join(group, true);
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_SUCCEED, message.toString()).sendToTarget();
					// Only a returning member whose level rose gets the extra toast, sent 300 ms
					// after the welcome toast with arg1 1, which gives it the long duration.
					if (result.isAgain && result.upgrade)
					{
						Message msg = new Message();
						msg.what = UIHandler.MSG_WHAT_SHOW_TOAST;
						msg.arg1 = 1;
						msg.obj = group.getName() + ": 恭喜您" + result.level + "级了！";
						uiHandler.sendMessageDelayed(msg, 300);
					}
				}
				else uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED, "加入失败:" + rm.getMessage() + "，稍后再试试吧").sendToTarget();
			}
		});
	}
}
