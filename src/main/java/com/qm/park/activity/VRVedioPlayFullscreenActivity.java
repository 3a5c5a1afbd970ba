/*
 * Plays a VR video full screen in a VrVideoView for a resource whose type, id and name arrive as
 * intent extras. onCreate builds the resource, attaches ActivityEventListener and calls
 * handleIntent, which starts a VideoLoaderTask. The task only posts a message to UIHandler, and
 * the handler does the actual load on the main thread, either from the resource's play URL or from
 * a bundled asset. Load results come back through ActivityEventListener, which sets
 * loadVideoStatus and reapplies any position saved by onSaveInstanceState and read back by
 * onRestoreInstanceState. isPaused is shared by the lifecycle callbacks, tap-to-toggle and the
 * restore logic.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.qm.bean.XBResourceInfo;
import com.qm.bean.XbResource;
import com.fennovo.qmpark.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * VR视频播放
 */
public class VRVedioPlayFullscreenActivity extends BaseActivity{

  	/**
  	 * Assigned in onCreate; the lifecycle methods, the listener and UIHandler all dereference it,
  	 * so they depend on onCreate having run first.
  	 */
  	protected VrVideoView videoWidgetView;
    /**
     * Set true on every onPause, and otherwise changed only by togglePause or by a restored
     * instance state.
     */
    private boolean isPaused = false;
    /**
     * Only the latest loader is kept; handleIntent cancels the previous one before it starts
     * another.
     */
    private VideoLoaderTask backgroundVideoLoaderTask;
    
    /** 视频播放的资源 */
    private XbResource resource;

    // Configuration information for the video.
    private VrVideoView.Options videoOptions = new VrVideoView.Options();
    /**
     * Created with the activity on the main thread, so messages posted from the loader's
     * background thread are handled on the main thread; it holds the activity only weakly.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    
    /**
     * Values for loadVideoStatus: unknown until the view reports, success from onLoadSuccess,
     * error from onLoadError or from an IOException in UIHandler.
     */
    public static final int LOAD_VIDEO_STATUS_UNKNOWN = 0;
    public static final int LOAD_VIDEO_STATUS_SUCCESS = 1;
    public static final int LOAD_VIDEO_STATUS_ERROR = 2;

    private int loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;

    /** Saved position to apply once the reloaded video is ready, or -1 when none is pending. */
    private long restoredProgressTime = -1;
    
    private static final String TAG = VRVedioPlayFullscreenActivity.class.getSimpleName();

    /** 跳转本页的ID */
    private static final String INTENT_ID = "com.qm.park.activity.VRVedioPlayFullscreenActivity.INTENT_ID";
    private static final String INTENT_NAME = "com.qm.park.activity.VRVedioPlayFullscreenActivity.INTENT_NAME";
    /**
     * Read in onCreate with -1 as the default when the extra is absent.
     */
    private static final String INTENT_RESTYPE = "com.qm.park.activity.VRVedioPlayFullscreenActivity.INTENT_RESTYPE";
    /** 跳转VideoPlayAct.ComplexType为列表播放 ComplexTypeEnum.MULTI必须*/
    private static final String INTENT_SERIESID = "com.qm.park.activity.VRVedioPlayFullscreenActivity.INTENT_SERIESID";
    /** 跳转VideoPlayAct.ComplexType为列表播放 ComplexTypeEnum.MULTI必须*/
    private static final String INTENT_SERIESTYPE = "com.qm.park.activity.VRVedioPlayFullscreenActivity.INTENT_SERIESTYPE";
    
	/**
	 * 跳转本页的按钮
	 * @param context 以前的页面
	 * @param oritid 视频文件的id或列表Id
	 * @param name 第一个视频名
	 * @param seriesType 容易 ComplexTypeEnum.MULTI,其他为-1
	 * @param seriesId 容易时有值,否则给null
	 */
	public static void startCurActivity(Context context, int resType, String oritid,String name, int seriesType,String seriesId) {
		Intent it = new Intent(context, VRVedioPlayFullscreenActivity.class);
		it.putExtra(INTENT_RESTYPE, resType);
		it.putExtra(INTENT_ID, oritid);
		it.putExtra(INTENT_NAME, name);
		// Both series extras are added together or not at all; for example (-1, "7") or (2, null)
		// adds neither.
		if (seriesType != -1 && seriesId != null) {
			it.putExtra(INTENT_SERIESTYPE, seriesType);
			it.putExtra(INTENT_SERIESID, seriesId);
		}
		// 非Activity需要添加标记:Intent.FLAG_ACTIVITY_NEW_TASK
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity needs NEW_TASK.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// 调用BaseActivity STARTACTIVITY
		if (context instanceof BaseActivity) {
			// All three branches make the same startActivity call on the given context.
			context.startActivity(it);
		} 
		// 调用BaseFragmentActivity STARTACTIVITY
		else if (context instanceof BaseFragmentActivity) {
			context.startActivity(it);
		}
		// 无法确定继承关系，使用默认
		else {
			context.startActivity(it);
		}
	}
    
    
    @Override
    public String getBasePageName() {
        return "VR视频播放";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create a new XbResource and fill it with ID and Name
		resource = new XBResourceInfo(this.getIntent().getIntExtra(INTENT_RESTYPE, -1));
		resource.setOrid(getIntent().getStringExtra(INTENT_ID));
		resource.setName(getIntent().getStringExtra(INTENT_NAME));

        
        setContentView(R.layout.activity_vrvedio_play_fullscreen);

        videoWidgetView = (VrVideoView) findViewById(R.id.video_view);
        // The listener is attached before any load starts, so onLoadSuccess and onLoadError for
        // the first load reach this activity.
        videoWidgetView.setEventListener(new ActivityEventListener());
        loadVideoStatus = LOAD_VIDEO_STATUS_UNKNOWN;
        handleIntent(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, this.hashCode() + ".onNewIntent()");
        // Save the intent. This allows the getIntent() call in onCreate() to
        // use this new Intent during future invocations of the app.
        setIntent(intent);
        // Load the new video.
        handleIntent(intent);
    }

	private void handleIntent(Intent intent) {
		// Only ACTION_VIEW intents can change inputFormat and inputType; other intents keep the
		// values already in videoOptions.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Log.i(TAG, "ACTION_VIEW Intent received");

			videoOptions.inputFormat = intent.getIntExtra("inputFormat", VrVideoView.Options.FORMAT_DEFAULT);
			videoOptions.inputType = intent.getIntExtra("inputType", VrVideoView.Options.TYPE_MONO);
		} else {
			Log.i(TAG, "Intent is not ACTION_VIEW. Using the default video.");
		}
		// Cancelling does not withdraw a message the old task has already posted, so that task may
		// still trigger a load.
		if (backgroundVideoLoaderTask != null) {
			backgroundVideoLoaderTask.cancel(true);
		}
		backgroundVideoLoaderTask = new VideoLoaderTask();
		// Uri.parse is applied to getPlayUrl(); the task picks the demo asset only when the Uri in
		// this pair is null.
		backgroundVideoLoaderTask.execute(Pair.create(Uri.parse(this.resource.getPlayUrl()), videoOptions));
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Position and duration are stored in milliseconds; on restore, only the position and the
        // pause flag are read back.
        savedInstanceState.putLong(STATE_PROGRESS_TIME, videoWidgetView.getCurrentPosition());
        savedInstanceState.putLong(STATE_VIDEO_DURATION, videoWidgetView.getDuration());
        savedInstanceState.putBoolean(STATE_IS_PAUSED, isPaused);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        long progressTime = savedInstanceState.getLong(STATE_PROGRESS_TIME);
        // This seek can come before the video has loaded, so the value is also kept in
        // restoredProgressTime for onLoadSuccess to apply again.
        videoWidgetView.seekTo(progressTime);
        restoredProgressTime = progressTime;

        isPaused = savedInstanceState.getBoolean(STATE_IS_PAUSED);
        if (isPaused) {
            videoWidgetView.pauseVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rendering is paused here; onResume resumes rendering but does not call playVideo.
        videoWidgetView.pauseRendering();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoWidgetView.resumeRendering();
        updateStatusText();
    }

    @Override
    protected void onDestroy() {
        // The view is shut down before super.onDestroy so its player is released while the
        // activity still exists.
        videoWidgetView.shutdown();
        super.onDestroy();
    }

    /**
     * The view and the flag are changed together; for example, with isPaused false it calls
     * pauseVideo and the flag becomes true.
     */
    private void togglePause() {
        if (isPaused) {
            videoWidgetView.playVideo();
        } else {
            videoWidgetView.pauseVideo();
        }
        isPaused = !isPaused;
        updateStatusText();
    }

    /**
     * Picks the demo video or the resource URL and asks the UI handler to load it.
     */
    class VideoLoaderTask extends AsyncTask<Pair<Uri, VrVideoView.Options>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Pair<Uri, VrVideoView.Options>... fileInformation) {
			// No loading happens on the background thread: null or empty params, a null pair or a
			// null Uri send MSG_WHAT_PLAYDEMO, and anything else sends MSG_WHAT_PLAYURL. The
			// result is always true and nothing reads it.
			if (fileInformation == null || fileInformation.length < 1 || fileInformation[0] == null
					|| fileInformation[0].first == null) {
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_PLAYDEMO).sendToTarget();
			} else {
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_PLAYURL).sendToTarget();
			}
            return true;
        }
    }


    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String STATE_PROGRESS_TIME = "progressTime";
    private static final String STATE_VIDEO_DURATION = "videoDuration";
    private static final String STATE_IS_PAUSED = "isPaused";

    private class ActivityEventListener extends VrVideoEventListener {
        @Override
        public void onLoadSuccess() {
            Log.i(TAG, "Sucessfully loaded video " + videoWidgetView.getDuration());
            loadVideoStatus = LOAD_VIDEO_STATUS_SUCCESS;
            // -1 means no seek is pending; resetting it stops later loads from jumping again. The
            // pause is applied again after the seek so a restored paused state holds.
            if (restoredProgressTime >= 0) {
                videoWidgetView.seekTo(restoredProgressTime);
                restoredProgressTime = -1;
                if (isPaused) {
                    videoWidgetView.pauseVideo();
                }
            }
            updateStatusText();
        }

        @Override
        public void onLoadError(String errorMessage) {
            loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
            // The view's error text is shown to the user and logged.
            Toast.makeText(
                    VRVedioPlayFullscreenActivity.this, "Error loading video: " + errorMessage, Toast.LENGTH_LONG)
                    .show();
            Log.e(TAG, "Error loading video: " + errorMessage);
        }

        @Override
        public void onClick() {
            // A tap on the view toggles between play and pause.
            togglePause();
        }

        @Override
        public void onNewFrame() {
            // Called for each frame, so the status follows playback.
            updateStatusText();
        }

        @Override
        public void onCompletion() {
            // At the end the video is rewound to the start; neither playVideo nor pauseVideo is
            // called.
            videoWidgetView.seekTo(0);
        }
    }

    /**
     * Builds the playback status text.
     */
    private void updateStatusText() {
        // Positions are in milliseconds and are divided by 1000f. For example, 12345 ms of 60000
        // gives "Playing: 12.35 / 60.0 seconds." The current time uses %.2f, while the duration
        // uses the default float text.
        StringBuilder status = new StringBuilder();
        status.append(isPaused ? "Paused: " : "Playing: ");
        status.append(String.format("%.2f", videoWidgetView.getCurrentPosition() / 1000f));
        status.append(" / ");
        status.append(videoWidgetView.getDuration() / 1000f);
        status.append(" seconds.");
    }

    /**
     * When the user manipulates the seek bar, update the video position.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes made by the user seek, and progress is passed straight through as
            // milliseconds.
            if (fromUser) {
                videoWidgetView.seekTo(progress);
                updateStatusText();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Handler class that loads the video on the UI thread and shows Toast notifications on errors.
     */
	private static final class UIHandler extends Handler {
		/** 进度框显示 */
		static final int MSG_WHAT_SHOWPROGRESS = 1;
		/** 进度框消失 */
		static final int MSG_WHAT_DISMISSPROGRESS = 2;
		/** 准备完成 */
		static final int MSG_WHAT_ONPREPARED = 3;
		/** 打开指定URL错误时,发生的错误消息 */
		static final int MSG_WHAT_OPENERROR = 4;
		/** 播放URI为空 */
		static final int MSG_WHAT_NULLURI = 5;
		/** 播放界面为空 */
		static final int MSG_WHAT_NULLSURFACEHOLDER = 6;
		/** 播放错误时的消息 */
		static final int MSG_WHAT_ONERROR = 7;
		/** 播放完毕时的消息 */
		static final int MSG_WHAT_ONCOMPLETION = 8;
		/** 播放缓冲更新时的消息 */
		static final int MSG_WHAT_ONBUFFERINGUPDATE = 9;
		/** 开始播放视频 */
		static final int MSG_WHAT_STARTPLAY = 10;
		/** 播放演示视频 */
		static final int MSG_WHAT_PLAYDEMO = 11;
		/** 播放指定URL的视频 */
		static final int MSG_WHAT_PLAYURL = 12;

        /** Stores a reference to the containing Activity. */
        final WeakReference<VRVedioPlayFullscreenActivity> ref;

        /**
         * Instantiate a new Handler associated with the given Activity.
         */
		UIHandler(VRVedioPlayFullscreenActivity act) {
            // The weak reference lets a queued message outlive the activity without keeping it in
            // memory.
            ref = new WeakReference<VRVedioPlayFullscreenActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Get a strong reference to the Activity. If the Activity was garbage collected,
            // this WeakReference will have been cleared and act == null.
            VRVedioPlayFullscreenActivity act = ref.get();
            // Only handle the message while the Activity still exists.
            if (act != null) {
                // Fresh mono options are built for each message; the task's videoOptions are not
                // used here.
                VrVideoView.Options options = new VrVideoView.Options();
                options.inputType = VrVideoView.Options.TYPE_MONO;

                switch (msg.what) {
                    case MSG_WHAT_PLAYURL:
					case MSG_WHAT_PLAYDEMO: {
						try {
							// The two cases share one try block, and msg.what selects the asset or
							// the URL.
							if (msg.what == MSG_WHAT_PLAYDEMO) {
								act.videoWidgetView.loadVideoFromAsset("congo.mp4", options);
							} else {
								// The play URL is read and parsed again here rather than taken
								// from the task's pair.
								act.videoWidgetView.loadVideo(Uri.parse(act.resource.getPlayUrl()), options);
							}
						} catch (IOException e) {
							act.loadVideoStatus = LOAD_VIDEO_STATUS_ERROR;
                            // The toast runs from the view's queue, and ref.get() is read when it
                            // runs.
                            act.videoWidgetView.post(new Runnable() {
                                @Override
                                public void run() {
									Toast.makeText(ref.get(), "Error opening file. ", Toast.LENGTH_LONG).show();
                                }
                            });
							Log.e(TAG, "Could not open video: " + e);
						}
					}
                    break;
                    case MSG_WHAT_ONERROR: {
                        int framework_err = msg.arg1;
                        if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        }
                    }
                    break;
                }
                // super.handleMessage is reached only while the activity is still alive.
                super.handleMessage(msg);
            }
        }
    }
}
