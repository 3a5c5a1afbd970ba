/*
 * Shows a picture book full screen as a ViewPager of images kept in step with one audio track,
 * which is driven by service intents. times holds each page's audio start offset at the same index
 * as its pager page. Page changes seek and play the audio. A Handler loop, started when the
 * service reports Playing, turns the playback position back into a page number. Both ends of the
 * pager are black spacer pages that bounce the user back. A study log records the start time in
 * onCreate and is submitted once in onDestroy.
 */
package com.qm.huiben.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ShareData;
import com.qm.huiben.adapter.ViewPagerAdapter;
import com.qm.huiben.bean.HuibenBean;
import com.qm.huiben.playitem.HuibenPlayService;
import com.qm.huiben.receiver.HuibenServiceStateReceiver;
import com.qm.huiben.ui.HuibenReadingCtrlUI;
import com.qm.huiben.view.ViewPagerModify;
import com.qm.park.activity.BaseActivity;
import com.qm.park.helper.MultIntelStudyLogHelper;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HuibenReadingActivity extends BaseActivity{
	public static final String INTENT_BEAN="com.qm.huiben.activity.HuibenReadingActivity.INTENT_BEAN";
	private HuibenBean huiben;
	private ViewPagerModify pager;
	private ViewPagerAdapter adapter;
	/**
	 * Padded with a 0 at each end so that times.get(i) is the audio start offset of pager index i.
	 */
	private ArrayList<Integer> times;
	private int mCur=-1;//上一次选中的index,id数值上正好对应viewpager的index且时间戳也是
	private ArrayList<ImageView> pageViews;
	private HuibenReadingCtrlUI ctrlUI;
	/**
	 * A Playing state starts the page-sync loop, and every other state stops it. Calling
	 * removeMessages before sending keeps only one delayed WHAT_DELAY chain alive.
	 */
	private final HuibenServiceStateReceiver stateReceiver=new HuibenServiceStateReceiver(new HuibenServiceStateReceiver.CallBack() {
		@Override
		public void onStateChange(HuibenPlayService.State mState) {
			switch (mState) {
			case Preparing:
				break;
			case Playing:
				delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
				delayHandler.sendEmptyMessage(DelayHandler.WHAT_DELAY);
				break;
			case Paused:
				delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
				break;
			case Stopped:
			case Completion:
				delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
				break;
			default:
				break;
			}
			ctrlUI.refreshInfo();
		}
	});
	private final HuibenReadingCtrlUI.Callback ctrlCallback=new HuibenReadingCtrlUI.Callback() {
		
		@Override
		public boolean prevPicture() {
			// Moves only onto a real page (index > 0). The return value tells whether the new index
			// is the first page. Example: from page 2, cur becomes 1, the pager moves, and true is
			// returned.
			int cur = pager.getCurrentItem();
			cur--;
			if(cur>0)
			    pager.setCurrentItem(cur, true);
			else
				Toast.makeText(HuibenReadingActivity.this, "已经是第一页了", Toast.LENGTH_SHORT).show();
			return !hasPrev(cur);
		}

		@Override
		public boolean playOrPause() {
			// Sends one of three actions: ACTION_PLAYURL when no service instance exists, PLAY
			// when the service is not playing, and PAUSE otherwise. The return value is true when
			// playback was requested.
			Intent mIntent=null;
			boolean isplay=false;
			HuibenPlayService service=HuibenPlayService.instance;
			if (service == null) {
				mIntent=new Intent();
				mIntent.setAction("com.xingpark.huiben.play.musicservice.action.ACTION_PLAYURL");
				// 设置播放的url
				mIntent.putExtra("url", huiben.getAudioUrl());
				isplay=true;
			} else if (service.getmState() != HuibenPlayService.State.Playing) {
				// 播放start
				mIntent=new Intent();
				mIntent.setAction("com.xingpark.huiben.play.musicservice.action.PLAY");
				mIntent.putExtra("url", huiben.getAudioUrl());
				isplay=true;
			} else {
				// 暂停
				mIntent=new Intent();
				mIntent.setAction("com.xingpark.huiben.play.musicservice.action.PAUSE");
			}
			if (mIntent!=null) {
				mIntent.setPackage(getPackageName());
				startService(mIntent);
			}
			return isplay;
		}

		@Override
		public boolean nextPicture() {
			// Real pages run from 1 to size-2. With 3 images the size is 5: moving from page 2
			// gives cur=3, which is below 4, so the pager moves, and hasNext(3) is false, so true
			// is returned.
			int cur = pager.getCurrentItem();
			cur++;
			if(cur<pageViews.size()-1)
			    pager.setCurrentItem(cur, true);
			else
				Toast.makeText(HuibenReadingActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			return !hasNext(cur);
		}

		@Override
		public boolean isPlaying() {
			boolean isPlaying=false;
			HuibenPlayService service=HuibenPlayService.instance;
			if (service!=null && service.getmState() == HuibenPlayService.State.Playing) {
				isPlaying=true;
			}
			return isPlaying;
		}

		@Override
		public boolean isLastPicture() {
			int cur = pager.getCurrentItem();
			return !hasNext(cur);
		}

		@Override
		public boolean isFirstPicture() {
			int cur = pager.getCurrentItem();
			return !hasPrev(cur);
		}

		@Override
		public boolean back() {
			finishAct();
			return false;
		}

		@Override
		public void showToast(String msg) {
			// Routes the toast through the handler so that callers off the main thread can still
			// show it.
			delayHandler.obtainMessage(DelayHandler.WHAT_SHOWTOAST, msg).sendToTarget();
		}

		@Override
		public void share() {
			StringBuilder str=new StringBuilder(huiben.getName())
			.append("(").append("奇米乐园精品绘本").append(")")
			.append("\n").append(huiben.getBrief());
			com.qm.park.activity.SNSShareActivity.share(HuibenReadingActivity.this, new ShareData(huiben.getResType(),huiben.getOrid(), huiben.getName(), str.toString(),huiben.getThumbUrl(false)), null);
		}
	};
	private final DelayHandler delayHandler=new DelayHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null && bundle.containsKey(INTENT_BEAN)) {
			huiben=(HuibenBean) bundle.getSerializable(INTENT_BEAN);
		}else{
			// Missing extras only trigger this toast, and onCreate carries on with huiben unset.
			Toast.makeText(getApplicationContext(), "资源加载失败，播放窗口已关闭！", Toast.LENGTH_SHORT).show();
		}
		// 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Context context=getApplicationContext();
		RelativeLayout mainLayout = new RelativeLayout(context);
		setContentView(mainLayout);
		View.OnClickListener l=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrlUI.changeVisible();
			}
		};
		times = new ArrayList<Integer>();
		// Leading sentinel for the left spacer page at index 0.
		times.add(0);
		times.addAll(huiben.getOffsets());
		// Trailing sentinel for the right spacer page. onPageSelected and mumerationCur never read
		// it as a real page's start.
		times.add(0);
		pageViews = new ArrayList<ImageView>();
		// 左滑动
		ImageView nullView1 = new ImageView(context);
		nullView1.setOnClickListener(l);
		nullView1.setBackgroundColor(Color.BLACK);
		pageViews.add(nullView1);
		//中间图片
		for(String url:huiben.getImgs()){
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setBackgroundColor(Color.BLACK);
			img.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			img.setTag(R.id.huiben_imgview_data_tag, url);
			img.setOnClickListener(l);
			pageViews.add(img);
		}
		adapter = new ViewPagerAdapter(pageViews);
		// 右滑动
		ImageView nullView11 = new ImageView(context);
		nullView11.setBackgroundColor(Color.BLACK);
		nullView11.setOnClickListener(l);
		pageViews.add(nullView11);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pager = new ViewPagerModify(getApplicationContext());
		pager.setLayoutParams(params);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(pageChangeListener);
		mainLayout.addView(pager);
		
		ctrlUI=new HuibenReadingCtrlUI(context, ctrlCallback,Manager.getUiScale(this));
		ctrlUI.setLayoutParams(params);
		mainLayout.addView(ctrlUI);
		ctrlUI.show(huiben);
		
		stateReceiver.register(this);
		// Starts on the first real page rather than the left spacer.
		pager.setCurrentItem(1);//默认去掉2边的index
		super.onCreate(savedInstanceState);
		startMultIntelStudyLog();
	}
	private final ViewPagerModify.OnPageChangeListener pageChangeListener=new ViewPagerModify.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Landing on either spacer pushes the pager back one page. Reaching the right end also
			// marks the book as completed for the study log.
			if(arg0 == pageViews.size()-1 || arg0 == 0){//滑到两边端
				if(arg0 == 0){//滑到左边端
					pager.setCurrentItem(arg0+1);
					Toast.makeText(HuibenReadingActivity.this, "已经是第一页了", Toast.LENGTH_SHORT).show();
				}else{//滑到右边端
					multIntelStudyIsComplete=true;//记录完成阅读
					pager.setCurrentItem(arg0-1);
					Toast.makeText(HuibenReadingActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}else{
				int cur=pager.getCurrentItem();
				HuibenPlayService service=HuibenPlayService.instance;
				// With no player yet, the service is started with a seek to this page's offset
				// rather than sent PLAY.
				if (service==null || service.getmPlayer()==null) {
					//初始服务
					Intent mIntent=new Intent();
					mIntent.setPackage(getPackageName());
					mIntent.setAction("com.xingpark.huiben.play.musicservice.action.ACTION_PLAYURL");
					mIntent.putExtra("url",huiben.getAudioUrl());
					mIntent.putExtra("seek",times.get(cur));
					startService(mIntent);
					Toast.makeText(HuibenReadingActivity.this, "请稍等···", Toast.LENGTH_SHORT).show();
				}else{
					// mCur stops a reselected page from seeking again.
					if (cur!=mCur) {
						mCur=cur;
						int time=times.get(cur),ctime=0;
						try {
							ctime=service.getmPlayer().getCurrentPosition();
						} catch (Exception e) {
							e.printStackTrace();
						}
						int ntime=-1;
						// ntime is the next page's start, and it is read only when that next page
						// is a real page. With times [0,0,5000,9000,0] and cur=2, time is 5000 and
						// ntime is 9000.
						if (cur+1<times.size()-1) {
							ntime=times.get(cur+1);
						}
						//audio跳转
						if ((ctime<time || (ntime!=-1 && ctime>ntime))) {
							service.getmPlayer().seekTo(time);
						}
						//audio播放
						Intent mIntent=new Intent();
						mIntent.setPackage(getPackageName());
						mIntent.setAction("com.xingpark.huiben.play.musicservice.action.PLAY");
						mIntent.putExtra("url",huiben.getAudioUrl());
						startService(mIntent);
					}
				}
				// Restarts the sync loop from the new page, removing any pending WHAT_DELAY first
				// so two chains cannot run.
				delayHandler.removeMessages(DelayHandler.WHAT_DELAY);
				delayHandler.sendEmptyMessage(DelayHandler.WHAT_DELAY);
				ctrlUI.refreshInfo();
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Page 1 is the first real page, so only indexes above 1 have a real page before them.
	 */
	private boolean  hasPrev(int cur){
		return cur>1; 
	}
	private boolean hasNext(int cur){
		// size-2 is the last real page, because the final entry is the right spacer.
		return cur<pageViews.size()-2; 
	}
	
	private void finishAct(){
		Intent mIntent=new Intent();
		mIntent.setAction("com.xingpark.huiben.play.musicservice.action.STOP");
		mIntent.setPackage(getPackageName());
		startService(mIntent);
		finish();
	}
	
	
	/**
	 * Returns the milliseconds until the first offset greater than cur, plus 100 so the next check
	 * falls just after that boundary. With times [0,0,5000,9000,0] and cur=6200, this gives
	 * 9000-6200+100=2900. It returns -1 when no offset is greater, and the handler loop then
	 * stops.
	 */
	public int getDelay(int cur){
		for(int item:times){
			if(cur<item){
				return item-cur+100;
			}
		}
		return -1;
	}
	
	/**
	 * Finds the first index whose offset exceeds curtime and returns the index before it. With
	 * [0,0,5000,9000,0] and curtime 6200, index 3 matches and 2 is returned. When no offset is
	 * greater, it returns size-2, the last real page.
	 */
	public int mumerationCur(int curtime){
		int len=times.size();
		for(int i=0;i<len;i++){
			if(times.get(i)>curtime)
				return i-1;
		}
		return times.size()-2;
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the audio stopped before the log is submitted and
		// super.onDestroy runs.
		stateReceiver.unRegister(this);
		Intent mIntent=new Intent();
		mIntent.setAction("com.xingpark.huiben.play.musicservice.action.STOP");
		mIntent.setPackage(getPackageName());
		startService(mIntent);
		submitMultIntelStudyLog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The book's orientation is applied before super.onResume. A PLAY intent then restarts the
		// audio whenever the screen comes back.
		if (getRequestedOrientation()!=huiben.getOrientation()) {
			setRequestedOrientation(huiben.getOrientation());
		}
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.
				ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
		Intent mIntent=new Intent();
		mIntent.setAction("com.xingpark.huiben.play.musicservice.action.PLAY");
		mIntent.putExtra("url",huiben.getAudioUrl());
		mIntent.setPackage(getPackageName());
		startService(mIntent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}





	@Override
	public String getBasePageName() {
		StringBuilder str=new StringBuilder("绘本-绘本阅读");
		return str.toString();
	}
	

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive. Once it has been collected, messages are ignored.
	 */
	private static class DelayHandler extends Handler {
		protected static final int WHAT_SHOWTOAST = 0;
		protected static final int WHAT_DELAY = 1;
		private final WeakReference<HuibenReadingActivity> ref;
		public DelayHandler(HuibenReadingActivity act) {
			ref=new WeakReference<HuibenReadingActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			HuibenReadingActivity act=ref.get();
			if (act==null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case WHAT_SHOWTOAST:
				if (msg.obj!=null && msg.obj instanceof String) {
					Toast.makeText(act, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_DELAY:
				HuibenPlayService service=HuibenPlayService.instance;
				// The loop runs only while the service reports Playing. Each pass moves the pager
				// to the page that matches the audio position, then reschedules itself for the
				// next page boundary.
				if (service != null && service.getmPlayer()!= null
				&& service.getmState() ==HuibenPlayService.State.Playing) {
					int curtime = service.getmPlayer().getCurrentPosition();
					int cur=act.mumerationCur(curtime);
					if(cur!=act.pager.getCurrentItem()){
						act.pager.setCurrentItem(cur,true);
						act.ctrlUI.refreshInfo();
					}
					// A non-positive delay means the position is past the last offset, so the
					// chain stops here until a new page selection or a Playing state restarts it.
					int delay=act.getDelay(curtime);
					if(delay>0)
						act.delayHandler.sendEmptyMessageDelayed(WHAT_DELAY,delay);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * -1 together with a null resource id means no log is pending. Both are reset after
	 * submission, so a log is submitted at most once per start.
	 */
	private int multIntelStudyResType=-1;
	private String multIntelStudyResId;
	private long multIntelStudyStartTime;
	/**
	 * Set only when the user swipes onto the right spacer page.
	 */
	private boolean multIntelStudyIsComplete=false;
	/**开始记录多元智能学习日志*/
	private void startMultIntelStudyLog(){
		multIntelStudyResId = huiben.getOrid();
		multIntelStudyResType = huiben.getResType();
		multIntelStudyStartTime = System.currentTimeMillis();
	}

	/**输出记录在本地的多元智能日志*/
	private void submitMultIntelStudyLog(){
		if(multIntelStudyResId != null){
			// Elapsed milliseconds since startMultIntelStudyLog, cast to int before submission.
			long during = System.currentTimeMillis() - multIntelStudyStartTime;
			// Without a logged-in account nothing is submitted, but the pending state is still
			// cleared below.
			if (Manager.accountInfo.isLogin()) {
				Log.w("++++", "已登录,增加绘本多元智能");
				MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId,(int)during,multIntelStudyIsComplete);
			}else {
				Log.w("++++", "未登录,不增加绘本多元智能");
			}
			multIntelStudyResId = null;
			multIntelStudyStartTime = 0;
			multIntelStudyResType=-1;
		}
	}
}
