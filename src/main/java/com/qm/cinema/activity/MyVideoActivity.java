/*
 * Shows the signed-in user's collected videos, grouped under block titles that become switchable
 * tabs. Each onResume calls getCollectData, which sends a loading message, then on a pool thread
 * fetches into a new map and sends a success or failure message to UIHandler. On success the new
 * map replaces collectData on the UI thread before the handler fills the tabs and list. Choosing a
 * tab hands that group's list to the adapter.
 */
package com.qm.cinema.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qm.cinema.adapter.VideoCollectAdapter;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.CatalogChangeLineUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MyVideoActivity extends BaseActivity{
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity reachable.
	 */
	private static class UIHandler extends Handler{
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;
		
		private final WeakReference<MyVideoActivity> ref;
		
		public UIHandler(MyVideoActivity act) {
			this.ref = new WeakReference<MyVideoActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyVideoActivity act = ref.get();
			// The activity is gone, so the message updates nothing.
			if(act==null){
				super.handleMessage(msg);
			}else{
				switch (msg.what) {
				case MSG_WHAT_LOADING_START:
					act.menuLayout.removeAllViews();
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
					break;
				case MSG_WHAT_LOAD_FAILED:
					act.loadingUI.failedLoading((String)msg.obj);
					break;
				case MSG_WHAT_LOAD_SUCCEED:
					
					// The tab row is added only when there are two or more groups, but the tab UI
					// still receives the keys when there is one.
					if(act.collectData.size()>0){
						act.catalogChangeLineUI.setData(act.collectData.keySet(),0);
						act.menuLayout.removeAllViews();
						if(act.collectData.size()>1){
							act.menuLayout.addView(act.catalogChangeLineUI);
						}
						String moreMsg = "更多精彩，点击进入『奇米影院』看看吧~";
						act.collectAdapter.getMoreUI().endLoading(false, moreMsg);
					}else{
						String moreMsg = "没有内容哦,点击进入『奇米影院』看看吧~";
						act.collectAdapter.getMoreUI().endLoading(false, moreMsg);
						// With no groups, the adapter gets a null list and type -1, so only its
						// "more" row stays in use.
						act.collectAdapter.setData(null, -1, null, null);
					}
					
					act.listView.setAdapter(act.collectAdapter);
					act.loadingUI.succeedLoading();
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	//资源类型
	private final int resType = XbResourceType.XBRESTYPE_VIDEO;
	
	//UI控件
	private final UIHandler uiHandler = new UIHandler(this);
	private RelativeLayout mainLayout;
	private HomeTitleUI titleUI;
	private LoadingUI loadingUI;
	private CatalogChangeLineUI catalogChangeLineUI;
	private ListView listView;
	private LinearLayout menuLayout;
	
	//数据
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> collectData;
	private VideoCollectAdapter collectAdapter;
	
	@Override
	public String getBasePageName() {
		return "我的影院";
	}
	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this, getSimplePageName(), false);
		
		// Reloads on every resume, after waiting 150 ms on the worker thread.
		getCollectData(150);
	}
	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this, getSimplePageName(), true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = getApplicationContext();
		
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(0xFFFFFFFF);
		setContentView(mainLayout);
		
		final float uiScale = Manager.getUiScale(this);
		
		//加载界面
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);
		
		//标签
		catalogChangeLineUI = new CatalogChangeLineUI(this, uiScale, catalogChangeCallback);
		catalogChangeLineUI.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));//充满父类的宽度,高度自适应
		
		//初始化数据
		collectData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		collectAdapter = new VideoCollectAdapter(this,loadingMoreCallback);
		
		//初始化菜单和列表
		menuLayout = new LinearLayout(context);
		// The list is placed BELOW this id, so the menu needs it before layout.
		menuLayout.setId(R.id.quality_menulayout);
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0xffffff);
		
		//布局
		titleUI = HomeTitleUI.setup(this,mainLayout, uiScale, titleCallback,true,false);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("我的影院");
		RelativeLayout.LayoutParams rtl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rtl.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(rtl);
		mainLayout.addView(menuLayout);
		rtl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rtl.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(rtl);
		mainLayout.addView(listView);
		// Shares the list's params so the loading view covers exactly the list area, and
		// bringToFront keeps it drawn above.
		loadingUI.setLayoutParams(rtl);//should be equal to ListView
		loadingUI.bringToFront();
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this),  0, 0, 0, 0);
		
		super.onCreate(savedInstanceState);
	}
	
	//数据操作
	public void getCollectData(final int delay){
		// Sent before the worker runs, so the list and tabs clear at once.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START).sendToTarget();
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An interrupted sleep is only logged; the load still goes ahead.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int msg_what = UIHandler.MSG_WHAT_LOAD_FAILED;
				String msg_obj = "用户数据加载失败，轻触屏幕重试！";
				// A new map is filled here so the worker never touches collectData, which the UI
				// thread reads.
				final LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> loadedData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
				
				if(Manager.checkUserData()){
					//联网获取数据
					ResponseMessage rm = NewParkService.wd(
							loadedData,//需要被添加的数据
							XbResourceType.getMixedType(
									XbResourceType.getBaseType(resType)
									),//类型
							0//页面
						);
					switch (HttpClient.analyzeResponseResult(rm)) {
					case ResponseMessage.ANALYZE_RESULT_OK://成功
						msg_what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						break;
					// Cached data still counts as success; only the text changes.
					case ResponseMessage.ANALYZE_RESULT_CACHE_OK://成功,并有文字提示
						msg_what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						msg_obj = "网络数据加载失败，请稍后再试！";
						break;
					case ResponseMessage.ANALYZE_RESULT_FAILED://失败某些原因
						msg_what = UIHandler.MSG_WHAT_LOAD_FAILED;
						msg_obj = rm.getMessage();
						break;
					case ResponseMessage.ANALYZE_RESULT_ERROR://失败,网络原因
						msg_what = UIHandler.MSG_WHAT_LOAD_FAILED;
						msg_obj = "由于网络原因获取数据失败，轻触屏幕重试！";
						break;
					}
				}else{
					//登录后获取
					msg_what = UIHandler.MSG_WHAT_LOAD_FAILED;
					msg_obj = "用户数据加载失败，轻触屏幕重试！";
				}
				if(msg_what == UIHandler.MSG_WHAT_LOAD_SUCCEED){
					// Posted to the same handler before the message below, so the queue swaps the
					// map first and the success case reads the new data.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							collectData = loadedData;
						}
					});
				}
				// On failure msg_obj is the text shown by loadingUI.failedLoading.
				uiHandler.obtainMessage(msg_what,msg_obj).sendToTarget();
			}
		});
	}
	
	//控件--事件--后台
	private void finishAct(){
		this.finish();
	}

	//控件--数据--前台
	//标题控件事件回调
	private final HomeTitleUI.Callback titleCallback = new HomeTitleUI.Callback() {
		@Override public void onBackClick() {finishAct();}
		@Override public void onSeachClick() {/*不能点击*/}
		@Override public void onOptionClick() {/*不能点击*/}
	};
	//加载控件回调
	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		// A retry from the loading view waits 0 ms, unlike the 150 ms on resume.
		@Override public void reload() {getCollectData(0);}
	};
	//标签切换控件回调
	private final CatalogChangeLineUI.Callback catalogChangeCallback = new CatalogChangeLineUI.Callback() {
		
		@Override
		public void onChangeSelected(int selectedIndex) {
			// LinkedHashMap has no index access, so the key is found by walking its iterator; e.g.
			// index 2 skips two keys and takes the third.
			if(selectedIndex>=0&&selectedIndex<collectData.size()){
				Iterator<XbResourceBlockTitle> kit = collectData.keySet().iterator();
				XbResourceBlockTitle key = null;
				for(int i = 0;i<=selectedIndex;i++){
					if(i==selectedIndex){
						key = kit.next();
						break;
					}else{
						kit.next();
					}
				}
				//切换数据
				collectAdapter.setData(collectData.get(key),key.getResType(),key.getTitle(),catalogChangeLineUI.getSelectedTag());
				listView.setSelection(0);
			}
		}
	};
	//更多
	private final LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			// The "more" row opens the cinema main page.
			XingVideoMainActivity.startCurActivity(MyVideoActivity.this);
		}
	};

	public static void startCurActivity(Context ctx){
		Intent intent = new Intent(ctx,MyVideoActivity.class);
		//在application的context启动activity需要以下代码
		if(!(ctx instanceof Activity)){
			// Android requires NEW_TASK when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		// Base activities get their own two-argument startActivity; other contexts use the plain
		// call.
		if(ctx instanceof BaseActivity){
			((BaseActivity) ctx).startActivity(intent, 6);
		}else if(ctx instanceof BaseFragmentActivity){
			((BaseFragmentActivity) ctx).startActivity(intent, 6);
		}else{
			ctx.startActivity(intent);
		}
	}
	
}
