/*
 * An audio playback screen with a title bar, a fixed bottom play-control fragment and a detail
 * area that switches between a content fragment and a list fragment on horizontal flings. A static
 * reference keeps a single screen alive: each onCreate finishes the previous one. Playback is
 * driven by sending action-string intents to a service in this package. startPlay and
 * startInsetAudio load an album into the TingRetriever singleton, send a select or play action,
 * and can open this activity. Leaving through the back key or the title bar goes through
 * actFinish, which sends a stop action unless the retriever reports Playing.
 */
package com.qm.ting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.bean.XbResource;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.fragment.FragmentBackHandlerHelper;
import com.qm.ting.fragment.TingPlayBottomFragment;
import com.qm.ting.fragment.TingPlayContentFragment;
import com.qm.ting.fragment.TingPlayFlipFragment;
import com.qm.ting.fragment.TingPlayListFragment;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.ui.TitleBarView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TingPlayAct extends BaseFragmentActivity implements GestureDetector.OnGestureListener{
	
	public TitleBarView titleBar;
	private GestureDetector gestureDetector; 
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to the activity being
	 * destroyed.
	 */
	private static TingPlayAct instance = null;
	
	/**
	 * Holds the activity through a weak reference, so pending messages do not keep a finished
	 * screen in memory.
	 */
	CDPlayHandler cdPlayHandler = new CDPlayHandler(this);
	private TingPlayFlipFragment fragment;
	private View frameLayout;

	@Override
	public void onBackPressed() {
		if (!FragmentBackHandlerHelper.handleBackPress(this))
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second launch finishes the old screen, so only the newest one stays open.
		if (instance != null) {
			instance.finish();
		}
		instance = this;
		
		setContentView(R.layout.ting_layout_play);
		
		titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener() {
			
			@Override
			public void onTitleBarClicked(int id) {
				if (id == TitleBarView.ACTION_BACK) {
					actFinish();
				}
			}
		});
		titleBar.title = "";
		titleBar.optionSelectMode = false;
		titleBar.layout(0, 0, Manager.getScreenWidth(this),
				TitleBarView.height);
		((RelativeLayout) findViewById(R.id.ting_play_rl_title)).addView(titleBar);
		
		// The title container is given the same height as the title bar, which is laid out across
		// the full screen width.
		findViewById(R.id.ting_play_rl_title).getLayoutParams().height = TitleBarView.height;
		
		// frameLayout must be set before any fling arrives, because onFling measures against its
		// height.
		initView();
		gestureDetector = new GestureDetector(this, this);
		
		FragmentManager fm = getSupportFragmentManager();
		
		fm.beginTransaction().replace(R.id.ting_play_bottom_playctrl_fragment,
				new TingPlayBottomFragment()).commit();
		
		// This also sets the fragment field, which onFling calls to decide where a swipe leads.
		attachFragment(1);//展示第一个fragment
		
	}
	
	/**
	 * 显示指定fragment
	 * @param position
	 */
	private void attachFragment(int position){
		// Position 1 shows the content fragment and 2 shows the list fragment. Any other value
		// leaves both the screen and the fragment field unchanged. Each call builds a new fragment
		// instance.
		if(position == 1){ 
			fragment = new TingPlayContentFragment(); 
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ting_play_detail_FrameLayout, fragment).commit();
		}else if(position == 2){
			fragment = new TingPlayListFragment();
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.ting_play_detail_FrameLayout, fragment).commit();
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENTACT, this, getSimplePageName(), false);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENTACT, this, getSimplePageName(), true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// A newer instance's onCreate may already have replaced the reference, so it is cleared
		// only when it still points here.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed to actFinish. Returning true keeps the default
		// key handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			actFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {
		frameLayout=findViewById(R.id.ting_play_detail_FrameLayout);
	}
	
	private void actFinish() {
		TingRetriever rt = TingRetriever.getInstance(this);
		// While audio is playing, the screen just closes and playback continues. In any other
		// state, the service is told to stop first.
		if (rt.mState == MusicService.State.Playing)  {
			finish();
		} else {
			Intent mIntent = new Intent();
			// setPackage limits the action intent to this app's own package.
			mIntent.setPackage(this.getPackageName());
			mIntent.setAction("com.xingpark.ting.play.musicservice.action.STOP");
			startService(mIntent);
			finish();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so flings are seen even
		// over child views that consume the touch. The detector's return value is ignored here.
		this.gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event); 
	}
	
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		boolean result = false;
        
        // A horizontal swipe must travel more than half of TOUCH_RULE_LANDSCAPE[6] pixels.
        // Vertical travel of more than 250 px rejects the fling.
        int dealtX = DisplayHelper.TOUCH_RULE_LANDSCAPE[6] / 2;
        int dealtY = 250;
		
		try {
			float y = e1.getY() - e2.getY();
			// For example, a swipe that moves 300 px up or down is treated as vertical and
			// ignored.
			if( Math.abs(y) > dealtY){
				return false;
			}
			// Gestures that start or end more than frameHeight - 15 px down are left to the
			// controls below.
			if(e1.getY() > frameLayout.getHeight()-15 || e2.getY() > frameLayout.getHeight()-15){
				//滑动控件区域，返回
				return false;
			}
			int attachId = -1;
			// A left fling needs the start x to exceed the end x by more than dealtX, with a
			// horizontal speed above 200 px/s. For example, with dealtX of 100, moving from x=400
			// to x=250 at 500 px/s counts as a left fling.
			if ((e1.getX() - e2.getX()) > dealtX && Math.abs(velocityX) > 200) {
                // Fling left
				attachId = fragment.checkLeftFlip();
			}else if ((e2.getX() - e1.getX()) > dealtX && Math.abs(velocityX) > 200) {
				attachId = fragment.checkRightFlip();
			}
			// The fragment returns the position to show next. A value of 0 or less means stay on
			// the current page.
			if(attachId > 0){
        		attachFragment(attachId);
        	}
			// Once the checks pass, true is returned even if no page switch happened. An
			// exception, such as from a null e1, leaves the result false.
			result = true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	/**
	 * A non-null album replaces the retriever's list. With a null album, the current list is kept
	 * and only the index is selected.
	 */
	public static void startPlay(AudioAlbum album, int indexPosition, Context context,boolean isFinishParentActivity,boolean isStartPlayAct){
		
		TingRetriever rt = TingRetriever.getInstance(context);
		if(album!=null)
			rt.setmItems(album);
		
		Intent mIntent = new Intent();
		mIntent.putExtra("index", indexPosition);
		mIntent.setAction("com.xingpark.ting.play.musicservice.action.ACTION_SELECTED");
		mIntent.setPackage(context.getPackageName());
		context.startService(mIntent);
		
		if(isStartPlayAct){
			Intent _intent = new Intent(context, TingPlayAct.class);
			// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(_intent);
		}
		if(isFinishParentActivity && context instanceof Activity)
			((Activity)context).finish();
	}

	/**
	 * The given album is compared with the one the retriever holds, so replaying the current track
	 * does not restart it.
	 */
	public static void startInsetAudio(AudioAlbum album, int indexPosition, Context context,boolean isFinishParentActivity,boolean isStartPlayAct){
		
		TingRetriever rt = TingRetriever.getInstance(context);
		boolean isNewData = true;
		
		// When the retriever has an album id, album is dereferenced here, so callers must pass a
		// non-null album. isNewData stays true only if the id, the item count and every item's
		// orid all match.
		if(rt.albumId == null || !rt.albumId.equals(album.getOrid()) || rt.getCount() != album.getItems().size()){
			isNewData = false;
		}else{
			ArrayList<Object> items=album.getItems();
			ArrayList<Object> items_rt=rt.getAlbum().getItems();
			// The loop does not stop at the first mismatch. Any single differing orid sets the
			// flag to false.
			for(int i = 0 ; i < rt.getCount() ; i ++){
				if(!((XbResource) items_rt.get(i)).getOrid().equals(((XbResource) items.get(i)).getOrid())){
					isNewData = false;
				}
			}
		}
		
		// For a different list, the album is loaded and the index is selected, the same as in
		// startPlay.
		if(!isNewData){//创建新list
			rt.setmItems(album);
	    	Intent mIntent = new Intent();
	    	mIntent.setAction("com.xingpark.ting.play.musicservice.action.ACTION_SELECTED");
			mIntent.putExtra("index", indexPosition);
			mIntent.setPackage(context.getPackageName());
			context.startService(mIntent);
		}else{
			// For the same list with a different index, that track is selected. The same index
			// sends PLAY, which continues the current track without selecting it again.
			if(indexPosition != rt.getCurrentIndex()){
				Intent mIntent = new Intent();
		    	mIntent.setAction("com.xingpark.ting.play.musicservice.action.ACTION_SELECTED");
				mIntent.putExtra("index", indexPosition);
				mIntent.setPackage(context.getPackageName());
				context.startService(mIntent);
			}else{//当点击的播放列表和当前播放列表一致并且点击的item也当前播放的Item
				Intent mIntent = new Intent();
				mIntent.setAction("com.xingpark.ting.play.musicservice.action.PLAY");
				mIntent.setPackage(context.getPackageName());
				context.startService(mIntent);
			}
		}
		if(isStartPlayAct){
			
			Intent _intent = new Intent(context, TingPlayAct.class);
			if (!(context instanceof Activity)) {
				_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(_intent);
			
		}
		
		if(isFinishParentActivity && context instanceof Activity){
				
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			
		}
	}
	
	private static class CDPlayHandler extends Handler {
		protected final static int WHAT_SHOW_TOAST = 0;
		
		WeakReference<TingPlayAct> ref = null;
		CDPlayHandler(TingPlayAct act) {
			ref = new WeakReference<TingPlayAct>(act);
		}

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			TingPlayAct act = ref.get();
			if (act == null) {
				return;
			}
			
			switch (msg.what) {
			case WHAT_SHOW_TOAST:
				// The text comes from msg.obj when it is set, otherwise from the string resource
				// id in arg2. arg1 is used as the toast duration.
				Toast.makeText(act, msg.obj == null ? act.getResources().getString(msg.arg2)
						: (String) msg.obj, msg.arg1).show();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * A title lock. A call applies its title only while allowMotify is true or isMust is true, and
	 * then stores the call's own allowMotify. For example, setTitle("A", false, false) shows A and
	 * locks the title. setTitle("B", false, true) is then ignored, and setTitle("C", true, true)
	 * shows C and unlocks it.
	 */
	private boolean allowMotify = true;
	public void setTitle(String title, boolean isMust, boolean allowMotify) {
		if (this.allowMotify || isMust) {
			this.allowMotify = allowMotify;
			titleBar.setTitle(title);
		}
	}
	
	
}
