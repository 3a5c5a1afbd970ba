/*
 * Shows a small image that animates while music plays and opens the play screen when tapped. A
 * MusicServiceStateReceiver is registered while the view is attached. It maps start to
 * visible-and-animating, and pause or stop to hidden-and-stopped, through setPlayingHintState,
 * which only acts on a change of state. The nested handler drives the animation by posting itself
 * a delayed message that swaps the frame and reposts while running. On attach the view also reads
 * the live MediaPlayer state once, so it matches playback that began before it was shown.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.play.MusicService;
import com.qm.ting.receiver.MusicServiceStateReceiver;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

/**
 * 显示一个播放音频状态
 * 以间隔时间（300ms）更换View的图片来实现一个简单的动画过程；
 * 音频播放时显示并开始动画，暂停或停止时隐藏并停止动画；
 * 点击该View时，打开音频播放界面，即：TingPlayAct界面；
 */
public class AudioPlayingAniUI extends ImageView implements View.OnClickListener{

    private static final String TAG = AudioPlayingAniUI.class.getSimpleName();
    /**
     * Bound to the looper of the thread that builds the view; only setPlayingHintState starts and
     * stops it.
     */
    private final PlayingHandler playingHandler;

    /**
     * Last state passed to setPlayingHintState; starts false to match the GONE visibility set in
     * the constructor.
     */
    private boolean isShowPlayingHint = false;
    private MusicServiceStateReceiver musicSSReceiver;

    /**
     * Holds the view only weakly, so a delayed message still queued cannot keep a discarded view
     * alive.
     */
    private static class PlayingHandler extends Handler {
        private static final int[] resIds = {R.drawable.home_playing_1,R.drawable.home_playing_2,R.drawable.home_playing_3};
        private final WeakReference<ImageView> ref;
        private int index = 0;
        public static final int delay = 300;
        private final int size = resIds.length;
        private boolean running = false;

        public PlayingHandler(ImageView v) {
            ref = new WeakReference<>(v);
        }

        /**
         * Only a real change acts, so repeated starts never queue a second chain of frames;
         * stopping removes the pending frame message, which ends the chain.
         */
        public void setRunning(boolean running) {
            if (this.running != running) {
                this.running= running;
                if (running) {
                    this.sendEmptyMessageDelayed(0,delay);
                } else {
                    this.removeMessages(0);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            ImageView v = ref.get();
            // If the view has been collected, nothing is reposted and the animation chain ends
            // here.
            if (v != null) {
                // Steps through the three frames as index 0, 1, 2, 0 and so on; since the
                // constructor shows frame 1 first, the first tick after 300 ms shows frame 2.
                this.index = (this.index + 1) % this.size;
                v.setImageResource(resIds[this.index]);
                // Reposts only while running, so a frame handled just after setRunning(false) does
                // not restart the chain.
                if (this.running) {
                    this.sendEmptyMessageDelayed(0, delay);
                }
                super.handleMessage(msg);
            }
        }
    }

    public AudioPlayingAniUI(Context context, float uiScale){
        super(context);
        setImageResource(R.drawable.home_playing_1);
        setOnClickListener(this);
        playingHandler = new PlayingHandler(this);
        // Starts hidden until a play state is known.
        setVisibility(GONE);
    }

    /**
     * Creates the view and adds it to parent; an ID of zero or below means no neighbour on that
     * side. With no top or bottom neighbour it sits at the parent's bottom, and with no left or
     * right neighbour at the parent's right.
     */
    public static AudioPlayingAniUI setup(Context context, RelativeLayout parent, float uiScale, int leftViewID , int topViewID, int rightViewID, int bottomViewID){
        AudioPlayingAniUI rtn;
        rtn = new AudioPlayingAniUI(context, uiScale);
        // Padding goes on the right and bottom only and is added to the 137-unit square; at
        // uiScale 1.5 the padding is 12 and each side is 205 + 12 = 217 px.
        int padding = (int)(8.f * uiScale);
        rtn.setPadding(0,0,padding,padding);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(137.f * uiScale) + padding, (int)(137.f * uiScale) + padding);

        if(topViewID <= 0 && bottomViewID <= 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        else{
            if(topViewID > 0)
                params.addRule(RelativeLayout.BELOW, topViewID);
            if(bottomViewID > 0)
                params.addRule(RelativeLayout.ABOVE, bottomViewID);
        }
        if(leftViewID <= 0 && rightViewID <= 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else {
            if(leftViewID > 0)
                params.addRule(RelativeLayout.RIGHT_OF, leftViewID);
            if(rightViewID > 0)
                params.addRule(RelativeLayout.LEFT_OF, rightViewID);
        }

        rtn.setLayoutParams(params);
        parent.addView(rtn);
        return rtn;
    }

    /**
     * Synchronized and guarded by the stored flag, so duplicate notifications do nothing.
     */
    private synchronized void setPlayingHintState(boolean isShowPlayingHint) {
        if (this.isShowPlayingHint != isShowPlayingHint) {
            this.isShowPlayingHint = isShowPlayingHint;
            if (isShowPlayingHint) {
                this.setVisibility(VISIBLE);
                playingHandler.setRunning(true);
            } else {
                this.setVisibility(GONE);
                playingHandler.setRunning(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Context context = this.getContext();
        Intent intent = new Intent(context,TingPlayAct.class);
        // Starting an activity from a non-Activity context requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers once per attachment; onDetachedFromWindow clears the field so the next attach
        // registers again.
        if(musicSSReceiver == null){
            musicSSReceiver = new MusicServiceStateReceiver(new MusicServiceStateReceiver.CallBack() {
                @Override
                public void onStop() {
                    setPlayingHintState(false);
                }

                @Override
                public void onStart() {
                    setPlayingHintState(true);
                }

                @Override
                public void onPause() {
                    setPlayingHintState(false);
                }
            });
            musicSSReceiver.register(getContext());
        }
        // Broadcasts sent before registration are missed, so the current player state is read
        // directly; if the service instance is null the visibility is left as it is. Any
        // exception, such as MediaPlayer.isPlaying failing in an invalid player state, is only
        // logged.
        try {
            if (MusicService.instance != null) {
                MediaPlayer mp = MusicService.instance.getmPlayer();
                if (mp != null && mp.isPlaying()) {
                    setPlayingHintState(true);
                } else {
                    setPlayingHintState(false);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Method onAttachedToWindow throws Exception!");
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Relies on onAttachedToWindow having created the receiver; nulling it lets a later attach
        // register a fresh one.
        musicSSReceiver.unRegister(getContext());
        musicSSReceiver = null;
        super.onDetachedFromWindow();
    }
}
