/*
 * Drives the bottom control bar of the audio player screen: play/pause, next, previous, loop mode,
 * sleep timer, and a seek bar with elapsed and total time. Button taps become intents with action
 * strings, sent to this package's music service through startService. Playback state comes back
 * through two broadcast receivers, registered in onResume and unregistered in onPause.
 * PlayerStateReceiver callbacks toggle the play button and post messages to SeekHandler, which
 * polls the shared MusicService player once a second to move the seek bar. TingRetrieverReceiver
 * posts to PlayCtrlHandler, which resets duration, title and progress for the newly selected item.
 * Loop mode lives in the TingRetriever singleton, and the timer choice is kept in the timer view's
 * tag.
 */
package com.qm.ting.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.audio.bean.AudioBean;
import com.qm.common.FormatUtil;
import com.qm.common.Manager;
import com.qm.park.fragment.BaseFragment;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.ting.receiver.PlayerStateReceiver;
import com.qm.ting.receiver.TingRetrieverReceiver;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class TingPlayBottomFragment extends BaseFragment implements View.OnClickListener ,DownloadRequestInterface{
	private ImageView img_cycle;
	private ImageView img_timer;
	private ImageView img_playCtrl;
	private ImageView img_next;
	private ImageView img_prev;
	private SeekBar seekbar;
	private TextView tv_progressTime;
	private TextView tv_totalTime;
	
	private PlayerStateReceiver playerStateReceiver = null;
	private TingRetrieverReceiver cdRetrieverReceiver = null;
	
	/**
	 * Both handlers hold the fragment only through a weak reference, so messages still queued
	 * after the fragment is gone are dropped instead of keeping it alive.
	 */
	final PlayCtrlHandler playCtrlHandler = new PlayCtrlHandler(this);
	private final SeekHandler seekHandler = new SeekHandler(this);
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.ting_fragment_play_bottom,
				new RelativeLayout(getContext()), false);
		
		initView(view);
		
		return view;
	}
	

	@Override
	public void onResume() {
		// State is re-read from the shared retriever and service on every resume, because the
		// receivers were unregistered while paused and missed any changes.
		initCycle();
		registerReceiver();
		
		TingRetriever rt = TingRetriever.getInstance(getActivity());
		// Runs only when a list is loaded and an item is selected. The play button mirrors the
		// retriever state, and the selection callback is invoked directly so PlayCtrlHandler fills
		// in duration, title and position without waiting for a broadcast. This relies on
		// registerReceiver having just created cdRetrieverReceiver.
		if(rt.getCount() > 0 && rt.getCurrentIndex()>=0){//如果CDRetrieve中音频列表有数据
			//设置播放按钮状态
			img_playCtrl.setSelected(rt.mState == MusicService.State.Playing);
			//发送选定音频变化，更新进度条
			cdRetrieverReceiver.getCallBack().onSelectedChange();
		}
		
		
		// Starting the progress loop here covers playback that began while the fragment was
		// paused.
		if(TingRetriever.getInstance(getActivity()).mState == MusicService.State.Playing){
			seekHandler.sendEmptyMessage(SeekHandler.START_UPDATE_PROGRESS);
		}
		
		// When the service is not running, instance is null and the timer icon keeps whatever
		// state it already had.
		if(MusicService.instance!=null){
			int time = MusicService.instance.getTime();
			resumeTimerView(time);
		}
		
		super.onResume();
		
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so callbacks never reach a
		// paused fragment.
		playerStateReceiver.unRegister(getActivity());
		cdRetrieverReceiver.unRegister(getActivity());
		super.onPause();
	}
	
	
	private void initView(View view){
		tv_progressTime = (TextView) view.findViewById(R.id.ting_fragment_play_bottom_tv_progresstime);
		tv_totalTime = (TextView) view.findViewById(R.id.ting_fragment_play_bottom_tv_totaltime);
		img_cycle = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_cycle);
		img_timer = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_timer);
		img_playCtrl = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_playctrl);
		img_next = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_next);
		img_prev = (ImageView) view.findViewById(R.id.ting_fragment_play_bottom_img_prev);
		seekbar = (SeekBar)view.findViewById(R.id.ting_fragment_play_bottom_sb_seekbar);
		
		img_cycle.setOnClickListener(this);
		img_next.setOnClickListener(this);
		img_playCtrl.setOnClickListener(this);
		img_prev.setOnClickListener(this);
		img_timer.setOnClickListener(this);
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking happens only when the user lets go of the bar, not on every progress
				// change. It is skipped if the service or its player does not exist.
				if(MusicService.instance == null){
					return;
				}
				MediaPlayer mpPlayer =  MusicService.instance.getmPlayer();
				if(mpPlayer == null){
					return;
				}
        		int seekBarProgress = seekBar.getProgress();
        		// The bar's max is set to the duration in milliseconds, so progress is a position
        		// in ms; a value past the player's duration is ignored.
        		if(mpPlayer.getDuration() >= seekBarProgress){
            		MusicService.instance.getmPlayer().seekTo(seekBarProgress);
        		}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	
	

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.ting_fragment_play_bottom_img_cycle) {
			changeCycle();

		} else if (id == R.id.ting_fragment_play_bottom_img_timer) {
			changeTimer();

		} else if (id == R.id.ting_fragment_play_bottom_img_playctrl) {
			// A selected play button means "playing". The button is flipped at once after sending
			// PAUSE or PLAY, before the service reports back through PlayerStateReceiver.
			if (v.isSelected()) {

				Intent mIntent = new Intent();
				mIntent.setAction("com.xingpark.ting.play.musicservice.action.PAUSE");
				mIntent.setPackage(getActivity().getPackageName());
				getActivity().startService(mIntent);
				v.setSelected(false);
			} else {

				Intent mIntent = new Intent();
				mIntent.setAction("com.xingpark.ting.play.musicservice.action.PLAY");
				mIntent.setPackage(getActivity().getPackageName());
				getActivity().startService(mIntent);
				v.setSelected(true);
			}

		} else if (id == R.id.ting_fragment_play_bottom_img_next) {
			// Next and previous only send SKIP and REWIND; the new track's duration and title
			// arrive later through TingRetrieverReceiver and PlayCtrlHandler.
			Intent mIntent = new Intent();
			mIntent.setAction("com.xingpark.ting.play.musicservice.action.SKIP");
			mIntent.setPackage(getActivity().getPackageName());
			getActivity().startService(mIntent);
		} else if (id == R.id.ting_fragment_play_bottom_img_prev) {
			Intent mIntent = new Intent();
			mIntent.setAction("com.xingpark.ting.play.musicservice.action.REWIND");
			mIntent.setPackage(getActivity().getPackageName());
			getActivity().startService(mIntent);
		}
	}
	
	
	/**
	 * 初始化播放模式
	 */
	private void initCycle(){
		// Cycle type codes map to icons: 2 is order, 1 is single, 0 is list. Any other value
		// leaves the order icon.
		int state = R.drawable.ting_play_cycle_order;
		final TingRetriever retriever = TingRetriever.getInstance(getActivity());
		if (retriever.getCycleType() == 2) {
			state = R.drawable.ting_play_cycle_order;

		} else if (retriever.getCycleType() == 1) {
			state = R.drawable.ting_play_cycle_single;

		} else if (retriever.getCycleType() == 0) {
			state = R.drawable.ting_play_cycle_list;

		}
		this.img_cycle.setImageResource(state);
	}
	
	
	
	/**
	 * 初始化接收者
	 */
	private void registerReceiver(){
		
		// The player-state receiver is created once and reused across resumes; only its
		// registration follows the lifecycle.
		if(playerStateReceiver == null){
			playerStateReceiver = new PlayerStateReceiver(
					
					new PlayerStateReceiver.CallBack() {
						@Override
						public void onStopped() {
							img_playCtrl.setSelected(false);
							seekHandler.sendEmptyMessage(SeekHandler.STOP_UPDATE_PROGRESS);
						}

						@Override
						public void onRetrieving() {
						}

						@Override
						public void onPreparing() {
						}

						@Override
						public void onPlaying() {
							img_playCtrl.setSelected(true);
							// play
							seekHandler.sendEmptyMessage(SeekHandler.START_UPDATE_PROGRESS);
						}

						@Override
						public void onPause() {
							img_playCtrl.setSelected(false);
							// stop
							seekHandler.sendEmptyMessage(SeekHandler.STOP_UPDATE_PROGRESS);
						}

						@Override
						public void onCompletion() {
							img_playCtrl.setSelected(false);
							// display from start
							seekHandler.sendEmptyMessage(SeekHandler.COMPLETION_UPDATE_PROGRESS);
						}
					});
		}
		playerStateReceiver.register(getActivity());
		
		// The callback only posts WHAT_ITEM_CHANGE, so the UI update runs through
		// PlayCtrlHandler's message queue rather than inside the receiver.
		cdRetrieverReceiver = new TingRetrieverReceiver(
				new TingRetrieverReceiver.CallBack() {
					
					@Override
					public void onSelectedChange() {
						Message.obtain(playCtrlHandler,PlayCtrlHandler.WHAT_ITEM_CHANGE).sendToTarget();
					}
				});
		cdRetrieverReceiver.register(getActivity());
		
	}
	
	
	/**
	 * 改变播放循环模式
	 */
	private void changeCycle() {
		// Advances loop mode in the fixed rotation 2 → 1 → 0 → 2, stores it in the retriever, and
		// shows the matching icon and toast. For example, from order (2) one tap gives single loop
		// (1).
		int state = R.drawable.ting_play_cycle_order;
		final TingRetriever retriever = TingRetriever
				.getInstance(getActivity());
		if (retriever.getCycleType() == 2) {
			retriever.setCycleType(1);
			state = R.drawable.ting_play_cycle_single;
			Toast.makeText(getActivity(), "单曲循环", Toast.LENGTH_SHORT).show();

		} else if (retriever.getCycleType() == 1) {
			retriever.setCycleType(0);
			state = R.drawable.ting_play_cycle_list;
			Toast.makeText(getActivity(), "列表循环", Toast.LENGTH_SHORT).show();

		} else if (retriever.getCycleType() == 0) {
			retriever.setCycleType(2);
			state = R.drawable.ting_play_cycle_order;
			Toast.makeText(getActivity(), "顺序播放", Toast.LENGTH_SHORT).show();
		}
		this.img_cycle.setImageResource(state);
	}
	
	/**
	 * 切换定时停止时间
	 */
	private void changeTimer() {
		// The img_timer tag records the current choice and cycles 0m → 15m → 30m → 0m. A missing
		// or unknown tag acts like 0m and moves to 15 minutes. For example, at tag 15m a tap sets
		// 30 × 60 × 1000 = 1,800,000 ms.
		int state = R.drawable.ting_play_set_shutdown_15;
		int time = 15 * 60 * 1000;
		String tag = "0m";
		String msg = "15分钟后停止播放";
		if ("0m".equals(img_timer.getTag())) {
			state = R.drawable.ting_play_set_shutdown_15;
			time = 15 * 60 * 1000;
			tag = "15m";
			msg = "15分钟后停止播放";

		} else if ("15m".equals(img_timer.getTag())) {
			state = R.drawable.ting_play_set_shutdown_30;
			time = 30 * 60 * 1000;
			tag = "30m";
			msg = "30分钟后停止播放";

		} else if ("30m".equals(img_timer.getTag())) {
			state = R.drawable.ting_play_set_shutdown_0;
			time = 0 * 60 * 1000;
			tag = "0m";
			msg = "取消定时停止";

		} else {
			state = R.drawable.ting_play_set_shutdown_15;
			time = 15 * 60 * 1000;
			tag = "15m";
			msg = "15分钟后停止播放";
		}

		this.img_timer.setImageResource(state);
		this.img_timer.setTag(tag);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

		// The chosen delay in milliseconds goes to the service as the int extra "time"; cancelling
		// sends 0.
		Intent mIntent = new Intent();
		mIntent.setAction("com.xingpark.ting.play.musicservice.action.ACTION_SHUTDOWN_DELAY");
		mIntent.putExtra("time", time);
		mIntent.setPackage(getActivity().getPackageName());
		getActivity().startService(mIntent);
	}
	
	
	/**
	 * Restores the timer icon and tag from the service's setting in ms. Only exactly 0, 900,000
	 * (15 min) or 1,800,000 (30 min) match; any other value shows the off icon and leaves the tag
	 * unchanged.
	 */
	public void resumeTimerView(int time){
		int state =  R.drawable.ting_play_set_shutdown_0;  
		
		if (time == 0 * 60 * 1000) {
			state = R.drawable.ting_play_set_shutdown_0;
			img_timer.setTag("0m");

		} else if (time==15*60*1000) {  
			state =  R.drawable.ting_play_set_shutdown_15;
            img_timer.setTag("15m");
		}else if (time==30*60*1000) {  
			state =  R.drawable.ting_play_set_shutdown_30;
            img_timer.setTag("30m");
		} 
		
		img_timer.setImageResource(state);
	}

	@Override
	public void requestDownload(String id, String name ,String url,int type) {
		Context mContext = getActivity();
		Manager mana = null;

		if (mContext == null) {
			mana = Manager.getInstanceCanNull();
		} else {
			mana = Manager.getInstance(mContext);
		}
		if(mana!=null) mana.getDownloadClient().requestDownload(id,name,url,type);
	}

	
	 /**
	  * Runs the progress loop. START sets the bar's max from the playing player and begins AUTO
	  * ticks. Each AUTO tick copies the current position to the bar and text, then reschedules
	  * itself after 1000 ms while autoUpdate is true. STOP and COMPLETION clear the flag and
	  * pending ticks, and COMPLETION also resets the display to 0.
	  */
	 private static class SeekHandler extends Handler {

    	 //初始化进度条
    	 protected final static int START_UPDATE_PROGRESS = 0;
    	 //停止同步进度条
    	 protected static final int STOP_UPDATE_PROGRESS = 1;
    	 //自动同步进度条
    	 private static final int AUTO_UPDATE_PROGRESS = 2;
    	 //播放完成自动重置进度条
    	 protected static final int COMPLETION_UPDATE_PROGRESS = 3;
    	 
         private final WeakReference<TingPlayBottomFragment> ref;
    	 
    	 private boolean autoUpdate = false;
    	 
    	 public SeekHandler(TingPlayBottomFragment fragment) {
    		 ref = new WeakReference<TingPlayBottomFragment>(fragment);
		}

		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 // Messages are ignored once the fragment has been collected or detached from its
			 // activity.
			 final TingPlayBottomFragment fragment = ref.get();
			 if (fragment==null) {
				 return;
			 }
	         final Activity act = fragment.getActivity();
	         if (act==null) {
				return;
			 } 
			 MediaPlayer mediaPlayer = null;
	         switch (msg.what) {
	            case START_UPDATE_PROGRESS:
	            	 try {
						 if (MusicService.instance != null) {
							 mediaPlayer = MusicService.instance.getmPlayer();
							 if(mediaPlayer!=null && mediaPlayer.isPlaying()){
								 final int duration = mediaPlayer.getDuration();
									fragment.tv_totalTime.setText(FormatUtil.formatDuration(duration, false, true, true));
									fragment.seekbar.setMax(duration);
							 }
						 }
					} catch (Exception e) {
						e.printStackTrace();
					}
	            	 // The flag is set even if the player is not yet playing, so ticks keep
	            	 // polling until a stop or completion message arrives.
	            	 autoUpdate = true;
	            	 sendEmptyMessage(AUTO_UPDATE_PROGRESS);
	                break;
	            case STOP_UPDATE_PROGRESS:
	                autoUpdate = false;
	                // Removing queued ticks ends the loop at once instead of one second later.
	                this.removeMessages(AUTO_UPDATE_PROGRESS);
	                break;
	            case AUTO_UPDATE_PROGRESS:
	            	try {
	        			 if(MusicService.instance!=null){
	        				 mediaPlayer = MusicService.instance.getmPlayer();
	        				 if(mediaPlayer != null && mediaPlayer.isPlaying()){
	        					 int progress = mediaPlayer.getCurrentPosition();
	        					 fragment.tv_progressTime.setText(FormatUtil.formatDuration(progress, false, true, true));
	        					 fragment.seekbar.setProgress(progress);
	        				 }
	        			 }
	        		} catch (Exception e) {
	        			
	        		}
					// A tick reschedules only while autoUpdate holds, so a STOP arriving between
					// ticks ends the loop.
					if (autoUpdate) { 
		                this.sendEmptyMessageDelayed(AUTO_UPDATE_PROGRESS, 1000);  
		            } 
	                break;
	            case COMPLETION_UPDATE_PROGRESS:
	                autoUpdate = false;
	                this.removeMessages(AUTO_UPDATE_PROGRESS);
	                fragment.tv_progressTime.setText(FormatUtil.formatDuration(0L, false, true, true));
	                fragment.seekbar.setProgress(0);
	                break;
	            default:
	            	break;
	         }
	     }
    }
	 
	 
	 /**
	  * WHAT_SHOW_TOAST shows msg.obj as text, or the string resource id in arg2 when obj is null,
	  * with arg1 as the toast duration. WHAT_ITEM_CHANGE refreshes the display for the retriever's
	  * current item.
	  */
	 private static class PlayCtrlHandler extends Handler{
			protected final static int WHAT_SHOW_TOAST = 0;
			protected final static int WHAT_ITEM_CHANGE = 1;

			WeakReference<TingPlayBottomFragment> ref = null;

			PlayCtrlHandler(TingPlayBottomFragment fragment) {
				ref = new WeakReference<TingPlayBottomFragment>(fragment);
			}

			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final TingPlayBottomFragment fragment = ref.get();
				if (fragment == null) {
					return;
				}
				final Activity act = fragment.getActivity();
				if (act == null) {
					return;
				}
				
				switch (msg.what) {
				case WHAT_SHOW_TOAST:
					Toast.makeText(act,msg.obj==null?fragment.getResources().getString(msg.arg2):(String)msg.obj, msg.arg1).show();
					break;
				case WHAT_ITEM_CHANGE:
					final AudioBean cdNow = TingRetriever.getInstance(act).getCurrentItem();
					if(cdNow!=null){
						// Duration comes from the AudioBean rather than the player, so the bar is
						// sized even before playback starts.
						fragment.tv_totalTime.setText(FormatUtil.formatDuration(cdNow.getDuration(), false, true, true));
						fragment.seekbar.setMax((int)cdNow.getDuration());
						((TingPlayAct)fragment.getActivity()).setTitle(cdNow.getName(), false, true);
					}
					
					// Progress stays 0 unless the player is actually playing, so a just-selected
					// or paused item shows 0.
					int progress = 0;
					try {
						if(MusicService.instance!=null){
							MediaPlayer mediaPlayer = MusicService.instance.getmPlayer();
							if(mediaPlayer != null && mediaPlayer.isPlaying()){
								progress = mediaPlayer.getCurrentPosition();
							}
						}
					} catch (Exception e) {
						
					}
					fragment.tv_progressTime.setText(FormatUtil.formatDuration(progress, false, true, true));
					fragment.seekbar.setProgress(progress);	
					break;

				default:
					break;
				}
			}
		}

		@Override
		public String getBasePageName() {
			return "音频播放-底部";
		}
	
}
