/*
 * Shows the user's collected picture-book resources as grouped lists, with a title bar, a tab
 * strip of group titles and a list view, all built in code under one RelativeLayout. Every resume
 * starts a load on the shared thread pool, which fills a new map from NewParkService.wd and hands
 * the outcome back through UIHandler on the main thread. The map swap is posted to the same
 * handler before the result message, so the success branch reads the fresh data. Tab selection
 * finds a group by its position in the map's key order and gives that group to the adapter. The
 * list footer opens the main picture-book screen.
 */
package com.qm.huiben.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.huiben.adapter.HuibenCollectAdapter;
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

public class MyHuibenActivity extends BaseActivity {
    private HomeTitleUI  				titleUI            	;
  
    private RelativeLayout 			    mainLayout         	;
    
  
    private LinearLayout				menuLayout			;
    private ListView					listView			;
	private LoadingUI               	loadingUI       	;

	private CatalogChangeLineUI			catalogChangeLineUI	;

    private HuibenCollectAdapter      	collectAdapter   	;
	
	/**
	 * Insertion order of the keys gives the tab order, so position N in the tab bar maps to the
	 * Nth key. Each load fills a fresh map on the worker thread, which replaces this one on the UI
	 * thread, where it is read.
	 */
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> collectData	;
	
	/**
	 * Base resource type for this screen; getCollectData turns it into the mixed type sent with
	 * each request.
	 */
	private final int resType					= XbResourceType.XBRESTYPE_HUIBEN	;
	/**
	 * Holds the activity only weakly, so messages from a load that finishes after the activity is
	 * gone are dropped instead of touching its views.
	 */
	private final UIHandler uiHandler=new UIHandler(this);
	/**标题栏点击响应事件**/
	private final HomeTitleUI.Callback titleCallback=new HomeTitleUI.Callback() {
		@Override
		public void onSeachClick() {
		}

		@Override
		public void onOptionClick() {

		}
		
		@Override
		public void onBackClick() {
			finishAct();
		}
	};
	
	/**无网络时的重新加载**/
	private final LoadingUI.Callback loadingUICallback=new LoadingUI.Callback() {
		@Override
		public void reload() {
			// A retry after a failed load skips the 150 ms delay used on resume.
			getCollectData(0);
		}
	};
	/**切换栏点击响应事件**/
	private final CatalogChangeLineUI.Callback catalogChangeCallback=new CatalogChangeLineUI.Callback() {
		@Override
		public void onChangeSelected(int selectedPosition) {
			// The bound check means the iterator has at least selectedPosition + 1 keys, so the
			// walk below never runs out and selectedKey is never null.
			if (selectedPosition < 0 || selectedPosition >= collectData.size()) return;
			
			Iterator<XbResourceBlockTitle>	kit	= collectData.keySet().iterator()	;
			XbResourceBlockTitle		selectedKey	= null	;
			// Walks the keys in insertion order: for selectedPosition 2, keys 0 and 1 are skipped
			// and the third key is taken.
			for (int i = 0; i <= selectedPosition; i++) {
				if (i == selectedPosition) {
					selectedKey	= kit.next()	;
					break;
				}
				kit.next();
			}
			
			// The chosen group's items go to the adapter together with its resource type, its
			// title and the tab strip's current tag.
			collectAdapter.setData(collectData.get(selectedKey), selectedKey.getResType(), selectedKey.getTitle(), catalogChangeLineUI.getSelectedTag())	;
			
			// Returns to the top so the new group is not shown at the previous group's scroll
			// offset.
			listView			.setSelection(0)							;
		}
	};
	/**更多界面底部点击事件**/
	private final LoadingMoreUI.Callback  loadingMoreCallback=new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			// Tapping the list footer opens the main picture-book activity.
			HuibenMainActivity.startCurActivity(MyHuibenActivity.this);
		}
	};

	@Override
	public String getBasePageName() {
		return getString(R.string.myHuiben_Str);
	}

	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT ,this, getSimplePageName(), false);
		// Reloads on every resume, so returning from another screen picks up changes to the
		// collection; the 150 ms wait runs on the worker thread, not the UI thread.
		getCollectData(150);
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT ,this, getSimplePageName(), true);

	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Context 					context = getApplicationContext()	;
		
		mainLayout = new RelativeLayout(context)	;
        mainLayout.setBackgroundColor(Color.WHITE)				;
        
        setContentView(mainLayout)													;
        
        float 				uiScale			= Manager.getUiScale(this)				;
		loadingUI               	= LoadingUI	.setup(this, mainLayout, uiScale, loadingUICallback						);
		
		// The tab strip is created here but is only added to menuLayout after a successful load
		// with more than one group.
		catalogChangeLineUI			= new CatalogChangeLineUI(this, uiScale, catalogChangeCallback)	;
		catalogChangeLineUI			.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))					;
		
		collectData					= new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>()	;
		collectAdapter				= new HuibenCollectAdapter(this, loadingMoreCallback)							;
		
		menuLayout					= new LinearLayout(context)						;
		// This id lets listViewParam anchor the list below this layout.
		menuLayout					.setId(R.id.quality_menulayout)					;
		
		listView					= new ListView(context)							;
		listView					.setDividerHeight(0)							;
		listView					.setSelector(R.color.transparent)				;
		listView					.setCacheColorHint(0x00FFFFFF)					;
		
		titleUI						= HomeTitleUI.setup(this, mainLayout, uiScale, titleCallback, true, false);

		titleUI						.setId(R.id.hometitleui);
		titleUI						.setTitle(getString(R.string.myHuiben_Str));
		
		RelativeLayout.LayoutParams	menuLayParam	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)		;
		// The menu sits directly below the title bar, whose id is set just above, and the list is
		// placed below the menu, so the column reads title, tabs, list.
		menuLayParam				.addRule(RelativeLayout.BELOW, R.id.hometitleui)				;
		menuLayout					.setLayoutParams(menuLayParam)									;
		
		mainLayout					.addView(menuLayout)				;

		RelativeLayout.LayoutParams	listViewParam	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)		;
		listViewParam				.addRule(RelativeLayout.BELOW, R.id.quality_menulayout)				;
		listView					.setLayoutParams(listViewParam)										;
		mainLayout					.addView(listView)													;

	    // Shares the list's layout params, so the loading view covers the list area below the
	    // menu; bringToFront makes it draw over the list view.
	    loadingUI				.setLayoutParams(listViewParam)	;
	    loadingUI				.bringToFront()					;
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
	
		/**初始化结束**/
		super.onCreate(savedInstanceState);	
    }
	/**获取收藏的数据**/
	public void getCollectData(final int delay) {
			// Clears the tabs and detaches the adapter on the UI thread before the worker starts,
			// so old data is not shown while loading.
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START).sendToTarget();
			ManagerInterface.threadPool.execute(new Runnable() {
				public void run() {
					 try {
						 // An interrupted sleep is only logged, and the load still goes ahead.
						 Thread.sleep(delay);
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 }
					// Starts as a failure; if analyzeResponseResult returns a value that matches
					// no case, this user-data error is what gets reported.
					String						message				= getString(R.string.userData_Error)	;
					int							msgWhat				= UIHandler.MSG_WHAT_LOAD_FAILED		;
					ResponseMessage				rm					= null									;
					if (Manager.checkUserData()) {
						// A fresh map is filled off the UI thread, so the map the UI reads is
						// never modified while the request runs.
						final LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> data = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
						rm		= NewParkService.wd(data, XbResourceType.getMixedType(XbResourceType.getBaseType(resType)), 0);
						int	result	= HttpClient.analyzeResponseResult(rm)				;
						switch (result) {
							case ResponseMessage.ANALYZE_RESULT_OK:
								msgWhat = UIHandler.MSG_WHAT_LOAD_SUCCEED				;
								break;
							// Cached data counts as success and is displayed; the success branch
							// of UIHandler does not read the message set here.
							case ResponseMessage.ANALYZE_RESULT_CACHE_OK:
								message = "网络数据加载失败，请稍后再试！"			;
								msgWhat = UIHandler.MSG_WHAT_LOAD_SUCCEED				;
								break;
							case ResponseMessage.ANALYZE_RESULT_FAILED:
								message = rm.getMessage()								;
								msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED				;
								break;
							case ResponseMessage.ANALYZE_RESULT_ERROR:
								message = getString(R.string.netWork_Error) 			;
								msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED				;
								break;
						}
						if (msgWhat == UIHandler.MSG_WHAT_LOAD_SUCCEED) {
							// The swap is posted before the result message below, and both go
							// through the same handler in order, so collectData is already
							// replaced when MSG_WHAT_LOAD_SUCCEED is handled.
							uiHandler.post(new Runnable() {
								public void run() {
									collectData = data;
								}
							});
						}
					}else {
						message = getString(R.string.userData_Error)			;
						msgWhat = UIHandler.MSG_WHAT_LOAD_FAILED				;
					}
					// Sends the outcome code with its message text; only the failure branch shows
					// msg.obj.
					uiHandler.obtainMessage(msgWhat, message).sendToTarget();
				}
			});
	}

	/**关闭界面**/
	private void finishAct(){MyHuibenActivity.this.finish();}

	private static class UIHandler extends Handler{
		private final WeakReference<MyHuibenActivity> ref;
		
		protected static final int MSG_WHAT_LOADING_START = 1	;
		protected static final int MSG_WHAT_LOAD_FAILED = 2		;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3	;


		public UIHandler(MyHuibenActivity act){
			this.ref = new WeakReference<MyHuibenActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is ignored.
			MyHuibenActivity act = ref.get();
			if (act == null){
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case MSG_WHAT_LOADING_START:
				act.menuLayout							.removeAllViews();
				act.listView              				.setAdapter(null);
				
				act.loadingUI        					.startLoading(null)                 ;
				break;
			case MSG_WHAT_LOAD_FAILED:
				act.loadingUI        		.failedLoading((String) msg.obj)                    ;
				break;
			case MSG_WHAT_LOAD_SUCCEED:
			{
				String 	mesage	= "";
				// With groups, the tab strip gets every key with the first one selected, and it is
				// shown only when there are at least two groups; a single group is listed without
				// tabs.
				if (act.collectData.size() > 0) {
					act.catalogChangeLineUI	.setData(act.collectData.keySet(), 0)	;
					act.menuLayout				.removeAllViews()		;
					if (act.collectData.size() > 1) 
						act.menuLayout				.addView(act.catalogChangeLineUI)		;
					mesage = "更多精彩，点击进入『绘本』看看吧~";
					act.collectAdapter.getMoreUI().endLoading(false, mesage);
				}else {
					mesage = "没有内容哦,点击进入『绘本』看看吧~" ;
					act.collectAdapter.getMoreUI().endLoading(false, mesage);
					act.collectAdapter.setData(null, -1, null, null)		;
				}
				// The adapter is reattached in both branches, undoing the setAdapter(null) from
				// MSG_WHAT_LOADING_START.
				act.listView              	.setAdapter(act.collectAdapter)       		;
				act.loadingUI               .succeedLoading()                   		;

			}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
	 * app's base activities are started through their own two-argument startActivity.
	 */
	public static void startCurActivity(Context context){
		Intent	intent	= new Intent(context, MyHuibenActivity.class)				;
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)	;
		}
		if (context instanceof BaseActivity) 				((BaseActivity)context)			.startActivity(intent, 6);
		else if (context instanceof BaseFragmentActivity) 	((BaseFragmentActivity)context)	.startActivity(intent, 6);
		else 												context							.startActivity(intent);
	}

}
