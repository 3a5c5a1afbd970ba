/*
 * Shows one image from a list at a time; each click moves to the next image and wraps to the
 * first. Playing restarts from the first image and posts a runnable that advances every interval;
 * past the last image it fires the completed event. A lifecycle pause (byEvent false) sets
 * sysPaused so itemMediaResume continues from the current image.
 */
package com.qm.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.SlideItem;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

/**
 * 幻灯片项：点击换下一张；播放时按间隔换图，放完最后一张发起播放完毕事件(7)
 */
public class SlideItemView extends BaseItemView implements PlayableItemInterface {
	private final Bitmap[] bitmaps;
	private final int interval;
	private final ImageView image;
	private int index;
	private boolean playing;
	private boolean sysPaused;

	private final Runnable advance = new Runnable() {
		@Override
		public void run() {
			// Example: 3 images at 1000 ms show images 1 and 2 at 1 s and 2 s; the completed event
			// fires at 3 s and the last image stays up.
			if (index + 1 >= bitmaps.length) {
				playing = false;
				pageView.performEvent(mBaseItem.getItemId(), EVENT_MEDIA_COMPLETED);
			} else {
				showImage(index + 1);
				postDelayed(this, interval);
			}
		}
	};

	public SlideItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		SlideItem slide = (SlideItem) item;
		int[] images = slide.getImages();
		bitmaps = new Bitmap[images.length];
		for (int i = 0; i < images.length; i++)
			bitmaps[i] = reader.getBitmapMedia(images[i]);
		// Intervals under 100 ms, including zero or negative ones, become 100 ms.
		interval = Math.max(slide.getInterval(), 100);
		image = addImage(null);
		showImage(0);
		listenForClicks();
	}

	private void showImage(int i) {
		index = i;
		// With no images, index 0 shows nothing and the image view stays empty.
		if (i < bitmaps.length)
			image.setImageBitmap(bitmaps[i]);
	}

	@Override
	protected void onItemClick() {
		// The length check avoids a modulo by zero on an empty list.
		if (bitmaps.length > 0)
			showImage((index + 1) % bitmaps.length);
		super.onItemClick();
	}

	@Override
	public void itemMediaPlay(boolean byEvent) {
		removeCallbacks(advance);
		showImage(0);
		playing = true;
		sysPaused = false;
		postDelayed(advance, interval);
	}

	@Override
	public void itemMediaPause(boolean byEvent) {
		if (playing) {
			removeCallbacks(advance);
			playing = false;
			sysPaused = !byEvent;
		}
	}

	@Override
	public void itemMediaResume() {
		if (sysPaused) {
			sysPaused = false;
			playing = true;
			postDelayed(advance, interval);
		}
	}

	@Override
	public void itemMediaStop(boolean byEvent) {
		removeCallbacks(advance);
		playing = false;
		sysPaused = false;
		showImage(0);
	}

	@Override
	public void itemMediaPlayPause() {
		if (playing) {
			itemMediaPause(true);
		} else {
			playing = true;
			sysPaused = false;
			// Unlike itemMediaPlay, this continues from the current image; on the last image it
			// fires the completed event after one interval.
			postDelayed(advance, interval);
		}
	}
}
