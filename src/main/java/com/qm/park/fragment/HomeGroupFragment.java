/*
 * Shows the home screen's group list: an auto-scrolling banner header above a swipe list of joined
 * and recommended groups. A load runs on `ManagerInterface.threadPool`, where `NewParkService.mG`
 * refills `recommends` and `turns` in place and the outcome is posted as a code to `UIHandler`. On
 * the main thread the handler rebinds the adapters and reports to `HomeActivity`. Joining and
 * leaving also run on the pool: they change the shared `JoinedGroup` list and `recommends` first,
 * then post a message that refreshes the list. The `loading` flag turns away a second load while
 * one runs, and `JoinedGroup.needRefresh`, checked on each resume, asks for a reload.
 */
package com.qm.park.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrolladapter.AutoViewPagerAdapter;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.activity.GroupDetailActivity_New;
import com.qm.group.activity.GroupListActivity;
import com.qm.group.activity.GroupMyTopicMainActivity;
import com.qm.group.adapter.MainGroupAdapter;
import com.qm.group.bean.Group;
import com.qm.group.bean.JoinResult;
import com.qm.group.common.GroupUtils;
import com.qm.group.helper.JoinedGroup;
import com.qm.group.service.GroupService;
import com.qm.park.activity.HomeActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeGroupFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MainGroupAdapter.CallBack, IHomeFragment
{
	/**
	 * Lets the first `onResume` skip a reload, because `onActivityCreated` has already started
	 * one.
	 */
	private boolean isFirstResume = true;
	private AutoViewPagerAdapter autoAdapter;
	private RelativeLayout view;
	private SwipeListView listView;
	private MainGroupAdapter mainGroupAdapter;
	private AutoScrollViewPager autoScrollView;
	private TextView guideTitle;
	private LinearLayout pointLinear;
	/**
	 * Filled in place by `NewParkService.mG`, and changed by `joinSucceed`/`leaveSucceed`, on pool
	 * threads; read by `mainGroupAdapter` on the main thread.
	 */
	private ArrayList<Group> recommends;
	/**
	 * Banner resources filled by `NewParkService.mG`; when it is empty, `onLoadSucceed` leaves the
	 * banner unbound.
	 */
	private ArrayList<XbResource> turns;
	/**
	 * Read and written from both the main thread and pool threads, so it is only touched through
	 * the synchronized accessors below.
	 */
	private boolean loading = false;
	private XbMessageBox msgBox;
	
	@Override
	public void relaod()
	{
		// Reloads without the 150 ms delay used for the first load.
		getMineGroupFormNet(0);
	}
	
	@Override
	public void setCallback(Object callback) {
		
	}
	
	/**
	 * Builds the list header: a pager whose height is 380 times the horizontal UI scale, with a
	 * translucent strip over its bottom edge that holds the title on the left and the page dots on
	 * the right.
	 */
	private View getGuideVew(Activity act)
	{
		Context context = act.getApplicationContext();
		float uiScale = Manager.getUiScale(act);
		RelativeLayout main = new RelativeLayout(context);
		this.autoScrollView = new AutoScrollViewPager(context);
		this.autoScrollView.setId(R.id.ID_GUIDE_GALLERY);
		this.autoScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(380*Manager.getUiScaleX(act))));
		main.addView(this.autoScrollView);
		
		// Horizontal padding of 13 scaled pixels, halved for the vertical padding; at scale 1.5
		// this gives 19 px sides and 9 px top and bottom.
		int paddingH = (int)(13 * uiScale);
		RelativeLayout bottom = new RelativeLayout(context);
		bottom.setBackgroundColor(0x4d000000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottom.setPadding(paddingH, paddingH/2, paddingH, paddingH/2);
		// ALIGN_BOTTOM lays the strip over the pager's lower edge rather than below it, so the
		// pager needs the id set above.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ID_GUIDE_GALLERY);
		bottom.setLayoutParams(params);
		main.addView(bottom);
		
		this.pointLinear = new LinearLayout(context);
		// The id is what the title's LEFT_OF rule refers to, so the title stops before the dots.
		this.pointLinear.setId(R.id.ID_GUIDE_PLINEAR);
		this.pointLinear.setOrientation(LinearLayout.HORIZONTAL);
		this.pointLinear.setGravity(Gravity.CENTER_VERTICAL | Gravity.END); 
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.pointLinear.setLayoutParams(params1);
		bottom.addView(this.pointLinear);
		
		this.guideTitle = new TextView(context);
		this.guideTitle.setTextColor(0xffffffff);
		this.guideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*uiScale);
		this.guideTitle.setSingleLine(true);
		this.guideTitle.setEllipsize(TextUtils.TruncateAt.END);
		// Right padding of five times `paddingH` keeps the title text clear of the dots.
		this.guideTitle.setPadding(0, 0, 5 * paddingH, 0);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.LEFT_OF, R.id.ID_GUIDE_PLINEAR);
		// Width is capped at half the screen; together with single-line END ellipsizing, long
		// titles are cut with an ellipsis.
		params2.width = Manager.getScreenWidth(act)/2;
		this.guideTitle.setLayoutParams(params2);
		bottom.addView(this.guideTitle);
		
		// The adapter gets the strip, the dots and the title so it can update them per page; its
		// data stays null until `onLoadSucceed`.
		this.autoAdapter = new AutoViewPagerAdapter(act, null, bottom, pointLinear, guideTitle);
		this.autoScrollView.setInterval(7000l);
		return main;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Both lists are created before any load, because `getMineGroupFormNet` hands these same
		// instances to `mG` to fill.
		recommends = new ArrayList<Group>();
		turns = new ArrayList<XbResource>();
		// Inflated against a throwaway parent without attaching, so the root gets RelativeLayout
		// params; these are then replaced to sit below the home title bar.
		view = (RelativeLayout) inflater.inflate(R.layout.main_fragment_group, new RelativeLayout(this.getContext()), false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		this.view.setLayoutParams(params);
		this.listView = (SwipeListView) view.findViewById(R.id.main_fragment_group_lv_group);
		listView.setFocusable(false);
		this.mainGroupAdapter = new MainGroupAdapter(getActivity(), this, this.listView);
		// The banner is added as a header before any adapter is set, so it takes list position 0
		// and every group row is shifted by one.
		this.listView.addHeaderView(this.getGuideVew(getActivity()));
		listView.setSwipeListViewListener(baseSwipeListViewListenernew);
		
		return view;
	}
	
	/**
	 * Swipe handling: starting to open a row, or tapping its back view, closes any open row
	 * through the handler. A front-view tap opens the group detail.
	 */
	final BaseSwipeListViewListener baseSwipeListViewListenernew = new BaseSwipeListViewListener() {
        @Override
		public void onOpened(int position, boolean toRight) {
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
		}

		@Override
		public void onListChanged() {
		}

		@Override
		public void onMove(int position, float x) {
		}

		@Override
		public void onStartOpen(int position, int action, boolean right) {
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
		}

		@Override
		public void onStartClose(int position, boolean right) {
		}

		@Override
		public void onClickFrontView(int position) {
			// the list has a header view, so item positions are shifted by one
			Object objTag = position-1;
			// A tap while a row is swiped open does nothing, so the first tap only ends the swipe
			// state.
			if(!listView.hasOpened()){
				String tag = null;
				// Row position 3 reads adapter item 2. A null or non-Group item leaves `tag` null
				// and nothing opens.
				Object obj = mainGroupAdapter.getItem((int) objTag);
				if(obj!=null && obj instanceof Group){
					tag = ((Group)obj).getOrid();
				}
				if (null != tag) {
					Intent intent = new Intent(getActivity(), GroupDetailActivity_New.class);
					intent.putExtra("com.qm.group.activity.INTENT_GROUPID", tag);
					// The title extra depends on membership: joined groups open under "我的圈子",
					// others under "推荐圈子".
					if(((Group)obj).isJoin){
						intent.putExtra("com.qm.group.activity.INTENT_TOP_GROUPNAME", "我的圈子");
					}else{
						intent.putExtra("com.qm.group.activity.INTENT_TOP_GROUPNAME", "推荐圈子");
					}
					startActivity(intent);
				}
			}
		}

		@Override
		public void onClickBackView(int position) {
			uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
		}

        @Override
        public int onChangeSwipeMode(int position) {
            return -1;
        }

        @Override
        public void onChoiceChanged(int position, boolean selected) {
        }

        @Override
        public void onChoiceStarted() {
        }

        @Override
        public void onChoiceEnded() {
        }

        @Override
        public void onFirstListItem() {
        }

        @Override
        public void onLastListItem() {
        }
    };
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load waits 150 ms on the pool thread before requesting.
		getMineGroupFormNet(150);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// The message box is rebuilt on every resume; `joinGroup` uses it to prompt login.
		this.msgBox = XbMessageBox.build(view, this.getActivity());
		this.autoScrollView.startAutoScroll();
		// On the first resume the flag is cleared because a load is already running. Later, a set
		// `needRefresh` forces a reload. Otherwise the list is only rebound, to pick up joins or
		// leaves made elsewhere.
		if (isFirstResume) {
			isFirstResume = false;
			JoinedGroup.needRefresh = false;
		} else if (JoinedGroup.needRefresh) {
			JoinedGroup.needRefresh = false;
			getMineGroupFormNet(0);
		} else {
			this.mainGroupAdapter.setData(JoinedGroup.getJoineds(),this.recommends, this.listView);
		}
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, this.getSimplePageName(), false);
	}
	
	@Override
	public void onPause()
	{
		// Pairs with `startAutoScroll` in `onResume`, so the banner only scrolls while the
		// fragment is resumed.
		this.autoScrollView.stopAutoScroll();
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, this.getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName()
	{
		return new StringBuilder("主界面-").append("圈子").toString();
	}
	
	/**
	 * Synchronized because the pool thread clears the flag while the main thread checks it.
	 */
	private synchronized boolean isLoading() {
		return this.loading;
	}
	private synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	/**
	 * Sleeps `delay` ms on a pool thread, fetches, then posts exactly one result message to
	 * `uiHandler`; all view work happens in the handler.
	 */
	private void getMineGroupFormNet(final int delay)
	{
		
		HomeActivity act = (HomeActivity) this.getActivity();
		if(act==null)return;
		// A request made while busy still tells the activity that loading is in progress, but
		// starts no second fetch.
		if (isLoading()) {
			act.onLoadStart(this);
			return;
		}
		setLoading(true);
		act.onLoadStart(this);
		// Queues `WHAT_START_LOADING`, which detaches both adapters on the main thread.
		this.uiHandler.sendEmptyMessage(UIHandler.WHAT_START_LOADING);
		ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						
						try {
							// If the sleep is interrupted, the stack trace is printed and the load
							// goes ahead anyway.
							Thread.sleep(delay);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							
						// When user data is not ready, no request is made and the failure text is
						// shown through `WHAT_LOADFIALED`.
						if (Manager.checkUserData()) {
							ResponseMessage rm = NewParkService.mG(recommends, turns);
							int result = HttpClient.analyzeResponseResult(rm);
							
							// Mapping: OK gives success, or the icon-failed variant, with no text.
							// CACHE_OK gives the same codes plus a network-failure text that is
							// toasted while cached data is shown. FAILED carries the server
							// message. Anything else is a network error.
							int what = UIHandler.WHAT_LOADERROR;
							String loadErrorMessage = null;
							
							if(result==ResponseMessage.ANALYZE_RESULT_OK){
								if (Manager.updateUserIcon(false)) {
									what = UIHandler.WHAT_LOADSUCCESS;
								} else {
									what = UIHandler.WHAT_LOADSUCCESS_ICONUPDATE_FAILED; 
								}
							}else if(result==ResponseMessage.ANALYZE_RESULT_CACHE_OK){
								if(Manager.updateUserIcon(false)){
									what = UIHandler.WHAT_LOADSUCCESS;
								}else {
									what = UIHandler.WHAT_LOADSUCCESS_ICONUPDATE_FAILED; 
								}
								loadErrorMessage = "网络数据加载失败，请稍后再试！";
							}else if(result==ResponseMessage.ANALYZE_RESULT_FAILED){
								what = UIHandler.WHAT_LOADFIALED;
								loadErrorMessage = rm.getMessage();
							}else{
								what = UIHandler.WHAT_LOADERROR;
							}
							uiHandler.obtainMessage(what, loadErrorMessage).sendToTarget();

						}else{
							uiHandler.obtainMessage(UIHandler.WHAT_LOADFIALED,"用户数据加载失败").sendToTarget();
						}
						
						// Cleared only after the result message is posted, so a reload asked for
						// in between is turned away.
						setLoading(false);
					}
				});

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Plain item clicks only close open rows; opening a group happens in `onClickFrontView`.
		this.uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
	}
	
	@Override
	public void joinGroup(Group group)
	{
		this.uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
		// The login prompt applies only to joining, when `GroupUtils.checkUser()` returns 1;
		// leaving goes ahead regardless.
		if (!group.isJoin && GroupUtils.checkUser()==1) {
			msgBox.showToLogin(this.getActivity(), "您还没有登录！");
			return;
		}
		String msg;
		if(group.isJoin){
			msg = "正在退出:" + group.getName();
		}else {
			msg = "正在加入:" + group.getName();
		}
		// The dialog shown here is dismissed by whichever join/leave result message arrives.
		this.uiHandler.obtainMessage(UIHandler.MSG_WHAT_SHOW_PROGRESSDIALOG,msg).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						ResponseMessage rm;
						// `isJoin` true means the tap is a leave, so `joinGroup` is called with
						// false.
						if(group.isJoin){
							rm = GroupService.getInstance().joinGroup(false, group.getOrid(), group.getName(),null);
							if(rm!=null && rm.getStatusCode() == HttpClient.NET_SUCCESS){
								if (rm.getResult()==ResponseMessage.RESULT_OK){ // 退出成功
									// Shared lists are updated on the pool thread before the
									// message is posted, so the handler rebinds with the new
									// state.
									leaveSucceed(group.getOrid());
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_SUCCEED,group.getName()+": 我会在这里等你回来的 ( >﹏<。)～").sendToTarget();
									
								}else { // 退出失败
									
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED,"退出失败:"+rm.getMessage()).sendToTarget();
									
								}
							}else{ // 网络问题退出失败
								
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_LEAVE_FAILED,"由于网络原因退出失败").sendToTarget();
								
							}
						}else{
							// The current recommendations are passed only when the list holds zero
							// or one group; otherwise null.
							rm = GroupService.getInstance().joinGroup(true, group.getOrid(), group.getName(),recommends.size()<=1?recommends:null);
							if(rm!=null && rm.getStatusCode() == HttpClient.NET_SUCCESS){
								if (rm.getResult()==ResponseMessage.RESULT_OK){ // 加入成功
									joinSucceed(group);
									JoinResult joinResult = (JoinResult)rm.getObj();
									StringBuilder toastMsg = new StringBuilder();
									if(joinResult.isAgain){ // 再次加入
										toastMsg.append(group.getName()).append(": 欢迎您回来 ^_^");
									}else{ // 初次加入
										toastMsg.append(group.getName()).append(": 欢迎您的加入 ^_^");
									}
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_SUCCEED,toastMsg.toString()).sendToTarget();
									// 升级提示
									if(joinResult.isAgain && joinResult.upgrade){
										Message msg = new Message();
										msg.what = UIHandler.MSG_WHAT_SHOW_TOAST;
										msg.arg1 = 1;
										msg.obj = group.getName() +": 恭喜您"+joinResult.level+"级了！";
										uiHandler.sendMessageDelayed(msg, 300);
									}
								}else { // 加入失败
									
									uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED,"加入失败:"+rm.getMessage()+"，稍后再试试吧").sendToTarget();
									
								}
							}else{ // 网络问题加入失败
								
								uiHandler.obtainMessage(UIHandler.MSG_WHAT_JOIN_FAILED,"由于网络原因加入失败，稍后再试试吧").sendToTarget();
								
							}
						}
					}
				});
	}
	
	/**
	 * Rebinds both views after a load; the banner is left unbound when `turns` is empty.
	 */
	private void onLoadSucceed()
	{
		int size = this.turns.size();
		if(size>0){
			this.autoAdapter.setData(this.turns);
			// Looping is on only with two or more banners; a single banner does not loop.
			this.autoAdapter.setInfiniteLoop(this.turns.size()<=1?false:true);
			this.autoScrollView.setAdapter(this.autoAdapter);
			// Removing before adding keeps repeated loads from registering the adapter as a
			// listener more than once.
			this.autoScrollView.removeOnPageChangeListener(this.autoAdapter);
			this.autoScrollView.addOnPageChangeListener(this.autoAdapter);
			this.autoScrollView.startAutoScroll();
		}
		this.mainGroupAdapter.setData(JoinedGroup.getJoineds(),this.recommends, this.listView);
		// Re-attaches the list adapter that `WHAT_START_LOADING` detached.
		this.listView.setAdapter(this.mainGroupAdapter);
	}

	@Override
	public void startGroupList() {
		this.uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
		Intent intent = new Intent(getActivity(), GroupListActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void startMineTopic() {
		this.uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_CLOSE_LISTVIEW);
		Intent intent = new Intent(getActivity(), GroupMyTopicMainActivity.class);
		startActivity(intent);
	}
	
	private void showProgressDialog(String message){
		// Casts the host to `HomeActivity`; any other host activity makes this cast throw.
		HomeActivity act = (HomeActivity)this.getActivity();
		act.showProgressDialog(message);
	}
	void dismissProgressDialog(){
		HomeActivity act = (HomeActivity)this.getActivity();
		act.dismissProgressDialog();
	}
	
	/**
	 * Finds the joined group by id and drops it from `JoinedGroup`. It returns to `recommends`,
	 * marked not joined, only while fewer than five are listed. With four recommendations it
	 * becomes the fifth; with five it is just dropped. An unknown id changes nothing.
	 */
	private void leaveSucceed(String orid){
		Group group = null;
		for(Group g:JoinedGroup.getJoineds()){
			if(orid.equals(g.getOrid())){
				group = g;
				break;
			}
		}
		if(group!=null){
			if(this.recommends.size()<5){
				group.isJoin = false;
				this.recommends.add(group);
			}
			JoinedGroup.getJoineds().remove(group);
		}
	}
	
	/**
	 * Adds the group to `JoinedGroup`, marked joined, unless one with the same id is already
	 * there. It then removes the matching entry from `recommends`. A null joined list leaves
	 * everything unchanged.
	 */
	private void joinSucceed(Group group){
		if(group!=null && JoinedGroup.getJoineds()!=null){
			boolean isExist = false;
			for(Group g:JoinedGroup.getJoineds()){
				if(group.getOrid().equals(g.getOrid())){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				group.isJoin = true;
				JoinedGroup.join(group,false);
			}
			Group remove = null;
			for(Group g:this.recommends){
				if(group.getOrid().equals(g.getOrid())){
					remove = g;
					break;
				}
			}
			if(remove!=null)this.recommends.remove(remove);
		}
		
	}
	
	/**
	 * Static with a weak reference, so queued messages do not keep the fragment alive. Messages
	 * arriving after the fragment is collected or detached from its activity are dropped.
	 */
	private  static class UIHandler extends Handler {
		
		protected static final int WHAT_START_LOADING = 0;
		protected static final int WHAT_LOADSUCCESS = 1;
		protected static final int WHAT_LOADFIALED = 2;
		protected static final int WHAT_LOADERROR = 3;
		protected static final int WHAT_LOADSUCCESS_ICONUPDATE_FAILED = 4;
		protected static final int MSG_WHAT_JOIN_SUCCEED = 5;
		protected static final int MSG_WHAT_JOIN_FAILED = 6;
		protected static final int MSG_WHAT_LEAVE_SUCCEED = 7;
		protected static final int MSG_WHAT_LEAVE_FAILED = 8;
		protected static final int MSG_WHAT_SHOW_PROGRESSDIALOG = 9;
		protected static final int MSG_WHAT_DISMISS_PROGRESSDIALOG = 10;
		protected static final int MSG_WHAT_SHOW_TOAST = 11;
		protected static final int MSG_WHAT_CLOSE_LISTVIEW = 12;
		
		
		private final WeakReference<HomeGroupFragment> ref;

		public UIHandler(HomeGroupFragment fragment) {
			ref = new WeakReference<HomeGroupFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeGroupFragment fragment = ref.get();
			if(fragment==null){
				super.handleMessage(msg);
				return;
			}
			HomeActivity act = (HomeActivity) fragment.getActivity();
			if(act==null){
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case WHAT_START_LOADING:   //开始加载
				
				// Both views are detached before `mG` refills their lists; `onLoadSucceed` binds
				// them again.
				fragment.listView.setAdapter(null);
				fragment.autoScrollView.setAdapter(null);
				break;

			case WHAT_LOADSUCCESS:   //加载成功
				
				fragment.onLoadSucceed();
				act.onLoadSucceed(fragment);
				// Text is present only on the cached-data path and is toasted after the list is
				// shown.
				if(msg.obj!=null){
					Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				}
				break;
			
			case WHAT_LOADFIALED:  //下载失败，服务器返回错误信息。
				
				fragment.dismissProgressDialog();
				// `msg.obj` is either the server's message or the user-data failure text.
				act.onLoadFailed(fragment, "圈子数据获取失败："+msg.obj+",轻触屏幕重试！");
				break;
			
			case WHAT_LOADERROR:    //下载失败，网络连接失败。
				
				fragment.dismissProgressDialog();
				act.onLoadFailed(fragment, "!-_-由于网络原因加载失败，请检查网络后重试！");
				break;

			case WHAT_LOADSUCCESS_ICONUPDATE_FAILED://下载成功 ，更新头像失败
				
				// Same as a plain success, plus a short toast that the avatar update failed.
				fragment.onLoadSucceed();
				fragment.dismissProgressDialog();
				Toast.makeText(act, "头像更新失败~", Toast.LENGTH_SHORT).show();
				act.onLoadSucceed(fragment);
				if(msg.obj!=null){
					Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				}
				break;
				
			// All four join/leave results rebind the list, close the dialog, report success to the
			// activity and toast the text, even on failure, so the screen leaves its busy state.
			case MSG_WHAT_JOIN_SUCCEED:
				
				fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(), fragment.recommends,fragment.listView);
				fragment.dismissProgressDialog();
				act.onLoadSucceed(fragment);
				Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				
				break;
				
			case MSG_WHAT_JOIN_FAILED:
				
				fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(), fragment.recommends,fragment.listView);
				fragment.dismissProgressDialog();
				act.onLoadSucceed(fragment);
				Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case MSG_WHAT_LEAVE_SUCCEED:
				
				fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(), fragment.recommends,fragment.listView);
				fragment.dismissProgressDialog();
				act.onLoadSucceed(fragment);
				Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case MSG_WHAT_LEAVE_FAILED:
				
				fragment.mainGroupAdapter.setData(JoinedGroup.getJoineds(), fragment.recommends,fragment.listView);
				fragment.dismissProgressDialog();
				act.onLoadSucceed(fragment);
				Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case MSG_WHAT_SHOW_PROGRESSDIALOG:
				fragment.showProgressDialog((String)msg.obj);
				break;
				
			case MSG_WHAT_DISMISS_PROGRESSDIALOG:
				
				fragment.dismissProgressDialog();
				break;
				
			case MSG_WHAT_SHOW_TOAST:
				Toast.makeText(act, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case MSG_WHAT_CLOSE_LISTVIEW:
				// Closes every swiped-open row; most taps and swipe starts route here.
				fragment.listView.closeOpenedItems();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Built during field initialization; Android's no-argument Handler binds to the creating
	 * thread's looper, so the fragment must be constructed on the main thread.
	 */
	private final UIHandler uiHandler = new UIHandler(this) ;
	
}
