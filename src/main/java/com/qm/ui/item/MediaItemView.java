/*
 * Base for items played through a MediaPlayer: subclasses supply the data source and may attach a
 * display before prepare. itemMediaPlay releases any old player and hands the item's group to the
 * page's mutexOperation. It then opens, prepares synchronously and starts a new player. While
 * playing, each time-point event still ahead is queued on the page's delay handler, and pausing or
 * releasing removes those messages. Completion releases the player, fires the completed event,
 * then calls onMediaCompleted.
 */
package com.qm.ui.item;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.util.ItemEvent;

import com.qm.common.DisplayHelper;
import com.qm.ui.page.BasePageView;

import java.io.IOException;

/**
 * 用 MediaPlayer 播放的项（音频、视频）：播放前停止同组互斥项，播放中按时间点发起事件(12)，播完发起事件(7)。
 */
public abstract class MediaItemView extends BaseItemView implements PlayableItemInterface, MediaPlayer.OnCompletionListener {
	protected MediaPlayer player;
	private MediaInfo mediaInfo;
	private boolean playing;
	private boolean sysPaused;

	public MediaItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context, pageView, item, displayHelper);
	}

	/** 为播放器设置数据源 */
	protected abstract void openSource(MediaPlayer mp) throws IOException;

	/** 书内媒体作为数据源 */
	protected void setBookSource(MediaPlayer mp, int mediaIndex) throws IOException {
		// Kept in a field so release can close it once the player is dropped.
		mediaInfo = reader.getMediaInfo(mediaIndex);
		if (mediaInfo == null)
			throw new IOException("no media " + mediaIndex);
		// The player reads a slice of the book's file: a length of bytes starting at an offset
		// within the shared descriptor.
		mp.setDataSource(mediaInfo.getFd(), mediaInfo.getOffset(), mediaInfo.getLength());
	}

	/** 点击：播放或暂停，再发起点击事件 */
	@Override
	protected void onItemClick() {
		itemMediaPlayPause();
		super.onItemClick();
	}

	/** 播放状态变化（视频切换封面） */
	protected void onPlayStateChanged(boolean playing) {
	}

	protected void preparePlayer(MediaPlayer mp) {
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void itemMediaPlay(boolean byEvent) {
		release();
		pageView.mutexOperation(mBaseItem.getGroup(), mBaseItem.getItemId(), 2);
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			openSource(player);
			player.setOnCompletionListener(this);
			preparePlayer(player);
			// prepare is synchronous, so the calling thread waits until the source is ready or
			// fails.
			player.prepare();
			player.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			release();
			return;
		}
		started();
	}

	private void started() {
		playing = true;
		sysPaused = false;
		ItemEvent[] events = mBaseItem.getItemEvents();
		int pos = player.getCurrentPosition();
		if (events != null) {
			for (ItemEvent e : events) {
				// Example: started at 0 ms, a 3000 ms time point is sent 3000 ms later; resumed at
				// 5000 ms, it is behind and skipped. The message carries this view as its object
				// so paused can remove only this item's messages.
				if (e.getEventType() == EVENT_TIME_POINT && e.getTimePoint() >= pos) {
					Message msg = pageView.delayHandler.obtainMessage(BasePageView.WHAT_TIMELINE_EVENT, getId(), e.getTimePoint(), this);
					pageView.delayHandler.sendMessageDelayed(msg, e.getTimePoint() - pos);
				}
			}
		}
		onPlayStateChanged(true);
	}

	private void paused() {
		playing = false;
		pageView.delayHandler.removeMessages(BasePageView.WHAT_TIMELINE_EVENT, this);
		onPlayStateChanged(false);
	}

	@Override
	public void itemMediaPause(boolean byEvent) {
		if (playing && player != null) {
			player.pause();
			paused();
			// A pause by event (byEvent true) leaves sysPaused false, so itemMediaResume will not
			// restart it.
			sysPaused = !byEvent;
		}
	}

	@Override
	public void itemMediaResume() {
		if (sysPaused && player != null) {
			player.start();
			started();
		}
	}

	@Override
	public void itemMediaStop(boolean byEvent) {
		release();
	}

	@Override
	public void itemMediaPlayPause() {
		if (playing) {
			itemMediaPause(true);
		} else if (player != null) {
			player.start();
			started();
		} else {
			itemMediaPlay(true);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		pageView.performEvent(mBaseItem.getItemId(), EVENT_MEDIA_COMPLETED);
		onMediaCompleted();
	}

	protected void onMediaCompleted() {
	}

	private void release() {
		boolean wasPlaying = playing;
		if (player != null) {
			player.setOnCompletionListener(null);
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		if (mediaInfo != null) {
			mediaInfo.close();
			mediaInfo = null;
		}
		sysPaused = false;
		// paused runs only when playback was on, so timeline messages are cleared and
		// onPlayStateChanged(false) is called once, not on every release.
		if (wasPlaying)
			paused();
	}

	@Override
	public void unload() {
		release();
	}
}
