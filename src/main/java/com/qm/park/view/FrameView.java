/*
 * Plays a frame-by-frame animation by swapping an ImageView's background resource on a Handler
 * timer. init supplies the frame resource ids, the timing and the loop settings. startPlay shows
 * frame 0 and queues the first message, and each handled message advances currentFrame, sets that
 * frame's background and queues the next message. This repeats until the last frame ends a
 * non-looping run or stopPlay clears the queue. A loop can be limited to the startLoop to endLoop
 * range and can bounce back and forth when reversal is set, and the listener hears about start,
 * stop and reaching percentIndex.
 */
package com.qm.park.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class FrameView extends ImageView {

    private static final int MESSAGE_NEXT = 1;
    private int currentFrame = 0;
    /**
     * Set from bgIds.length on each startPlay. On the first wrap of a loop it may be narrowed to
     * endLoop + 1.
     */
    private int frameCount = 0;
    private int[] frameDurations;
    private boolean isRunning = false;
    private boolean reversal = false;
    private boolean isLoop = false;
    /**
     * Both loop bounds use -1 for "not set". In that case the loop spans from frame 0 to the last
     * frame.
     */
    private int startLoop = -1;
    private int endLoop = -1;
    private int[] bgIds = null;
    private boolean stopAtFirst = false;
    /**
     * A value of 0 means each frame waits its own frameDurations entry. Any other value is used as
     * the delay for every frame.
     */
    private int commonDuration = 0;
    private FrameViewlistener listener = null;

    /**
     * onPercent fires whenever a step lands on this frame index. The default is 4.
     */
    private int percentIndex = 4;

    public interface FrameViewlistener {
        void onStartPlay();

        void onStopPlay();

        void onPercent();
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameView(Context context) {
        super(context);
    }

    /**
     * A null Integer leaves the matching field unchanged (initially -1, -1 and 0), so callers can
     * skip the loop bounds or the common duration. This only stores settings and does not start
     * playback.
     */
    public void init(int[] bgIds, int[] frameDurations, boolean isLoop, Integer startLoop,
                     Integer endLoop, Integer commonDuration, FrameViewlistener listener) {
        this.bgIds = bgIds;
        this.frameDurations = frameDurations;
        this.isLoop = isLoop;
        if (startLoop != null) {
            this.startLoop = startLoop.intValue();
        }
        if (endLoop != null) {
            this.endLoop = endLoop.intValue();
        }
        if (commonDuration != null) {
            this.commonDuration = commonDuration.intValue();
        }
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Does nothing while already running, and returns early when there are no frames. The first
     * delay example: with commonDuration 0 and durations {100, 200}, frame 1 appears after 100 ms;
     * with commonDuration 80 it appears after 80 ms.
     */
    public void startPlay() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (!isRunning) {
            if (bgIds != null) {
                frameCount = bgIds.length;
            }
            if (frameCount == 0) {
                return;
            }
            if (listener != null) {
                listener.onStartPlay();
            }
            currentFrame = 0;
            setBackgroundResource(bgIds[0]);
            isRunning = true;
            if (dealyShowHandler != null) {
                dealyShowHandler.sendEmptyMessageDelayed(MESSAGE_NEXT,
                    commonDuration == 0 && frameDurations != null ? frameDurations[currentFrame]
                        : commonDuration);
            }
        }
    }

    /**
     * Clearing isRunning and removing queued messages halts the timer. With stopAtFirst the view
     * returns to frame 0; otherwise the last shown frame stays.
     */
    public void stopPlay() {
        if (isRunning) {
            if (listener != null) {
                listener.onStopPlay();
            }
            isRunning = false;
            if (dealyShowHandler != null) {
                dealyShowHandler.removeMessages(MESSAGE_NEXT);
            }
            if (stopAtFirst) {
                setBackgroundResource(bgIds[0]);
            }
        }
    }

    /**
     * Created in a field initializer, so it uses the Looper of the thread that constructs the
     * view.
     */
    private final Handler dealyShowHandler = new DealyShowHandler(this);

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the view alive. Once
     * the view is collected, or stops running, the message is dropped and no new one is queued.
     */
    static class DealyShowHandler extends Handler {
        private final WeakReference<FrameView> ref;
        /**
         * True while stepping backwards in reversal mode.
         */
        private boolean down = false;

        DealyShowHandler(FrameView view) {
            this.ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            FrameView view = ref.get();
            if (view == null || !view.isRunning) {
                return;
            }
            // Reaching frame 0 or startLoop turns the direction forward again. This is what makes
            // a reversed loop bounce.
            if (view.currentFrame == 0 || view.currentFrame == view.startLoop) {
                down = false;
            }
            if (down) {
                view.currentFrame--;
            } else {
                view.currentFrame++;
            }
            if (view.currentFrame == view.percentIndex && view.listener != null) {
                view.listener.onPercent();
            }
            // For example, with 6 frames, isLoop set, startLoop 2 and endLoop -1, the step after
            // frame 5 gives 6, which wraps to frame 2, so frames 2 to 5 repeat. With reversal
            // instead, it jumps to frame 4 and plays 4, 3, 2, 3, 4, 5, 4 and so on. An endLoop of
            // 3 shrinks frameCount to 4.
            if (view.currentFrame == view.frameCount) {
                if (!view.isLoop) {
                    view.stopPlay();
                    return;
                }
                // in reversal mode the loop plays backwards from its end instead of restarting
                if (view.reversal) {
                    down = true;
                    view.frameCount = view.endLoop == -1 ? view.frameCount : view.endLoop + 1;
                    view.currentFrame = view.endLoop == -1 ? view.frameCount - 2 : view.endLoop - 1;
                } else {
                    view.frameCount = view.endLoop == -1 ? view.frameCount : view.endLoop + 1;
                    view.currentFrame = view.startLoop == -1 ? 0 : view.startLoop;
                }
            }
            try {
                view.setBackgroundResource(view.bgIds[view.currentFrame]);
            } catch (NullPointerException e) {
            }
            // The next delay uses the frame just shown, so each frame stays visible for its own
            // duration.
            sendEmptyMessageDelayed(MESSAGE_NEXT,
                view.commonDuration == 0 && view.frameDurations != null ? view.frameDurations[view.currentFrame]
                    : view.commonDuration);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public boolean isStopAtFirst() {
        return stopAtFirst;
    }

    public void setStopAtFirst(boolean stopAtFirst) {
        this.stopAtFirst = stopAtFirst;
    }

    public boolean isReversal() {
        return reversal;
    }

    public void setReversal(boolean reversal) {
        this.reversal = reversal;
    }

    public FrameViewlistener getListener() {
        return listener;
    }

    public void setListener(FrameViewlistener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Only flips the flag. A queued message is still delivered, but the handler ignores it and
     * stops rescheduling once the flag is false.
     */
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public int getPercentIndex() {
        return percentIndex;
    }

    public void setPercentIndex(int percentIndex) {
        this.percentIndex = percentIndex;
    }
}
