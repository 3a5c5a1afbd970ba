/*
 * Plays one streaming video full screen, with a layout built in code: a black RelativeLayout
 * holding the VideoView, a transparent MediaController overlay and an info/error panel on top.
 * onCreate reads the resource from the intent and calls delayPlay, which waits on a pool thread
 * and then posts MSG_WHAT_STARTPLAY to UIHandler; the handler sets the URI with mStateListener and
 * starts playback. Each player callback is turned into a UIHandler message, so all dialog and view
 * changes run on the handler's thread. onPause and onResume save and restore the position and the
 * playing state, and a study-duration log starts in onCreate and is submitted in onDestroy.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XBResourceInfo;
import com.qm.bean.XbResource;
import com.qm.cinema.view.MediaController;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.helper.MultIntelStudyLogHelper;
import com.qm.ui.XbMessageBox;
import com.qm.ui.overclass.VideoView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoPlayStreamActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra keys carry the class name as a prefix so they cannot clash with extras from
	 * other screens.
	 */
	private static final String INTENT_ID=VideoPlayStreamActivity.class.getName()+".INTENT_ID";
	private static final String INTENT_NAME=VideoPlayStreamActivity.class.getName()+".INTENT_NAME";
	private static final String INTENT_RESTYPE=VideoPlayStreamActivity.class.getName()+".INTENT_RESTYPE";
	private static final String INTENT_SERIESID=VideoPlayStreamActivity.class.getName()+".INTENT_SERIESID";
	private static final String INTENT_SERIESTYPE=VideoPlayStreamActivity.class.getName()+".INTENT_SERIESTYPE";
	/**
	 * Set in onPause and consumed once in onResume, which clears it before restarting playback.
	 */
	private boolean isPlayingWhenPause=false;
	private ProgressDialog progressDialog;
	private XbMessageBox msgBox;
	private MediaController controller;
	/**
	 * Position in milliseconds, captured in onPause and sought back to in onResume.
	 */
	private int currentMsec=0;
	private VideoView mVideoView;
	/**
	 * The inflated panel covers the video from the start and is hidden only once the player
	 * reports prepared; failedView is the tap-to-retry area inside it.
	 */
	private View defaultView;
	private View failedView;
	private TextView failedText;
	private TextView defaultName;
	/**
	 * Reset to false by each delayPlay and set true by MSG_WHAT_ONPREPARED; msgBoxContinue uses it
	 * to decide whether the progress dialog is still needed.
	 */
	private boolean prepared=false;
	private XbResource resource;
	/**
	 * Stays -1, and seriesId stays null, when the launcher did not pass both series values.
	 */
	private int seriesType=-1;
	private String seriesId=null;
	/**
	 * Created in the field initializer, so it is bound to the thread that constructs the activity.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the extra is missing, the resource type falls back to -1.
		resource=new XBResourceInfo(getIntent().getIntExtra(INTENT_RESTYPE, -1));
		resource.setOrid(getIntent().getStringExtra(INTENT_ID));
		resource.setName(getIntent().getStringExtra(INTENT_NAME));
		seriesType=getIntent().getIntExtra(INTENT_SERIESTYPE, -1);
		seriesId=getIntent().getStringExtra(INTENT_SERIESID);
		
		//黑色底
		RelativeLayout main=new RelativeLayout(this);
		main.setBackgroundColor(Color.BLACK);
		setContentView(main);
		
		//主要区域 Video
		mVideoView=new VideoView(this);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(lp);
		main.addView(mVideoView);
		
		//全透明用于控制器
		controller=new MediaController(this,resource.getResType(),resource.getOrid());
		controller.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		mVideoView.setMediaController(controller);
		main.addView(controller);
		controller.setName(resource.getName());
		
		//默认显示条目信息界面
		defaultView=View.inflate(this, R.layout.xingcinema_layout_error, null);
		defaultView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		failedView=defaultView.findViewById(R.id.xingcinema_error_ll_getfailed);
		failedView.setOnClickListener(this);
		failedText=(TextView) defaultView.findViewById(R.id.xingcinema_error_tv_getfailed);
		defaultName=(TextView) defaultView.findViewById(R.id.xingcinema_error_title);
		defaultName.setText(resource.getName());
		defaultView.findViewById(R.id.xingcinema_error_back).setOnClickListener(this);
		main.addView(defaultView);
		
		//主区按下时，切换控制器显示/隐藏
		main.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(controller.isShowing()){
						controller.hide();
					}else{
						controller.show();
					}
				}
				return false;
			}
		});
		
		msgBox=XbMessageBox.build(main, this, true);
		
		// The progress dialog appears at once, and the start message is posted after about 150 ms.
		delayPlay(150);
		
		startMultIntelStudyLog();
	}
	
	/**
	 * 恢复时调用
	 */
	@Override
	protected void onResume() {
		// Only seeks when positions differ, e.g. paused at 42000 ms while the player now reports 0
		// leads to seekTo(42000).
		if(mVideoView.getCurrentPosition()!=currentMsec){
			mVideoView.seekTo(currentMsec);
		}
		
		// The controller is shown only while the info/error panel is hidden, that is, after
		// preparation and with no retry panel up.
		if(defaultView.getVisibility()!=View.VISIBLE){
			controller.show();
		}
		
		if(isPlayingWhenPause){
			isPlayingWhenPause=false;
			mVideoView.start();
		}
		
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}
	
	/**
	 * 暂停时调用
	 */
	@Override
	protected void onPause() {
		// mStartWhenPrepared counts as playing, so a video that was still preparing with a start
		// pending also resumes.
		isPlayingWhenPause=mVideoView.isPlaying()||mVideoView.mStartWhenPrepared;
		mVideoView.pause();
		currentMsec=mVideoView.getCurrentPosition();
		
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName() {
		return new StringBuilder("奇米影院-播放").toString();
	}
	
	/**
	 * 延迟播放处理
	 * @param delay:时间延迟
	 */
	private void delayPlay(final int delay){
		// The dialog is shown and prepared cleared before the wait; if the sleep is interrupted,
		// the trace is printed and the start message is still sent.
		showProgressDialog("即将播放···", 0);
		prepared=false;
		ManagerInterface.threadPool.execute(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_STARTPLAY);
			}
		});
	}
	
	/**
	 * 错误可重试
	 */
	private void errorToReget(String msg){
		// Shows the retry panel and hides the controller; tapping the panel reaches onClick, which
		// calls delayPlay(0).
		failedText.setText(msg);
		failedView.setVisibility(View.VISIBLE);
		defaultView.setVisibility(View.VISIBLE);
		controller.setVisibility(View.GONE);
	}
	
	/**
	 * 错误已结束
	 */
	private void errorToQuite(String msg){
		// The box has one button and passes no cancel handler, so the only way out shown here is
		// finishing the activity.
		msgBox.showMessageBox("播放错误", msg, "我知道了", null, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				msgBox.dismiss();
				VideoPlayStreamActivity.this.finish();
			}
		}, null,false, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the message box handles resumes playback through msgBoxContinue. Back pauses and
		// asks whether to quit. Only other keys go to the superclass, and every handled path
		// returns true.
		if(msgBox.onKeyDown(keyCode, event)){
			msgBoxContinue();
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			mVideoView.pause();
			msgBox.showMessageBox("退出播放", "确定退出播放？", "确定退出", "继续观看", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					msgBox.dismiss();
					VideoPlayStreamActivity.this.finish();
				}},new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					msgBox.dismiss();
					msgBoxContinue();
				}},false, true);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * 显示载入框，线程安全
	 * @param message: 显示信息，如果为空，则用messageId
	 * @param messageId: 显示提示信息ID
	 */
	private synchronized void showProgressDialog(String message,int messageId) {
		// No progress dialog is shown while a message box is up, so the two never stack.
		if(msgBox.isShowing()){
			return;
		}
		// The dialog is built lazily. Cancelling it, for example with Back, pauses the video and
		// offers to quit or keep waiting.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					mVideoView.pause();
					View.OnClickListener quit=new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							msgBox.dismiss();
							VideoPlayStreamActivity.this.finish();
						}};
					View.OnClickListener wiat=new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							msgBox.dismiss();
							msgBoxContinue();
						}};
					msgBox.showMessageBox("退出播放", "由于网络原因，视频准备需要时间，请稍等···", "退出播放", "继续播放", quit, wiat, false, true);
				}
			});
		}
		// A null message falls back to the string resource messageId; the callers in this class
		// pass text with messageId 0.
		progressDialog.setMessage(message==null?getString(messageId):message);
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	/**
	 * 隐藏载入框，线程安全
	 * @param release: 是否释放载入框对象
	 */
	private synchronized void dismissProgressDialog(boolean release) {
		// With release true the object is dropped, so the next showProgressDialog builds a new
		// dialog with its cancel listener; onPrepared uses true, and error paths use false.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(release && progressDialog!=null){
			progressDialog=null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Retrying hides the retry area first, then restarts with no delay; the back button simply
		// finishes.
		if(v.getId()==R.id.xingcinema_error_ll_getfailed){
			failedView.setVisibility(View.GONE);
			delayPlay(0);
		}else if(v.getId()==R.id.xingcinema_error_back){
			finish();
		}
	}
	
	/**
	 * Restarts the player, and while the video is still unprepared and no retry panel is visible,
	 * puts the waiting dialog back.
	 */
	public void msgBoxContinue(){
		mVideoView.start();
		if(!prepared && failedView.getVisibility()!=View.VISIBLE){
			showProgressDialog("视频准备中···", 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The log is submitted before super.onDestroy, while the resource fields are still set.
		submitMultIntelStudyLog();
		super.onDestroy();
	}
	
	private long multIntelStudyStartTime;
	private String multIntelStudyResId;
	private int multIntelStudyResType=-1;
	
	private void startMultIntelStudyLog(){
		// Copies the id and type so the submitted log does not depend on later changes to
		// resource.
		multIntelStudyResId=resource.getOrid();
		multIntelStudyResType=resource.getResType();
		multIntelStudyStartTime=System.currentTimeMillis();
	}
	
	/**
	 * The null check plus the resets mean the log is submitted at most once. The duration is
	 * elapsed wall-clock milliseconds cast to int, e.g. 90 s watched gives 90000, and it is sent
	 * only for a logged-in account.
	 */
	private void submitMultIntelStudyLog(){
		if(multIntelStudyResId!=null){
			if(Manager.accountInfo.isLogin()){
				Log.w("++++", "已登录,增加视频多元智能");
				MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId, (int)(System.currentTimeMillis()-multIntelStudyStartTime), true);
			}else{
				Log.w("++++", "未登录,不增加视频多元智能");
			}
			
			multIntelStudyResId=null;
			multIntelStudyResType=-1;
			multIntelStudyStartTime=0;
		}
	}
	
	/**
	 * Every callback only posts a message, so the player thread never touches views directly;
	 * onError returns true after posting.
	 */
	private final VideoView.OnStateListener mStateListener = new VideoView.OnStateListener() { 
		@Override 
		public void onPrepared(MediaPlayer mp,boolean vfbOnPrepareSet) {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_ONPREPARED).sendToTarget();
		} 
		@Override 
		public void onOpenError(Exception e) {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_OPENERROR, e).sendToTarget();
		}
		@Override
		public void onNullUri() {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_NULLURI).sendToTarget();
		}
		@Override
		public void onNullSurfaceHolder() {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_NULLSURFACEHOLDER).sendToTarget();
		}
		@Override
		public boolean onError(MediaPlayer mp,int what, int extra) {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_ONERROR, what, extra).sendToTarget();
			return true;
		}
		@Override 
		public void onCompletion(MediaPlayer mp) {
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_ONCOMPLETION,mp).sendToTarget();
		}
		@Override
		public void onBufferingUpdate(MediaPlayer mp,final int percent) {
			// The percent travels in arg1 with the player as obj.
			uiHandler.obtainMessage(UIHandler.MSG_WHAT_ONBUFFERINGUPDATE, percent, 0, mp).sendToTarget();
		}
		
	};
	
	/**
	 * Series extras are added only when both are given. A non-Activity context needs
	 * FLAG_ACTIVITY_NEW_TASK, and the two base activity types start it through their own
	 * startActivity(intent, 6) overload.
	 */
	public static void startCurActivity(Context context,int resType,String orid,String name,int seriesType,String seriesId){
		Intent intent=new Intent(context, VideoPlayStreamActivity.class);
		intent.putExtra(INTENT_RESTYPE, resType);
		intent.putExtra(INTENT_ID, orid);
		intent.putExtra(INTENT_NAME, name);
		if(!(seriesType==-1 || seriesId==null)){
			intent.putExtra(INTENT_SERIESTYPE, seriesType);
			intent.putExtra(INTENT_SERIESID, seriesId);
		}
		if(!(context instanceof Activity)){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(context instanceof BaseActivity){
			((BaseActivity)context).startActivity(intent,6);
		}else if(context instanceof BaseFragmentActivity){
			((BaseFragmentActivity)context).startActivity(intent,6);
		}else{
			context.startActivity(intent);
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive;
	 * messages arriving after it is collected are ignored.
	 */
	private static final class UIHandler extends Handler{
		public static final int MSG_WHAT_SHOWPROGRESS=1;
		public static final int MSG_WHAT_DISMISSPROGRESS=2;
		public static final int MSG_WHAT_ONPREPARED=3;
		public static final int MSG_WHAT_OPENERROR=4;
		public static final int MSG_WHAT_NULLURI=5;
		public static final int MSG_WHAT_NULLSURFACEHOLDER=6;
		public static final int MSG_WHAT_ONERROR=7;
		public static final int MSG_WHAT_ONCOMPLETION=8;
		public static final int MSG_WHAT_ONBUFFERINGUPDATE=9;
		public static final int MSG_WHAT_STARTPLAY=10;
		
		private final WeakReference<VideoPlayStreamActivity> ref;
		
		UIHandler(VideoPlayStreamActivity act){
			this.ref=new WeakReference<VideoPlayStreamActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VideoPlayStreamActivity act = this.ref.get();
			if(act != null){
				switch(msg.what){
				case MSG_WHAT_SHOWPROGRESS:
					act.showProgressDialog((String)msg.obj, 0);
					break;
				case MSG_WHAT_DISMISSPROGRESS:
					act.dismissProgressDialog(false);
					break;
				case MSG_WHAT_ONPREPARED:
					act.prepared=true;
					// Preparation releases the dialog object and hides the info panel, which
					// uncovers the video.
					act.dismissProgressDialog(true);
					act.defaultView.setVisibility(View.GONE);
					break;
				case MSG_WHAT_OPENERROR:
					act.dismissProgressDialog(false);
					// An IOException is reported as an IO error and any other exception as an IA
					// error; both offer a retry.
					act.errorToReget("打开失败："+((msg.obj instanceof IOException)?"IO错误":"IA错误")+"，轻触屏幕重试！");
					break;
				case MSG_WHAT_NULLURI:
					act.dismissProgressDialog(false);
					act.errorToQuite("视频连接无效，即将退出！");
					break;
				case MSG_WHAT_NULLSURFACEHOLDER:
					act.dismissProgressDialog(false);
					act.errorToQuite("初始化错误，即将退出！");
					break;
				case MSG_WHAT_ONERROR:
					act.dismissProgressDialog(false);
					// An error whose what value is 200 is shown as an unsupported format, and any
					// other as unknown; both end with the quit box.
					if(msg.arg1==200){
						act.errorToQuite("格式不支持，即将退出！");
					}else{
						act.errorToQuite("未知错误，即将退出！");
					}
					break;
				case MSG_WHAT_STARTPLAY:
					// The URI and the state listener are set together, so callbacks from this
					// attempt come back through this handler.
					act.mVideoView.setVideoURI(act.resource.getPlayUrl(),act.mStateListener);
					act.mVideoView.start();
					break;
				default: break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
