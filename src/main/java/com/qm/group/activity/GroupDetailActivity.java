/*
 * Shows one group's page: a header with name, brief and icon, ordering tabs, a strip of tag chips
 * and a pull-to-refresh topic list, plus join, sign-in, rank, search and publish actions. Every
 * network call runs on ManagerInterface.threadPool and reports back through UIHandler messages,
 * which change the views. The volatile loading flag, checked inside synchronized code, lets one
 * load run at a time for full loads, pull refreshes and load-more alike. condition holds the query
 * the screen wants and copyCondition a snapshot taken before each change, so a refused or failed
 * load can roll tabs and chips back. onCreate installs an empty Group and starts the first load;
 * message 200 then fills the header, chips and list.
 */
package com.qm.group.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.adapter.GroupTopicAdapter;
import com.qm.group.adapter.GroupTopicAdapter.CallBack;
import com.qm.group.bean.Group;
import com.qm.group.bean.GroupUser;
import com.qm.group.bean.JoinResult;
import com.qm.group.bean.SignIn;
import com.qm.group.bean.Topic;
import com.qm.group.bean.TopicCondition;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.SearchAct;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.qm.ui.TitleBarView.TitleBarListener;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.alrevel.client.third.Third_UM.ENUM_PAGETYPE;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives its own clicks: onClick dispatches on the view id, and onItemClick opens the topic
 * behind a list row.
 */
public class GroupDetailActivity extends BaseActivity implements OnClickListener,OnItemClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns it, or null when no instance
	 * is live.
	 */
	private static GroupDetailActivity instance=null;
	/**
	 * Extra key for the group id in the launching intent; when it is absent groupId stays null and
	 * is passed on as is.
	 */
	public static final String INTENT_GROUPID = "com.qm.group.activity.INTENT_GROUPID";
	
	private String groupId;
	/**
	 * Starts as an empty Group, so click handlers and onResume can read it before any load; each
	 * successful detail load replaces the whole object.
	 */
	private Group group;
	
	private PullToRefreshListView pullToRefreshListView;
	private GroupTopicAdapter adapter;
	
	/**
	 * Pool threads clear this and the main thread reads it, hence volatile; it is set only inside
	 * code synchronized on the activity.
	 */
	private volatile boolean loading = false;
	/**
	 * Set by onActivityResult after a positive publish result; the next onResume consumes it once
	 * and reloads.
	 */
	private boolean refreshOnResume = false;
	private TopicCondition condition;
	/**
	 * Snapshot of condition taken before each change; updateViewForLoadFailed copies it back when
	 * a load is refused or fails.
	 */
	private TopicCondition copyCondition;
	
	
	private RelativeLayout main;
	private TitleBarView titleBar;
	private TextView tv_odAll,tv_odNew,tv_odQuality;
	private TextView tv_rank,tv_signin,tv_search;
	private TextView tv_name,tv_brief;
	private ImageView img_groupicon,img_join;
	private View failedView;
	private TextView failedTextView;
	private LinearLayout tagLayout;
	
	private XbLoadingBar loadingBar;
	private XbMessageBox msgBox;
	private ProgressDialog progressDialog;
	/**
	 * Tag whose chip is drawn selected; 0 is the "all" chip that initTagView builds first.
	 */
	private int currentTagId=0;
	
	/**
	 * Base sizes are multiplied by Manager.getUiScale; at scale 0.5 the icon becomes
	 * (int)(135*0.5) = 67 px.
	 */
	private static final int BASE_JOIN_WIDTH = 63;
	private static final int BASE_JOIN_HEIGHT = 66;
	private static final int BASE_GROUPICON_SIZE = 135;
	
	private static final int BASE_TEXTSIZE_GROUPNAME=38;
	private static final int BASE_TEXTSIZE_GROUPBRIEF=33;
	private static final int BASE_TEXTSIZE_OD=30;
	
	private static final int BASE_PLEFT_OD=30;
	private static final int BASE_PTOP_OD=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		// The id is read before the two conditions are built, so both carry the same group id.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(INTENT_GROUPID)) {
				groupId = bundle.getString(INTENT_GROUPID);
			}
		}
		group = new Group();
		condition = new TopicCondition();
		condition.id = groupId;
		copyCondition = new TopicCondition();
		copyCondition.id = groupId;
		
		main = (RelativeLayout) View.inflate(this, R.layout.group_layout_detail, null);
		setContentView(main);
		
		// Back closes the screen; the option button runs through every check in clickPublisBtn
		// before publishing.
		titleBar = new TitleBarView(this, new TitleBarListener() {
			@Override
			public void onTitleBarClicked(int clickType) {
				if (clickType==TitleBarView.ACTION_BACK){
					finish();
				} else if (clickType==TitleBarView.ACTION_OPTION){
					clickPublisBtn();
				}
			}
		});
		titleBar.title = "";
		titleBar.optionImage = Manager.decodeBitmap(getResources(), R.drawable.group_detail_publish);
		titleBar.setBackgroundColor(0xfffecd06);
		titleBar.setLayoutParams(new LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
		RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.group_detail_title);
		titleLayout.addView(titleBar);
		
		
		
		// All paddings derive from padding_h; at scale 1.0 it is 13, so the icon box is 13*2+135 =
		// 161 px square.
		float uiScale=Manager.getUiScale(this);
		int padding_h=(int)(13.0F*uiScale);
		findViewById(R.id.group_detail_rl_top).setPadding(padding_h, padding_h, padding_h, padding_h);
		
		int textSize = (int)(BASE_TEXTSIZE_OD*uiScale);
		int pleft = (int)(BASE_PLEFT_OD*uiScale);
		int ptop = (int)(BASE_PTOP_OD*uiScale);
		// Raises the ordering tabs above their siblings in the RelativeLayout so they draw on top.
		findViewById(R.id.group_detail_ll_od).bringToFront();
		tv_odAll = (TextView)findViewById(R.id.group_detail_tv_odall);
		tv_odAll.setOnClickListener(this);
		// "All" starts selected; changeODType maps this tab to type 0.
		tv_odAll.setSelected(true);
		tv_odAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv_odAll.setPadding(pleft, ptop, pleft, ptop);
		tv_odNew = (TextView)findViewById(R.id.group_detail_tv_odnew);
		tv_odNew.setOnClickListener(this);
		tv_odNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv_odNew.setPadding(pleft, ptop, pleft, ptop);
		tv_odQuality = (TextView)findViewById(R.id.group_detail_tv_odquality);
		tv_odQuality.setOnClickListener(this);
		tv_odQuality.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv_odQuality.setPadding(pleft, ptop, pleft, ptop);
		
		tv_rank = (TextView)findViewById(R.id.group_detail_tv_rank);
		tv_rank.setOnClickListener(this);
		tv_rank.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0F*uiScale);
		tv_rank.setTextColor(0xff999999);
		Bitmap rank = Manager.decodeBitmap(this.getResources(), R.drawable.group_detail_rank);
		Drawable drawable = new BitmapDrawable(this.getResources(), rank);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to the bitmap
		// size first.
		drawable.setBounds(0, 0, rank.getWidth(), rank.getHeight());
		tv_rank.setCompoundDrawables(drawable, null, null, null);
		tv_rank.setPadding(0, 0, padding_h*4, padding_h*2);
		tv_signin = (TextView)findViewById(R.id.group_detail_tv_signin);
		tv_signin.setOnClickListener(this);
		tv_signin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0F*uiScale);
		tv_signin.setTextColor(0xff999999);
		tv_signin.setPadding(0, 0, padding_h*4, padding_h*2);
		tv_search = (TextView)findViewById(R.id.group_detail_tv_search);
		tv_search.setOnClickListener(this);
		tv_search.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0F*uiScale);
		tv_search.setTextColor(0xff999999);
		Bitmap search = Manager.decodeBitmap(this.getResources(), R.drawable.group_detail_search);
		Drawable drawable2 = new BitmapDrawable(this.getResources(), search);
		drawable2.setBounds(0, 0, search.getWidth(), search.getHeight());
		tv_search.setCompoundDrawables(drawable2, null, null, null);
		tv_search.setPadding(0, 0, padding_h*4, padding_h*2);
		
		tv_name = (TextView)findViewById(R.id.group_detail_tv_name);
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_GROUPNAME*uiScale);
		tv_brief = (TextView)findViewById(R.id.group_detail_tv_brief);
		tv_brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_GROUPBRIEF*uiScale);
		tv_brief.setPadding((int)(BASE_TEXTSIZE_GROUPBRIEF*uiScale), 0, 0, 0);
		
		img_groupicon = (ImageView)findViewById(R.id.group_detail_img_groupicon);
		img_groupicon.setOnClickListener(this);
		img_groupicon.setPadding(padding_h, padding_h, padding_h, padding_h);
		int iconSize=(int)(BASE_GROUPICON_SIZE*uiScale);
		// The layout box grows by the padding on both sides so the scaled icon keeps its full size
		// inside it.
		img_groupicon.getLayoutParams().width=padding_h*2+iconSize;
		img_groupicon.getLayoutParams().height=padding_h*2+iconSize;
		
		int join_w=(int)(BASE_JOIN_WIDTH*uiScale);
		int join_h=(int)(BASE_JOIN_HEIGHT*uiScale);
		img_join = (ImageView)findViewById(R.id.group_detail_img_join);
		img_join.setOnClickListener(this);
		img_join.setPadding(padding_h, padding_h, padding_h*2, padding_h);
		// Right padding is doubled, so the width adds three paddings: at scale 1.0 that is 13*3+63
		// = 102 by 13*2+66 = 92 px.
		img_join.getLayoutParams().width=padding_h*3+join_w;
		img_join.getLayoutParams().height=padding_h*2+join_h;
		
		failedView = findViewById(R.id.group_detail_ll_getfailed);
		failedTextView = (TextView)findViewById(R.id.group_detail_tv_getfailed);
		failedView.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.group_detail_lv_topic);
		// Hidden until the first message 200 reveals it together with the header.
		pullToRefreshListView.setVisibility(View.GONE);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current time before GetDataTask reloads with the
				// live condition.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		// Reaching the last row and the adapter's own callback both end in loadingMoreData, which
		// ignores calls while a load runs.
		pullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingMoreData();
			}
		});
		pullToRefreshListView.setOnItemClickListener(this);
		adapter=new GroupTopicAdapter(this, new CallBack(){
			@Override
			public void loadingMoreData() {
				GroupDetailActivity.this.loadingMoreData();
			}
		});
		pullToRefreshListView.setAdapter(adapter);
		
		tagLayout=(LinearLayout)findViewById(R.id.group_detail_ll_tags);
		
		loadingBar = XbLoadingBar.build(main, this);
		// The first load sleeps 150 ms on its worker thread before sending the request.
		loadGroupDetail(150);
	}
	
	@Override
	public void onClick(View v) {
		// The three ordering tabs pass 0, 1 or 2 as condition.type and only change while nothing
		// is loading; otherwise the selection stays and a wait toast appears.
		int id=v.getId();
		if (id==R.id.group_detail_tv_odall){
			if (!loading){
				tv_odAll.setSelected(true);
				tv_odNew.setSelected(false);
				tv_odQuality.setSelected(false);
				changeODType(0);
			}else{
				Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
			}
		} else if (id==R.id.group_detail_tv_odnew){
			if (!loading){
				tv_odNew.setSelected(true);
				tv_odAll.setSelected(false);
				tv_odQuality.setSelected(false);
				changeODType(1);
			}else{
				Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
			}
		} else if (id==R.id.group_detail_tv_odquality){
			if (!loading){
				tv_odQuality.setSelected(true);
				tv_odAll.setSelected(false);
				tv_odNew.setSelected(false);
				changeODType(2);
			}else{
				Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
			}
		} else if (id==R.id.group_detail_tv_rank){
			Intent intent = new Intent(this,GroupRankActivity.class);
			// Sends the loaded group's orid rather than groupId; before the first load this is
			// whatever the empty Group returns.
			intent.putExtra("com.qm.group.activity.GroupRankActivity.INTENT_GROUPID", group.getOrid());
			startActivity(intent);
		} else if (id==R.id.group_detail_tv_search){
			SearchAct.startSearchAct(this, 192, null, false);
		} else if (id==R.id.group_detail_tv_signin){
			signIn();
		} else if (id==R.id.group_detail_img_groupicon){
			Intent intent = new Intent(this,GroupInfoActivity.class);
			startActivity(intent);
		} else if (id==R.id.group_detail_img_join){
			// Members go to the info screen; everyone else starts a join request.
			if (group.isJoin){
				Intent intent = new Intent(this,GroupInfoActivity.class);
				startActivity(intent);
			}else{
				joinGroup(group);
			}
		} else if (id==R.id.group_detail_ll_getfailed){
			// Tapping the failure panel hides it and retries at once, with no delay.
			failedView.setVisibility(View.GONE);
			loadGroupDetail(0);
		}
	}
	
	/**
	 * Snapshots the query, resets paging because a new ordering starts from the top, and returns
	 * loadGroupDetail's answer; if a load is already running, that method copies the snapshot
	 * straight back, undoing the change.
	 */
	private boolean changeODType(int type){
		copyCondition.update(condition);
		condition.markTime=0;
		condition.start=0;
		condition.type=type;
		return loadGroupDetail(0);
	}
	
	/**
	 * Same snapshot-and-reset as changeODType, but for the tag; the chip listener redraws chips
	 * only when this returns true.
	 */
	private boolean changeTag(int tag){
		copyCondition.update(condition);
		condition.tag=tag;
		condition.markTime=0;
		condition.start=0;
		return loadGroupDetail(0);
	}
	
	/**
	 * Changes ordering and tag in one load; onResume uses it to return to tag 0.
	 */
	private boolean changeODTypeTag(int type,int tag){
		copyCondition.update(condition);
		condition.tag=tag;
		condition.markTime=0;
		condition.start=0;
		condition.type=type;
		return loadGroupDetail(0);
	}
	
	/**
	 * Synchronized with loadGroupDetail and GetDataTask's block on the same lock, so checking and
	 * setting loading is atomic among them. Paging continues from the list held: with 20 topics,
	 * start becomes 20 and markTime the ctime of the 20th; with none, markTime keeps its old
	 * value.
	 */
	private synchronized void loadingMoreData(){
		if (!loading){
			copyCondition.update(condition);
			int size = group.getTopicList().size();
			condition.start=size;
			if (size>0){
				condition.markTime=((Topic)group.getTopicList().get(size-1)).ctime;
			}
			loading=true;
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_MORE);
			// con is the live condition object itself, so main-thread changes made before the
			// request runs are seen by it.
			final TopicCondition con = condition;
			ManagerInterface.threadPool.execute(new Runnable(){
			public void run(){
				ResponseMessage rm=GroupService.getInstance().getTopicByCondition(con);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult()==ResponseMessage.RESULT_OK){
						String msg="暂无更多话题~";
						// An empty page sends arg1 0 with the no-more text; a non-empty one is
						// appended to group first and sends arg1 1.
						boolean isSuccess=(((ArrayList<Topic>)rm.getObj()).size()>0);
						if(isSuccess){
							group.addTopics(((ArrayList<Topic>)rm.getObj()));
							msg="加载更多";
						}
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_SUCCEED,isSuccess?1:0,0,msg).sendToTarget();
					}else{
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_FAILED,rm.getMessage()).sendToTarget();
					}
				}else{
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_MORE_FAILED,"由于网络原因加载失败").sendToTarget();
				}
				// Cleared after the result message is posted, whatever the outcome, so the next
				// trigger can start.
				loading=false;
			}
			});
		}
	}
	
	/**
	 * Copies the snapshot back into condition and re-syncs the tabs to it; a type outside 0 to 2
	 * leaves the tabs untouched, and chips are redrawn only when the restored tag differs from
	 * currentTagId.
	 */
	private void updateViewForLoadFailed(){
		condition.update(copyCondition);
		if(condition.type==0){
			tv_odAll.setSelected(true);
			tv_odNew.setSelected(false);
			tv_odQuality.setSelected(false);
		}else if(condition.type==1){
			tv_odAll.setSelected(false);
			tv_odNew.setSelected(true);
			tv_odQuality.setSelected(false);
		}else if(condition.type==2){
			tv_odAll.setSelected(false);
			tv_odNew.setSelected(false);
			tv_odQuality.setSelected(true);
		}
		
		if (currentTagId!=condition.tag){
			refreshTagView(condition.tag);
		}
	}
	
	/**
	 * Returns false and rolls back to the snapshot when a load is running; otherwise it marks
	 * loading, shows the loading bar and queues the request.
	 */
	private synchronized boolean loadGroupDetail(final int delay){
		boolean goon=true;
		if (loading){
			goon=false;
			updateViewForLoadFailed();
		}else{
			loading=true;
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_START_NETWORK);
			// The request uses the query as it stands when the load starts.
			final TopicCondition query=new TopicCondition();
			query.update(condition);
			
			ManagerInterface.threadPool.execute(new Runnable(){
			public void run(){
				try {
					// The delay is in milliseconds; an interruption is printed and the request is
					// still sent.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				ResponseMessage rm=GroupService.getInstance().getGroupDetail(groupId,query.type,query.tag);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult()==ResponseMessage.RESULT_OK){
						// Replacing the group drops any topics that load-more appended;
						// refreshTime goes into the live condition, not into query.
						group=(Group)rm.getObj();
						condition.refreshTime=group.refreshTime;
						// What 200 with arg1 1 makes the handler redraw header, chips and list.
						uiHandler.obtainMessage(200,1,0).sendToTarget();
					}else{
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED,rm.getMessage()).sendToTarget();
					}
				}else{
					// -1 covers both a null response and a non-success network status.
					uiHandler.sendEmptyMessage(-1);
				}
				loading=false;
			}
			});
		}
		
		return goon;
	}
	
	/**
	 * The joined and signed-in flags are checked on the main thread against the current group; a
	 * request is sent only when joined and not yet signed in.
	 */
	private void signIn(){
		if (!group.isJoin){
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST,0,0,"加入圈子后才能签到哦！").sendToTarget();
		}else if (group.isSignIn){
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_TOAST,0,0,"今天已经签过了，记得明天再来哦！").sendToTarget();
		}else{
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG,"排队签到中···").sendToTarget();
			ManagerInterface.threadPool.execute(new Runnable(){
			public void run(){
			ResponseMessage rm=GroupService.getInstance().signIn(group.getOrid());
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult()==ResponseMessage.RESULT_OK){
						// The flag is set on the worker thread before the success message, so a
						// second tap is answered with the already-signed-in toast.
						group.isSignIn=true;
						SignIn signIn=(SignIn)rm.getObj();
						StringBuilder msg=new StringBuilder("签到成功^_^");
						if (signIn.upgrade){
							msg.append("，升级到").append(signIn.levelName);
						}
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_SIGNIN_SUCCESS,msg.toString()).sendToTarget();
					}else{
						// arg1 1 is used as the toast duration, Toast.LENGTH_LONG.
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_SIGNIN_FAILED,1,0,rm.getMessage()).sendToTarget();
					}
				}else{
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_SIGNIN_FAILED,1,0,"网络不好，签到失败了%>_<%").sendToTarget();
				}
			}
			});
		}
	}
	
	private void showFailedView(String string) {
		failedTextView.setText(string);
		failedView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * msgBox is built in onResume, so this relies on the screen having resumed, as it has whenever
	 * a click arrives. The parameter shadows the group field and is what the request and
	 * JoinedGroup use.
	 */
	public void joinGroup(final Group group) {
		int result = GroupUtils.checkUser();
		if (result==1) {
			// 没有登录，提示去登录
			msgBox.showToLogin(this, "您还没有登录！");
			return;
		}
		String text="正在加入:"+group.getName();
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG,text).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable(){
		public void run(){
		ResponseMessage rm=GroupService.getInstance().joinGroup(true,group.getOrid(), group.getName(), null);
			if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
				if (rm.getResult()==ResponseMessage.RESULT_OK){
					JoinResult joinResult = (JoinResult)rm.getObj();
					StringBuilder message = new StringBuilder();
					if (joinResult.isAgain) {
						message.append(group.getName()).append(": 欢迎您回来 ^_^");
					} else {
						message.append(group.getName()).append(": 欢迎您的加入 ^_^");
					}
					// Records the membership in JoinedGroup before the success message;
					// clickPublisBtn later checks that record by groupId.
					JoinedGroup.join(group, false);
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_SUCCEED,message.toString()).sendToTarget();
					// Only a returning member who gained a level gets this second toast, sent 300
					// ms later so it follows the welcome toast; arg1 1 makes it long.
					if (joinResult.isAgain && joinResult.upgrade) {
						//升级提示
						Message msgObj = new Message();
						msgObj.what=UIHandler.MSG_WHAT_SHOW_TOAST;
						msgObj.arg1=1;
						msgObj.obj=group.getName()+": 恭喜您"+joinResult.level+"级了！";
						uiHandler.sendMessageDelayed(msgObj, 300);
					}
				}else{
					uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED,"加入失败:"+rm.getMessage()+"，稍后再试试吧").sendToTarget();
				}
			}else{
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED,"由于网络原因加入失败，稍后再试试吧").sendToTarget();
			}
		}
		});
	}
	
	/**
	 * Built once on first use, not cancelable by the user, and reused; each call replaces the
	 * message and shows it only if hidden.
	 */
	private void showProgressDialog(String message, boolean flag) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(flag);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@SuppressLint("NewApi")
	private void initTagView(){
		tagLayout.removeAllViews();
		
		final float uiScale = Manager.getUiScale(this);
		int padding = (int)(15.0F*uiScale);
		tagLayout.setPadding(padding, padding, padding, padding);
		
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				// The boxed tag is unboxed for the comparison; chips switch only when the id
				// differs and changeTag accepts the load.
				Integer tagId = (Integer)v.getTag();
				//在这里改变标签的样式   ..将所有标签改为未选定，再设定选定的那一个
				if(currentTagId != tagId){
					if (changeTag(tagId)) refreshTagView(tagId);
				}
			}
		};
		SparseArray<String> tags = group.getSparseTags();
		int size=0;
		if (tags!=null){
			size=tags.size();
		}
		LinearLayout.LayoutParams tag_params_first = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams tag_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		float textsize=35.0F*uiScale;
		tag_params.setMargins(padding, 0, 0, 0);
		int tagId;
		for(int i=-1;i<size;i++){
			tagId=0;
			if(i>-1){
				tagId = tags.keyAt(i);
			}
			TextView tagView=new TextView(this);
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
			tagView.setGravity(Gravity.CENTER);
			tagView.setPadding(padding, padding, padding, padding);
			tagView.setText((i==-1)?"全部":tags.get(tagId));
			tagView.setTag(Integer.valueOf(tagId));
			tagView.setLayoutParams((i==-1)?tag_params_first:tag_params);
			tagView.setOnClickListener(l);
			tagView.setBackgroundResource(R.drawable.group_tag_bg_selector);
			if (tagId==currentTagId){
				tagView.setTextColor(0xffffffff);
				tagView.setSelected(true);
			}else{
				tagView.setTextColor(0xff999999);
				tagView.setSelected(false);
			}
			tagLayout.addView(tagView);
		}
	}
	
	@SuppressLint("NewApi")
	private void refreshTagView(int tagId){
		int size = tagLayout.getChildCount();
		TextView tagView;
		for(int i=0;i<size;i++){
			tagView=(TextView)tagLayout.getChildAt(i);
			// Casting to Integer and comparing with an int unboxes it, so the values are compared,
			// not references.
			if(currentTagId==(Integer)tagView.getTag()){
				tagView.setTextColor(0xff999999);
				tagView.setSelected(false);
			}else if(tagId==(Integer)tagView.getTag()){
				tagView.setTextColor(0xffffffff);
				tagView.setSelected(true);
			}
		}
		currentTagId=tagId;
	}
	
	/**
	 * The <code>GetDataTask</code> will run in a separate thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Uses the same lock as the synchronized methods. Unlike loadGroupDetail it takes no
			// request copy, does not roll back when busy, and simply does nothing if a load is
			// running.
			synchronized (GroupDetailActivity.this) {
			if (!loading){
				loading=true;
				copyCondition.update(condition);
				// arg1 1 keeps the loading bar hidden, since the pull header already shows
				// progress.
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_START_NETWORK,1,0).sendToTarget();
				ManagerInterface.threadPool.execute(new Runnable(){
				public void run(){
					ResponseMessage rm=GroupService.getInstance().getGroupDetail(groupId,condition.type,condition.tag);
					if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
						if (rm.getResult()==ResponseMessage.RESULT_OK){
							group=(Group)rm.getObj();
							condition.refreshTime=group.refreshTime;
							uiHandler.obtainMessage(200,1,0).sendToTarget();
						}else{
							uiHandler.obtainMessage(UIHandler.MSG_WHAT_GET_FAILED,rm.getMessage()).sendToTarget();
						}
					}else{
						uiHandler.sendEmptyMessage(-1);
					}
					loading=false;
				}
				});
			}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// doInBackground only queues the job, so the pull indicator closes once it is queued,
			// before the request finishes.
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Handler's no-argument constructor binds to the looper of the thread that builds the
	 * activity, so handleMessage runs there and may touch views.
	 */
	private final UIHandler uiHandler=new UIHandler(this);
	
	//界面更新统一在这里处理，弱引用避免内存泄露
	private static class UIHandler extends Handler{
		/**
		 * Weak, so queued messages do not keep a finished activity reachable.
		 */
		private final WeakReference<GroupDetailActivity> ref; 
		
		protected static final int MSG_WHAT_START_NETWORK=1;
		protected static final int MSG_WHAT_GET_FAILED=2;
		protected static final int MSG_WHAT_JOIN_SUCCEED=3;
		protected static final int MSG_WHAT_JOIN_FAILED=4;
		protected static final int MSG_WHAT_SHOW_PROGRESSDIALOG=7;
		protected static final int MSG_WHAT_DISMISS_PROGRESSDIALOG=8;
		protected static final int MSG_WHAT_SHOW_TOAST=9;
		
		protected static final int MSG_WHAT_SIGNIN_SUCCESS=10;
		protected static final int MSG_WHAT_SIGNIN_FAILED=11;
		
		public static final int MSG_WHAT_START_MORE=12;
		private static final int MSG_WHAT_MORE_SUCCEED=13;
		private static final int MSG_WHAT_MORE_FAILED=14;
		
		UIHandler(GroupDetailActivity act) {
			this.ref= new WeakReference<GroupDetailActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is collected, messages are dropped.
			GroupDetailActivity act = ref.get();
			
			if (act == null) {
				 return;
			}
			
			int arg1;
			switch (msg.what) {
			case -1:
				// The full-screen failure panel appears only when no top items or topics are on
				// screen; otherwise a toast leaves the list visible. The query is then rolled
				// back.
				if (act.group.getTopList().size()+act.group.getTopicList().size()==0){
					act.showFailedView("加载失败，请检查网络后轻触屏幕重试！");
				}else{
					Toast.makeText(act, "由于网络原因加载失败！",Toast.LENGTH_LONG).show();
				}
				act.loadingBar.hide();
				act.updateViewForLoadFailed();
				break;
			case MSG_WHAT_START_NETWORK:
				act.failedView.setVisibility(View.GONE);
				arg1 = msg.arg1;
				// arg1 1 comes from pull refresh; the other starts show the loading bar.
				if (arg1!=1){
					act.loadingBar.show();
				}
				break;
			case MSG_WHAT_GET_FAILED:
				if (act.group.getTopList().size()+act.group.getTopicList().size()==0){
					act.showFailedView("加载失败："+msg.obj+",轻触屏幕重试！");
				}else{
					Toast.makeText(act, "加载失败："+msg.obj,Toast.LENGTH_LONG).show();
				}
				act.loadingBar.hide();
				act.updateViewForLoadFailed();
				break;
			case MSG_WHAT_JOIN_SUCCEED:
				act.img_join.setImageResource(R.drawable.group_detail_enterinfo);
				act.dismissProgressDialog();
				Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MSG_WHAT_JOIN_FAILED:
				act.dismissProgressDialog();
				Toast.makeText(act, (String)msg.obj,Toast.LENGTH_LONG).show();
				break;
			case MSG_WHAT_SHOW_PROGRESSDIALOG:
				act.showProgressDialog((String)msg.obj, false);
				break;
			case MSG_WHAT_DISMISS_PROGRESSDIALOG:
				act.dismissProgressDialog();
				break;
			case MSG_WHAT_SHOW_TOAST:
				// arg1 is the toast duration: 0 short, 1 long.
				Toast.makeText(act, (String)msg.obj,msg.arg1).show();
				break;
			case MSG_WHAT_SIGNIN_SUCCESS:
				act.dismissProgressDialog();
				Bitmap signined = Manager.decodeBitmap(act.getResources(), R.drawable.group_detail_signined);
				Drawable drawable2 = new BitmapDrawable(act.getResources(), signined);
				drawable2.setBounds(0, 0, signined.getWidth(), signined.getHeight());
				act.tv_signin.setCompoundDrawables(drawable2, null, null, null);
				Toast.makeText(act, (String)msg.obj,Toast.LENGTH_LONG).show();
				act.tv_signin.setText("已签到");
				act.tv_signin.setEnabled(false);
				break;
			case MSG_WHAT_SIGNIN_FAILED:
				act.dismissProgressDialog();
				Toast.makeText(act, (String)msg.obj,msg.arg1).show();
				break;
			case MSG_WHAT_START_MORE:
				act.adapter.startLoading();
				break;
			case MSG_WHAT_MORE_SUCCEED:
				// The adapter gets the grown lists again, then arg1 tells it whether more pages
				// may exist.
				act.adapter.setDate(act.group.getTopList(), act.group.getTopicList());
				act.adapter.endLoading(msg.arg1==1,(String)msg.obj);
				break;
			case MSG_WHAT_MORE_FAILED:
				Toast.makeText(act, (String)msg.obj,Toast.LENGTH_SHORT).show();
				act.adapter.endLoading(false,"加载更多");
				break;
			case 200:
				View topV=act.findViewById(R.id.group_detail_ll_top);
				View topline=act.findViewById(R.id.group_detail_top_bline);
				// Only the first success reveals the header, its line and the list; later ones
				// just refresh contents.
				if (topV.getVisibility()!=View.VISIBLE){
					topV.setVisibility(View.VISIBLE);
					topline.setVisibility(View.VISIBLE);
					act.pullToRefreshListView.setVisibility(View.VISIBLE);
				}
				
				//刷新界面
				act.tv_name.setText(act.group.getName());
				act.tv_brief.setText(act.group.getBrief());
				
				Bitmap sign;
				// The sign-in button is disabled once signed in, so signIn is not reached from it
				// until a load reports otherwise.
				if (act.group.isSignIn){
					sign = Manager.decodeBitmap(act.getResources(), R.drawable.group_detail_signined);
					act.tv_signin.setText("已签到");
					act.tv_signin.setEnabled(false);
				}else{
					sign = Manager.decodeBitmap(act.getResources(), R.drawable.group_detail_signin);
					act.tv_signin.setText("签到");
					act.tv_signin.setEnabled(true);
				}
				
				Drawable drawable = new BitmapDrawable(act.getResources(), sign);
				drawable.setBounds(0, 0, sign.getWidth(), sign.getHeight());
				act.tv_signin.setCompoundDrawables(drawable, null, null, null);
				
				//显示入口按钮
				if (act.group.isJoin){
					act.img_join.setImageResource(R.drawable.group_detail_enterinfo);
				}else{
					act.img_join.setImageResource(R.drawable.group_join);
				}
				
				ImageHelper.setRoundImageWithCache(act.group.getUrlIcon(),
						act.img_groupicon, R.drawable.default_group_icon, true, false, 0, null, true);
				
				// Chips are rebuilt because a reload may bring a different tag set.
				act.initTagView();//重新刷新tag
				
				//刷新列表
				act.adapter.setDate(act.group.getTopList(), act.group.getTopicList());
				// Setting the adapter again after new data is how the list refreshes here; the
				// loading bar is hidden last.
				act.pullToRefreshListView.setAdapter(act.adapter);
				act.loadingBar.hide();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public static GroupDetailActivity getInstance() {
		return instance;
	}
	
	/**
	 * Returns the current object, which each successful load replaces.
	 */
	public Group getGroup(){
		return group;
	}

	@Override
	protected void onDestroy() {
		instance=null;
		super.onDestroy();
	}

	@Override
	protected void onResume(){
		// The message box and loading bar are rebuilt on each resume.
		msgBox = XbMessageBox.build(main, this);
		loadingBar = XbLoadingBar.build(main, this);
		if (group.isJoin){
			img_join.setImageResource(R.drawable.group_detail_enterinfo);
		}else{
			img_join.setImageResource(R.drawable.group_join);
		}
		// After a publish, quality ordering (2) falls back to 0 and the tag resets to 0. If a load
		// is running, only a toast shows and the flag stays cleared, so no later reload follows.
		if (refreshOnResume){
			refreshOnResume=false;
			int type=condition.type;
			if(type==2){
				type=0;
			}
			if (!loading){
				if (type==0) {
					tv_odQuality.setSelected(false);
					tv_odAll.setSelected(true);
					tv_odNew.setSelected(false);
				} else if (type==1) {
					tv_odQuality.setSelected(false);
					tv_odAll.setSelected(false);
					tv_odNew.setSelected(true);
				}
				changeODTypeTag(type,0);
				refreshTagView(0);
			}else{
				Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
			}
		}
		super.onResume();
		// Paired with the call in onPause, which passes true instead of false for the same page
		// name.
		Third_UM.statistics(ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		// Joins the two name parts with "-".
		StringBuilder sb = new StringBuilder("圈子");
		sb.append("-").append("圈子详情");
		return sb.toString();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Null items and rows that are not Topic objects are ignored.
		Object object=parent.getAdapter().getItem(position);
		if (object==null) return;
		if (object instanceof Topic){
			Intent intent = new Intent(this,GroupTopicDetail_New.class);
			intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", ((Topic)object).getOrid());
			startActivity(intent);
		}
	}
	
	/**
	 * Checks run in this order: a running load, a visible failure panel (which also retries),
	 * publish permission, login, local join record, then the tag count; only when all pass does
	 * the publish screen open.
	 */
	private void clickPublisBtn(){
		if (loading){
			Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
		}else if(failedView.getVisibility()==View.VISIBLE){
			Toast.makeText(this, "数据加载中，请稍等", Toast.LENGTH_SHORT).show();
			loadGroupDetail(0);
		}else{
			if (!canPublisTopic()){
				Toast.makeText(this, "您没有在本圈子发帖的权限！", Toast.LENGTH_SHORT).show();
			}else{
				int result=GroupUtils.checkUser();
				if (result==1) {
					msgBox.showToLogin(this, "您还没有登录！");
				}else{
					// Reads the JoinedGroup record by groupId, not group.isJoin, so a join made on
					// this screen counts at once.
					if (!JoinedGroup.isJoined(groupId)) {
						msgBox.showMessageBox("温馨提示", "加入圈子后才能发帖哦~", "暂不加入",
								"立即加入", null, new OnClickListener() {
									public void onClick(View v) {
										msgBox.dismiss();
										joinGroup(group);
									}
								}, true, true, 0xfffecd06,
								0xffaaaaaa, 0xfffecd06);
						return;
					}
					
					Intent intent = new Intent(this, GroupTopicPublish.class);
					intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_GROUPID", group.getOrid());
					SparseArray<String> tags = group.getSparseTags();
					int size=0;
					if (tags==null){
						size=0;
					}else{
						size=tags.size();
					}
					// With a single tag or none, publishing stops at this dialog.
					if (size<=1) {
						//圈子标签为默认数据时禁止发帖
						msgBox.showMessageBox("温馨提示", "圈子信息有误，下拉刷新试试~", "我知道了",
								null, null, null, true, true, 0xfffecd06,
								0xffaaaaaa, 0xfffecd06);
					} else {
						ArrayList<String> tagvalues = new ArrayList<String>();
						ArrayList<Integer> tagkeys = new ArrayList<Integer>();
						// Keys and values go out as two parallel lists, so index i of one matches
						// index i of the other.
						for (int i=0;i<size;i++){
							tagkeys.add(tags.keyAt(i));
							tagvalues.add(tags.valueAt(i));
						}
						intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TAG_VALUES", tagvalues);
						intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TAG_KEYS", tagkeys);
						
						// Both branches use the same request code, which onActivityResult matches;
						// only owners and managers also receive the default limit.
						if (isManager()) {
							intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_DEFAULT_LIMIT", group.getTopicDefaultLimit());
							startActivityForResult(intent, 64537);
						}else{
							startActivityForResult(intent, 64537);
						}
					}
				}
			}
		}
	}
	
	/**
	 * True when the group lets everyone publish; otherwise the signed-in id must equal the owner's
	 * or a manager's. With id 42, owner 7 and managers [42] it returns true; with no account info
	 * the id stays -1 and it returns false.
	 */
	private boolean canPublisTopic(){
		boolean canPublish=true;
		
		if (!group.allowEveryPublish()){
			long sub = -1;
			if (Manager.accountInfo!=null){
				sub=Manager.accountInfo.getSuberId();
			}
			if (sub == -1) {
				canPublish = false;
			} else if (sub == group.getGroupOwner().getUserId()) {
				canPublish=true;
			} else {
				ArrayList<GroupUser> managers=group.getManagers();
				canPublish=false;
				if(managers!=null&&managers.size()>0){
					for (GroupUser manager:managers) {
						if (sub == manager.getUserId()) {
							canPublish = true;
							break;
						}
					}
				}
			}
		}
		return canPublish;
	}
	
	/**
	 * The same owner-or-manager test as canPublisTopic, without the everyone-may-publish shortcut.
	 */
	public boolean isManager(){
		long sub = -1;
		if (Manager.accountInfo!=null){
			sub=Manager.accountInfo.getSuberId();
		}
		boolean isManager = false;
		if (sub==-1) return isManager;
		if (sub == group.getGroupOwner().getUserId()) {
			return true;
		} else {
			ArrayList<GroupUser> managers=group.getManagers();
			if(managers!=null&&managers.size()>0){
				for (GroupUser manager:managers) {
					if (sub == manager.getUserId()) {
						isManager = true;
						break;
					}
				}
			}
		}
		return isManager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A positive result from the publish screen marks a reload for the next onResume; other
		// results change nothing, and super still runs.
		if (requestCode==64537){
			if (resultCode>0){
				refreshOnResume=true;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
