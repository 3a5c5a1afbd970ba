/*
 * Plays an item's images as an AnimationDrawable, showing each frame for the item's duration. Play
 * always stops and rewinds to the first frame before starting. For a non-looping item, a posted
 * runnable fires the completed event after duration × frame count, and pause and stop cancel it.
 * sysPaused marks a pause that came from the lifecycle rather than from an event, and only such a
 * pause is undone by itemMediaResume.
 */
package com.qm.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.FrameItem;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

/**
 * 帧动画项：播放时逐帧显示，不循环的在最后一帧后发起播放完毕事件(7)
 */
public class FrameItemView extends BaseItemView implements PlayableItemInterface {
	private final AnimationDrawable frames = new AnimationDrawable();
	private final FrameItem frameItem;
	private boolean playing;
	private boolean sysPaused;

	/**
	 * Posted only for non-looping items, timed to the end of the last frame.
	 */
	private final Runnable completed = new Runnable() {
		@Override
		public void run() {
			playing = false;
			pageView.performEvent(mBaseItem.getItemId(), EVENT_MEDIA_COMPLETED);
		}
	};

	public FrameItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		frameItem = (FrameItem) item;
		for (int index : frameItem.getImages()) {
			Bitmap b = reader.getBitmapMedia(index);
			// Missing bitmaps are skipped, so the frame count can be lower than the number of
			// image indexes.
			if (b != null)
				frames.addFrame(new BitmapDrawable(context.getResources(), b), frameItem.getDuration());
		}
		frames.setOneShot(!frameItem.isLoop());
		addImage(null).setImageDrawable(frames);
	}

	@Override
	public void itemMediaPlay(boolean byEvent) {
		itemMediaStop(byEvent);
		start();
	}

	private void start() {
		playing = true;
		sysPaused = false;
		frames.start();
		if (!frameItem.isLoop())
			postDelayed(completed, (long) frameItem.getDuration() * frames.getNumberOfFrames());
	}

	@Override
	public void itemMediaPause(boolean byEvent) {
		if (playing) {
			removeCallbacks(completed);
			frames.stop();
			playing = false;
			sysPaused = !byEvent;
		}
	}

	@Override
	public void itemMediaResume() {
		if (sysPaused)
			start();
	}

	@Override
	public void itemMediaStop(boolean byEvent) {
		removeCallbacks(completed);
		frames.stop();
		if (frames.getNumberOfFrames() > 0)
			frames.selectDrawable(0);
		playing = false;
		sysPaused = false;
	}

	@Override
	public void itemMediaPlayPause() {
		if (playing)
			itemMediaPause(true);
		else
			start();
	}
}
