// Stand-in for the Google VR SDK (not served): a FrameLayout that plays the video's media through MediaPlayer, without 360 rendering.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int TYPE_MONO = 1;

        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }

    /**
     * onNewFrame is never called here, while the SDK calls it for each new frame, so anything
     * updated from it stays still.
     */
    private VrVideoEventListener listener = new VrVideoEventListener();
    private MediaPlayer player;
    private boolean prepared;
    private long pendingSeek = -1;

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener == null ? new VrVideoEventListener() : listener;
    }

    /**
     * The options are ignored and the video plays flat whatever its type or format, whereas the
     * SDK uses them to pick the stereo layout and the stream format.
     */
    public void loadVideo(Uri uri, Options options) throws IOException {
        if (uri == null || uri.toString().isEmpty()) {
            throw new IOException("no video uri");
        }
        MediaPlayer mp = newPlayer();
        try {
            mp.setDataSource(getContext(), uri);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        mp.prepareAsync();
    }

    public void loadVideoFromAsset(String filename, Options options) throws IOException {
        MediaPlayer mp = newPlayer();
        AssetFileDescriptor afd = getContext().getAssets().openFd(filename);
        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            afd.close();
        }
        mp.prepareAsync();
    }

    /** Drops any earlier video; the new one starts playing once it is prepared, as the VR widget does. */
    private MediaPlayer newPlayer() {
        shutdown();
        final MediaPlayer mp = player = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                if (pendingSeek >= 0) {
                    p.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
                p.start();
                listener.onLoadSuccess();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                listener.onCompletion();
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                listener.onLoadError("media error " + what + "/" + extra);
                return true;
            }
        });
        return mp;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : Math.max(pendingSeek, 0);
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    /** Before the video is prepared the position is kept and applied once it is. */
    public void seekTo(long positionMs) {
        if (prepared) {
            player.seekTo((int) positionMs);
        } else {
            pendingSeek = positionMs;
        }
    }

    public void playVideo() {
        if (prepared) {
            player.start();
        }
    }

    public void pauseVideo() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Leaving the screen pauses the video too; it stays paused when rendering resumes. */
    public void pauseRendering() {
        pauseVideo();
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
