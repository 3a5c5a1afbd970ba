/*
 * Shows the detail screen for a video series: a title bar above a list. The list's header holds
 * the cover, owner, publish time, view count, brief and a collect toggle, and the series items
 * follow through SeriesVideoAdapter. onCreate reads the series id, resource type and name from the
 * launching intent, builds the views in code and calls loadData. loadData fetches the series on a
 * pool thread and posts the outcome to UIHandler, which applies it on the main thread. The worker
 * thread writes the series field that UIHandler reads, and CollectReceiver keeps the collect
 * toggle in step with CollectedRes between onCreate and onDestroy.
 */
package com.qm.cinema.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResourceSeries;
import com.qm.cinema.adapter.SeriesVideoAdapter;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.helper.CollectedRes;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.receiver.CollectReceiver;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class XingVideoSeriesDetailActivity extends BaseActivity implements OnClickListener {
	public static final String INTENT_ID = "com.qm.cinema.activity.XingVideoSeriesDetailActivity.INTENT_ID";
	public static final String INTENT_NAME = "com.qm.cinema.activity.XingVideoSeriesDetailActivity.INTENT_NAME";
	/**
	 * Private, so other classes can set the resource type only through startCurActivity.
	 */
	private static final String INTENT_RESTYPE = "com.qm.cinema.activity.XingVideoSeriesDetailActivity.INTENT_RESTYPE";
	
	private String seriesId;
	/**
	 * Default series type derived from the video type, kept when the intent carries no resource
	 * type.
	 */
	private int resType=XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_VIDEO);
	private RelativeLayout mainLayout;
	private HomeTitleUI titleUI;
	private TextView title;
	private ImageView detailImg;
	private ListView listView;
	private TextView owner;
	private TextView ptime;
	private TextView pcount;
	private TextView brief;
	private View collectIcon;
	private TextView collectText;
	
	private LoadingUI loadingUI;
	private XbResourceSeries series;
	private SeriesVideoAdapter adapter;
	private CollectReceiver collectReceiver;
	
	/**
	 * Search and option clicks are ignored; only back does anything.
	 */
	final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
		
		@Override
		public void onSeachClick() {
			
		}
		
		@Override
		public void onOptionClick() {
			
		}
		
		@Override
		public void onBackClick() {
			XingVideoSeriesDetailActivity.this.finish();
		}
	};
	/**
	 * A retry from the loading view fetches with no delay, unlike the 150 ms first load.
	 */
	final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		
		@Override
		public void reload() {
			loadData(0);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seriesId = getIntent().getStringExtra(INTENT_ID);
		resType=getIntent().getIntExtra(INTENT_RESTYPE, resType);
		String name=getIntent().getStringExtra(INTENT_NAME);
		final Context mContext=getApplicationContext();
		mainLayout = new RelativeLayout(mContext);
		mainLayout.setBackgroundColor(Color.WHITE);
		this.setContentView(mainLayout);
		
		titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true, false);
		titleUI.setId(R.id.hometitleui);
		// Placeholder title for a missing or empty name; a successful load replaces it with the
		// series name.
		if(name!=null&&!"".equals(name)){
			titleUI.setTitle(name);
		}else {
			titleUI.setTitle("剧集详情");
		}
		
		listView = new ListView(mContext);
		listView.setCacheColorHint(0x00ffffff);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The same params object is reused for the loading view below, so the loading view covers
		// exactly the list's area under the title bar.
		params.addRule(RelativeLayout.BELOW, titleUI.getId());
		listView.setLayoutParams(params);
		listView.setVisibility(View.GONE);
		mainLayout.addView(listView);
		final int contentWidth = Manager.getScreenWidth(this);
		
		View listHeaderV = View.inflate(this, R.layout.xingcinema_detail_listheader, null);
		detailImg = (ImageView) listHeaderV.findViewById(R.id.xingcinema_detail_listheader_img);
		detailImg.getLayoutParams().width = contentWidth;
		// Keeps the cover at a 560:315 ratio; for a 1080-pixel-wide screen, 1080*315/560 = 607.5,
		// truncated to 607.
		detailImg.getLayoutParams().height = contentWidth * 315 / 560;
		detailImg.setBackgroundColor(Color.LTGRAY);
		owner = (TextView) listHeaderV.findViewById(R.id.xingcinema_detail_listheader_owner);
		ptime = (TextView) listHeaderV.findViewById(R.id.xingcinema_detail_listheader_ptime);
		pcount = (TextView) listHeaderV.findViewById(R.id.xingcinema_detail_listheader_pcount);
		brief = (TextView) listHeaderV.findViewById(R.id.xingcinema_detail_listheader_brief);
		brief.setOnClickListener(this);
		title = (TextView) listHeaderV.findViewById(R.id.xingcinema_detail_listheader_title);
		collectIcon = listHeaderV.findViewById(R.id.xingcinema_detail_listheader_collecticon);
		final float uiScale = Manager.getUiScaleX(this);
		// Shared by the icon and its label, it toggles based on the current CollectedRes state.
		// The button is not redrawn here; that happens when CollectReceiver reports the change.
		// Toasts go through uiHandler so they reach the screen on the main thread.
		OnClickListener collectClick = new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if(CollectedRes.isCollected(seriesId)){
					CollectedRes.cancelCollectRes(resType, seriesId, new CollectedRes.CallBack() {
						
						@Override
						public void showToast(String text) {
							// arg1 of 0 becomes the toast duration, which equals
							// Toast.LENGTH_SHORT.
							uiHandler.obtainMessage(UIHandler.WHAT_SHOW_TOAST, 0, 0, text).sendToTarget();
						}
					});
				}else {
					CollectedRes.collectRes(resType, seriesId, new CollectedRes.CallBack() {
						
						@Override
						public void showToast(String text) {
							uiHandler.obtainMessage(UIHandler.WHAT_SHOW_TOAST, 0, 0, text).sendToTarget();
						}
					});
				}
			}
		};
		// Icon size is scaled from 55x49; with a horizontal scale of 2.0 it becomes 110x98.
		collectIcon.getLayoutParams().width=(int) (55*uiScale);
		collectIcon.getLayoutParams().height=(int) (49*uiScale);
		collectIcon.setOnClickListener(collectClick);
		collectText = (TextView)listHeaderV.findViewById(R.id.xingcinema_detail_listheader_collecttext);
		collectText.setOnClickListener(collectClick);
		// Sets the initial toggle state before any collect broadcast arrives.
		refreshCollectInfo();
		
		// The header is added before the adapter is set, as ListView required on older platform
		// versions.
		listView.addHeaderView(listHeaderV);
		listView.setVisibility(View.GONE);

		loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this),loadingUICallback);
		loadingUI.setLayoutParams(params);
		
		// Attached now, but detached when loading starts and reattached only after a successful
		// load.
		adapter=new SeriesVideoAdapter(this, resType, seriesId);
		listView.setAdapter(adapter);
		// The first fetch waits 150 ms on the worker thread before calling the service.
		loadData(150);
		
		collectReceiver = new CollectReceiver(new CollectReceiver.Callback() {
			
			@Override
			public void onCollect(String resid, int restype) {
				refreshCollectInfo();
			}

			@Override
			public void onCancelCollect(String resid, int restype) {
				refreshCollectInfo();
			}
		});
		// Paired with unRegister in onDestroy.
		collectReceiver.register(this);
	}
	@Override
    protected void onResume() {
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
		return new StringBuilder("奇米影院-专辑详情").toString();
	}
	@Override
	protected void onDestroy() {
		collectReceiver.unRegister(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// The header is visible only after a load delivered a non-null series, so series is set
		// whenever the brief can be tapped.
		if(v.getId()==R.id.xingcinema_detail_listheader_brief){//点击简介
			Intent in=new Intent(this, XingVideoBriefAct.class);
			in.putExtra("com.qm.cinema.brief", series.getSummary());
			in.putExtra("com.qm.cinema.name", series.getName());
			startActivity(in);
		}
	}
	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive. Once
	 * the activity is collected, messages are dropped.
	 */
	private static class UIHandler extends Handler{
		protected static final int WHAT_LOAD_START = 0;
		protected static final int WHAT_LOAD_SUCCEED = 1;
		protected static final int WHAT_LOAD_FAILED = 2;
		protected static final int WHAT_LOAD_NETERROR = 3;
		protected static final int WHAT_SHOW_TOAST = 4;
		
		
		private final WeakReference<XingVideoSeriesDetailActivity> ref;
		
		UIHandler(XingVideoSeriesDetailActivity act){
			ref=new WeakReference<XingVideoSeriesDetailActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			XingVideoSeriesDetailActivity act=ref.get();
			if(act==null){
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case WHAT_LOAD_START:
				// Detaches the adapter and hides the list while the loading view is shown.
				act.listView.setAdapter(null);
				act.listView.setVisibility(View.GONE);
				act.loadingUI.startLoading(null);
				break;
			case WHAT_LOAD_SUCCEED:
				// A success can still arrive with no series, for example when the response carried
				// no object and no earlier load had set one.
				if(act.series==null){
					act.loadingUI.failedLoading("!-_-加载失败：数据为空,轻触屏幕重试！");
				}else {
					act.loadingUI.succeedLoading();
					// An absent owner shows as empty text; otherwise the name is prefixed with ©.
					act.owner.setText(act.series.getOwner()==null?"":"©"+act.series.getOwner());
					act.ptime.setText(StringUtil.toDateString(act.series.getPtime()));
					act.brief.setText(act.getString(R.string.reason_click_to_show_detail, act.series.getBrief()));
					act.titleUI.setTitle(act.series.getName());
					act.pcount.setText(StringUtil.getViewNumString(act.series.getPoint()));
					act.title.setText(act.series.getName());
					act.detailImg.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageHelper.setImageWithCache(act.series.getThumbUrl(true), act.detailImg, -1, true, false, 0f);
					act.listView.setVisibility(View.VISIBLE);
					// Ends the adapter's load-more indicator before its data is replaced.
					act.adapter.getMoreUI().endLoading(false, null);
					act.adapter.setData(act.series.getItems());
					act.listView.setAdapter(act.adapter);
					// Text arrives here only for a cached result, so the toast tells the user the
					// fresh network data failed.
					if(msg.obj!=null&&msg.obj instanceof String){
						Toast.makeText(act, (String)msg.obj, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case WHAT_LOAD_NETERROR:
				act.loadingUI.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
				break;
			case WHAT_LOAD_FAILED:
				act.loadingUI.failedLoading("!-_-加载失败："+msg.obj+",轻触屏幕重试！");
				break;
			case WHAT_SHOW_TOAST:
				if(msg.obj!=null&&msg.obj instanceof String){
					Toast.makeText(act, (String)msg.obj, msg.arg1).show();;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Created during construction, which runs on the main thread, so handleMessage runs there.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	/**
	 * Posts the start message first, then fetches on ManagerInterface.threadPool after sleeping
	 * for delay milliseconds. It ends by posting exactly one result message. An interrupted sleep
	 * is logged and the fetch goes ahead.
	 */
	private void loadData(final int delay) {
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String text=null;
				// Stays as the network error when the analysis result matches none of the four
				// checked values.
				int w= UIHandler.WHAT_LOAD_NETERROR;
				//用户数据检查通过则加载剧集数据
				if(Manager.checkUserData()){
					ResponseMessage rm=NewParkService.xlData(resType, seriesId,null);
					int res=HttpClient.analyzeResponseResult(rm);
					if(res==ResponseMessage.ANALYZE_RESULT_OK){
						w= UIHandler.WHAT_LOAD_SUCCEED;
					}else if (res==ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						text = "网络数据加载失败，请稍后再试！";
						w= UIHandler.WHAT_LOAD_SUCCEED;
					}else if(res==ResponseMessage.ANALYZE_RESULT_FAILED){
						text = rm.getMessage();
						w= UIHandler.WHAT_LOAD_FAILED;
					}else if(res==ResponseMessage.ANALYZE_RESULT_ERROR){
						w= UIHandler.WHAT_LOAD_NETERROR;
					}
					//接口调用成功，返回对象不为空那么填充数据
					if(w== UIHandler.WHAT_LOAD_SUCCEED&&rm.getObj()!=null){
						series=(XbResourceSeries) rm.getObj();
					}
				}else{
					text="获取用户收藏数据失败";
					w= UIHandler.WHAT_LOAD_FAILED;
				}
				// obtainMessage(what, obj) leaves arg1 at 0; only obj carries the text.
				uiHandler.obtainMessage(w, text).sendToTarget();
			}
		});
	}
    /**
     * Guarded for calls before the views exist. It runs once from onCreate and again on each
     * collect or cancel broadcast.
     */
    public void refreshCollectInfo(){
    	if(collectIcon!=null&&collectText!=null){
    		if(CollectedRes.isCollected(seriesId)){
    			collectIcon.setBackgroundResource(R.drawable.park_audio_albumdetail_albumcollected);
    			collectText.setText("取消收藏");
    		}else {
    			collectIcon.setBackgroundResource(R.drawable.park_audio_albumdetail_albumuncollect);
    			collectText.setText("收藏专辑");
    		}
    	}

    }
	public static void startCurActivity(Context context, int restype,
			String orid, String orname) {
		Intent intent=new Intent(context, XingVideoSeriesDetailActivity.class);
		intent.putExtra(INTENT_RESTYPE, restype);
		intent.putExtra(INTENT_ID, orid);
		intent.putExtra(INTENT_NAME, orname);
		// Starting an activity from a non-activity context, such as a service or the application,
		// requires FLAG_ACTIVITY_NEW_TASK or startActivity throws.
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
}
