/*
 * Builds an audio item on a book page. The clip is opened from the book by its audio index. The
 * item counts as the page's read-aloud audio when its id equals the page's read-audio item id. In
 * that case auto-play depends on the reader's voice and recording settings. When such a clip
 * finishes, the next page is turned after a one-second delay if auto-flip is on.
 */
package com.qm.ui.item;

import android.content.Context;
import android.media.MediaPlayer;

import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.BasePage;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.reader.ReadingController;
import com.qm.ui.page.BasePageView;
import com.qm.xingbook.bean.XingBookShelfBean;

import java.io.IOException;

/**
 * 音频项：有图标时显示图标，点击播放/暂停。页面的朗读音频在语音打开且非录音模式时进入页面自动播放，
 * 播完后若开启自动翻页则翻到下一页。
 */
public class AudioItemView extends MediaItemView {
	/**
	 * Milliseconds between the end of the read-aloud audio and the page flip.
	 */
	private static final long FLIP_DELAY = 1000;
	private final AudioItem audioItem;

	private final Runnable flip = new Runnable() {
		@Override
		public void run() {
			// The controller may be gone by the time the flip runs, so the flip is then skipped.
			ReadingController controller = pageView.getmController();
			if (controller != null)
				controller.next();
		}
	};

	public AudioItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		audioItem = (AudioItem) item;
		// An index of 0 means there is no icon. Only with an icon is a click listener added here,
		// on top of any the base class set for a click event.
		if (audioItem.getImageIndex() != 0) {
			addImage(reader.getBitmapMedia(audioItem.getImageIndex()));
			listenForClicks();
		}
	}

	@Override
	protected void openSource(MediaPlayer mp) throws IOException {
		setBookSource(mp, audioItem.getAudioIndex());
	}

	private boolean isReadAudio() {
		BasePage page = pageView.getPage();
		return page != null && page.getReadAudioItemId() == audioItem.getItemId();
	}

	@Override
	protected boolean isAutoPlay() {
		// The read-aloud audio ignores the item's own auto-play option. It plays only with voice
		// on and outside recording mode.
		if (isReadAudio())
			return reader.isVoiceOpen() && reader.getRead() != XingBookShelfBean.READMODE_RECORD;
		return super.isAutoPlay();
	}

	@Override
	protected long getAutoPlayDelay() {
		// Passed on as the delay in milliseconds before the auto-play message is sent.
		return audioItem.getAudioDelay();
	}

	@Override
	protected void onMediaCompleted() {
		if (isReadAudio() && pageView.getmController() != null && reader.isAutoFlip())
			postDelayed(flip, FLIP_DELAY);
	}

	@Override
	public void beforeLeave() {
		// Cancels a pending flip so that leaving the page cannot flip it afterwards.
		removeCallbacks(flip);
		super.beforeLeave();
	}
}
