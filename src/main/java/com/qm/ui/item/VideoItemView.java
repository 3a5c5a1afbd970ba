/*
 * Plays video stored in the book through MediaItemView, drawing on its own SurfaceView, and shows
 * the poster image whenever it is not playing. The surface can be created before or after a player
 * exists, so the holder is kept. preparePlayer attaches it before prepare, surfaceCreated attaches
 * it to an existing player, and surfaceDestroyed detaches it.
 */
package com.qm.ui.item;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.VideoItem;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

import java.io.IOException;

/**
 * 视频项：书内视频，停止时显示封面图，点击播放/暂停
 */
public class VideoItemView extends MediaItemView implements SurfaceHolder.Callback {
	protected final VideoItem videoItem;
	private final SurfaceView surface;
	private final ImageView poster;
	private SurfaceHolder holder;

	public VideoItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		videoItem = (VideoItem) item;
		surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		addView(surface);
		poster = addImage(reader.getBitmapMedia(videoItem.getImageIndex()));
		listenForClicks();
	}

	@Override
	protected void openSource(MediaPlayer mp) throws IOException {
		setBookSource(mp, videoItem.getVideoIndex());
	}

	@Override
	protected void preparePlayer(MediaPlayer mp) {
		if (holder != null)
			mp.setDisplay(holder);
	}

	@Override
	protected void onPlayStateChanged(boolean playing) {
		// INVISIBLE rather than GONE keeps the poster's layout space unchanged.
		poster.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (player != null)
			player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		if (player != null)
			player.setDisplay(null);
	}
}
