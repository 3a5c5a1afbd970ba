/*
 * Plays a book's narration clips in order from the first page on, while a flipper changes images
 * every four seconds over the book's sleep-mode background, with the book's sleep music playing if
 * one is set. getNextSoundId walks the pages and, within a page, follows events from the playing
 * item to another audio item. playNext loads and starts each clip. onCompletion, which is also
 * reached on errors and on missing clips, calls playNext again until the page index reaches len. A
 * tap or the back key runs stop, which silences everything and restores the book's normal
 * background music if the reader has music on, and then the page finishes.
 */
package com.qm.park.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.util.ItemEvent;

import com.qm.common.AudioPlayManager;
import com.qm.common.Manager;
import com.qm.reader.BookReader;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.IOException;
import java.util.ArrayList;

public class SleepAct extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private BookReader reader;
	private MediaPlayer player;
	private MediaInfo mediaInfo;
	private Book book;
	private BasePage[] pages;
	private Manager manager;
	private AudioPlayManager audioPlayManager;
	/**
	 * Page index into pages; -1 before the first page because getNextSoundId increments it before
	 * use.
	 */
	private int index = -1;
	/**
	 * 1-based id of the item now playing on the current page; -1 means the next lookup moves on to
	 * the next page.
	 */
	private int currentItemId = -1;
	/**
	 * Page bound: when index reaches it, no more clips are returned and onCompletion stops
	 * chaining.
	 */
	private int len = 0;
	private static final String TAG = SleepAct.class.getSimpleName();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep);
		manager = Manager.getInstance(this.getApplicationContext());
		RelativeLayout sleep_rl = (RelativeLayout) findViewById(R.id.sleep_rl);
		sleep_rl.setOnClickListener(this);
		reader = manager.getReader();
		Bitmap bitmap = reader.getBitmapMedia(reader.getBook().getSetup()
				.getSleepModeImage());
		if (bitmap != null) {
			// setBackground exists from API 16; older versions use setBackgroundDrawable, hence
			// the NewApi suppression.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				sleep_rl.setBackground(new BitmapDrawable(getResources(), bitmap));
			} else {
				sleep_rl.setBackgroundDrawable(new BitmapDrawable(
						getResources(), bitmap));
			}
		} else {
			// Used when the book gives no sleep-mode image.
			sleep_rl.setBackgroundResource(R.drawable.bg_wood);
		}
		
		book = reader.getBook();
		pages = book.getPages();
        ViewFlipper flip = (ViewFlipper)findViewById(R.id.sleep_flip);
        flip.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_out));   
        flip.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_in)); 
        flip.setFlipInterval(4000);
        flip.startFlipping();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Looping is off so each clip ends and reaches onCompletion, which starts the next one.
		player.setLooping(false);

		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
		len = book.getChapterSize();
		MediaInfo sleep_bg_music = reader.getMediaInfo(book
				.getSetup().getSleepModeMusic());
		if (sleep_bg_music != null) {
			// The sleep music goes through the shared AudioPlayManager and is stopped again in
			// stop by stopBgSound.
			audioPlayManager = AudioPlayManager.getInstance();
			audioPlayManager.playBgSound(sleep_bg_music.getFd(),
					sleep_bg_music.getOffset(), sleep_bg_music.getLength(), true);

		}
		// Starts the first clip; every later clip is chained from onCompletion.
		playNext();

	}

	/**
	 * Loads the clip for the next sound id and starts it synchronously. A setup failure calls
	 * onCompletion(player), which closes the failed mediaInfo and tries the next item. A null
	 * mediaInfo calls onCompletion(null), which has nothing to close and moves on the same way.
	 */
	private void playNext() {
		mediaInfo = reader.getMediaInfo(getNextSoundId());

		if (mediaInfo != null) {
			try {
				// reset clears the previous source, because a new data source can only be set on a
				// reset player.
				player.reset();
				player.setDataSource(mediaInfo.getFd(), mediaInfo.getOffset(),
						mediaInfo.getLength());
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "playNext throws IllegalArgumentException!");
				onCompletion(player);
			} catch (IllegalStateException e) {
				Log.w(TAG, "playNext throws IllegalStateException!");
				onCompletion(player);
			} catch (IOException e) {
				Log.w(TAG, "playNext throws IOException!");
				onCompletion(player);
			}
		} else {
			onCompletion(null);
		}
	}

	/**
	 * Returns the audio index of the next clip, or -1. While an item is playing, it looks on the
	 * current page for an event of that item with action 2 and type 7 whose target is an audio
	 * item. If there is none, it clears currentItemId and calls itself once, which takes the page
	 * branch instead. That branch advances index and returns the audio of the page's read-audio
	 * item, if one is set and in range.
	 */
	private int getNextSoundId() {
		BasePage _page;
		ArrayList<BaseItem> _baseItems;
		if (currentItemId >= 0) {
			_page = pages[index];
			_baseItems = _page.getItems();
			for (BaseItem item : _baseItems) {
				if (item.getItemId() == currentItemId) {
					for (ItemEvent event : item.getItemEvents()) {

						if (event.getEventAction() == 2) {
							if (event.getEventType() == 7) {
								// Target ids are 1-based, hence the minus one.
								BaseItem nextItem = _baseItems.get(event
										.getTargetId() - 1);
								// 下一个是音频元素时继续播放
								if (nextItem.getType() == 2) {
									currentItemId = event.getTargetId();
									AudioItem audioItem = (AudioItem) nextItem;
									if (audioItem != null) {
										return audioItem.getAudioIndex();
									}
									return -1;
								}
							}
						}
					}
					// Only the first item whose id matches is examined.
					break;
				}

			}
			// No chained audio follows, so the recursive call moves on to the next page.
			currentItemId = -1;
			return getNextSoundId();

		} else {
			index++;

			// Example: with len 3, the call after page index 2 makes index 3 and returns -1.
			if (index == len) {
				return -1;
			}

		}
		_page = pages[index];
		_baseItems = _page.getItems();

		int readAudioItemid = _page.getReadAudioItemId();

		AudioItem _audioItem = null;

		// readAudioItemid is 1-based, and ids above the item count are ignored. Example: id 2 on a
		// page whose second item has audio index 5 sets currentItemId to 2 and returns 5.
		if (readAudioItemid != -1 && readAudioItemid <= _baseItems.size()) {
			currentItemId = readAudioItemid;
			_audioItem = (AudioItem) _baseItems.get(readAudioItemid - 1);
		}
		if (_audioItem != null) {
			return _audioItem.getAudioIndex();
		}

		// Returned for a page without a usable read-audio item.
		return -1;
	}

	private void stop() {
		if (audioPlayManager != null) {
			audioPlayManager.stopBgSound();
		}
		// Once the sleep music is stopped, the book's own background music restarts if the reader
		// has music on.
		if (reader.isMusicOpen()) {

			MediaInfo bg_media = reader.getMediaInfo(reader.getBook()
					.getSetup().getBgMusic());
			if (bg_media != null) {
				AudioPlayManager.getInstance().playBgSound(bg_media.getFd(),
						bg_media.getOffset(), bg_media.getLength(), true);
			}

		}
		try {
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (IllegalStateException e) {
			Log.w(TAG, "Method stop throws IllegalStateException!");
		}
		// Cleared before release so no completion callback can start another clip on the released
		// player.
		player.setOnCompletionListener(null);

		player.release();
		// Closes the clip in use, if any.
		if (mediaInfo != null) {
			mediaInfo.close();
			mediaInfo = null;
		}

	}

	@Override
	protected void onDestroy() {
		// The reader's bookmark is cleared whenever this page is destroyed.
		reader.getBookmark().clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same exit as a tap on the background and consumes the key; other keys
		// return false without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			FCViewAct.getInstance().beforeBackFcView();
			stop();
			finish();
			overridePendingTransition(R.anim.slidein_ltr,
					R.anim.slideout_ltr);
            return true;
        }
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_rl:
			FCViewAct.getInstance().beforeBackFcView();
			stop();
			finish();
			overridePendingTransition(R.anim.slidein_ltr,
					R.anim.slideout_ltr);
			break;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning false makes MediaPlayer call onCompletion after an error, so a failed clip is
		// skipped like a finished one.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// mp is null when playNext found no media, and then there is nothing to close.
		if (mp != null && mediaInfo != null) {
			mediaInfo.close();
			mediaInfo = null;
		}
		// Stops chaining once index has reached len.
		if (index < len) {
			playNext();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes false when the page resumes and true when it pauses.
		Third_UM.statistics(
				Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this,getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(
				Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		// Fixed page name reported for this screen.
		return new StringBuilder("奇米书-阅读睡眠").toString();
	}

}
