/*
 * Drives the audio player screen against a MusicService that TingHost creates and feeds. openAlbum
 * starts the service and opens an album from the home screen, then builds the player from the
 * intent that home starts. It next hands any pending service intents to the service with
 * TingHost.deliver and waits until the first track plays. Each click that sends a service intent
 * is followed by deliver, because that call passes the intents on; the tests then poll
 * TingRetriever's state. Time is moved with the main looper's idleFor, and every source lasts
 * TingHost.DURATION. The After method ends the service and the play list, so no state carries over
 * into the next test.
 */
package com.qm.ting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.audio.bean.AudioAlbum;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.common.Constant;
import com.qm.park.activity.HomeActivity;
import com.qm.park.helper.CollectedRes;
import com.qm.ting.TingHost;
import com.qm.ting.lyric.LyricView;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class TingPlayActTest extends AppTestBase {
	/**
	 * The service and the play list are process-wide, so they are ended after each test.
	 */
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	/** 乐园中点开专辑《睡前故事》（PRO 模式：直接进播放器，服务取回专辑的音频后播放第一首） */
	private static TingPlayAct openAlbum() {
		TingHost.startService();
		HomeActivity home = home();
		AudioAlbum album = new AudioAlbum(0x8050);
		album.setOrid("ta1001");
		album.setName("睡前故事");
		XbResourceType.startResourceActivity(home, album);
		TingPlayAct player = next(home);
		// Delivering the pending intents is what lets the service fetch the album and start the
		// first track.
		TingHost.deliver();
		waitFor(() -> playing("ts1001"), 5000);
		return player;
	}

	/**
	 * This is true only while the retriever exists, is in the Playing state, and holds an item
	 * with the given orid.
	 */
	static boolean playing(String orid) {
		TingRetriever rt = TingRetriever.getInstance();
		return rt != null && rt.mState == MusicService.State.Playing && orid.equals(rt.getCurrentItem().getOrid());
	}

	/** A horizontal fling over the upper area, as the finger does it (dx > 0 = to the right). */
	static void fling(TingPlayAct act, int dx) {
		// Both events share the same down time; the up event comes 100 ms later and dx pixels
		// along the same row, and the velocity is dx times 10, so 300 gives 3000.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 100, 0);
		// onFling has to report the gesture as handled.
		assertTrue(act.onFling(down, up, dx * 10, 0));
	}

	/** 播放控制：暂停/播放、下一首/上一首、列表页点歌、顺序播放到最后一首后停止、15/30 分钟定时停止 */
	@Test
	public void controlsListOrderAndSleepTimer() {
		TingPlayAct act = openAlbum();
		assertEquals("三只小猪", act.titleBar.title);
		View playCtrl = act.findViewById(R.id.ting_fragment_play_bottom_img_playctrl);
		// A selected play button means playback is running.
		assertTrue(playCtrl.isSelected());

		playCtrl.performClick();
		TingHost.deliver();
		waitFor(() -> TingRetriever.getInstance().mState == MusicService.State.Paused, 2000);
		assertFalse(MusicService.instance.getmPlayer().isPlaying());
		playCtrl.performClick();
		TingHost.deliver();
		waitFor(() -> playing("ts1001") && MusicService.instance.getmPlayer().isPlaying(), 2000);

		click(act, R.id.ting_fragment_play_bottom_img_next);
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 3000);
		waitFor(() -> "龟兔赛跑".equals(act.titleBar.title), 2000);
		click(act, R.id.ting_fragment_play_bottom_img_prev);
		TingHost.deliver();
		waitFor(() -> playing("ts1001"), 3000);

		// A right fling shows the list page and a left fling shows the lyric page.
		fling(act, 300);
		waitFor(() -> act.findViewById(R.id.ting_fragment_play_list_lv_tings) != null, 2000);
		ListView list = (ListView) act.findViewById(R.id.ting_fragment_play_list_lv_tings);
		waitFor(() -> list.getChildCount() == 2, 2000);
		// Clicking position 1 plays the second song, ts1002.
		list.performItemClick(list.getChildAt(1), 1, 1);
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 3000);
		fling(act, -300);
		waitFor(() -> act.findViewById(R.id.ting_fragment_play_content_tv_lyric) != null, 2000);

		// 列表循环 → 顺序播放：最后一首放完后停止，不回到第一首
		click(act, R.id.ting_fragment_play_bottom_img_cycle);
		assertEquals(TingRetriever.CYCLE_TYPE_ORDER, TingRetriever.getInstance().getCycleType());
		// Advancing by DURATION lets ts1002 finish; in order mode playback stops on it instead of
		// wrapping to the first song.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TingHost.DURATION));
		waitFor(() -> TingRetriever.getInstance().mState == MusicService.State.Stopped, 2000);
		assertEquals("ts1002", TingRetriever.getInstance().getCurrentItem().getOrid());
		assertFalse(playCtrl.isSelected());

		playCtrl.performClick();
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 3000);
		View timer = act.findViewById(R.id.ting_fragment_play_bottom_img_timer);
		timer.performClick();
		TingHost.deliver();
		// Each timer tap steps the stop time: 15 minutes on the first tap, 30 on the second.
		assertEquals(15 * 60 * 1000, MusicService.instance.getTime());
		timer.performClick();
		TingHost.deliver();
		assertEquals(30 * 60 * 1000, MusicService.instance.getTime());
		playCtrl.performClick();
		TingHost.deliver();
		// The timer fires after this tap: at 29 minutes the player still exists, and by 31 minutes
		// it has been released and the service has stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		assertNotNull(MusicService.instance.getmPlayer());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertNull(MusicService.instance.getmPlayer());
		assertEquals(MusicService.State.Stopped, TingRetriever.getInstance().mState);
		assertTrue(shadowOf(MusicService.instance).isStoppedBySelf());
	}

	/** 放完一首时按循环模式续播：单曲循环重播同一首，列表循环在最后一首后回到第一首 */
	@Test
	public void repeatModesAtTheEndOfASong() {
		TingPlayAct act = openAlbum();
		View cycle = act.findViewById(R.id.ting_fragment_play_bottom_img_cycle);
		// Taps step the mode from its start: one tap gives order, two give single, and a third
		// gives list.
		cycle.performClick();
		cycle.performClick();
		assertEquals(TingRetriever.CYCLE_TYPE_SINGLE, TingRetriever.getInstance().getCycleType());
		// This runs half a second past the track length; in single mode the same song restarts, so
		// its position is under 1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TingHost.DURATION + 500));
		assertTrue(playing("ts1001"));
		assertTrue(MusicService.instance.getmPlayer().getCurrentPosition() < 1000);

		cycle.performClick();
		assertEquals(TingRetriever.CYCLE_TYPE_LIST, TingRetriever.getInstance().getCycleType());
		click(act, R.id.ting_fragment_play_bottom_img_next);
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 3000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TingHost.DURATION));
		waitFor(() -> playing("ts1001"), 3000);
		// played holds three sources: ts1001, ts1002, and ts1001 again after the list wraps, so
		// the single-mode replay added no source.
		assertEquals(3, TingHost.played.size());
	}

	/** 歌词：左滑到歌词页，.yclrc 取回并解析后随播放同步高亮；没有歌词文件的歌显示“暂无歌词”；收藏/取消收藏当前歌曲 */
	@Test
	public void lyricsInSyncNoLyricsAndCollect() {
		TingPlayAct act = openAlbum();
		fling(act, -300);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ting_fragment_play_content_rl_lyric).getVisibility());
		LyricView lyricView = (LyricView) act.findViewById(R.id.ting_fragment_play_content_tv_lyric);
		View prompt = act.findViewById(R.id.ting_fragment_play_content_ll_lyricprompt);
		waitFor(() -> prompt.getVisibility() == View.GONE, 5000);
		// Index 1 is highlighted once playback passes that line's time, and by then the position
		// is at least 3 s.
		waitFor(() -> lyricView.textView.index == 1, 8000);
		assertTrue(MusicService.instance.getmPlayer().getCurrentPosition() >= 3000);

		click(act, R.id.ting_fragment_play_bottom_img_next);
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 3000);
		TextView promptText = (TextView) act.findViewById(R.id.ting_fragment_play_content_tv_lricprompt);
		// ts1002 has no lyric file, so the prompt comes back with the no-lyrics text.
		waitFor(() -> "暂无歌词".equals(promptText.getText().toString()), 5000);
		assertEquals(View.VISIBLE, prompt.getVisibility());

		View collect = act.findViewById(R.id.ting_fragment_play_content_img_collect);
		assertFalse(collect.isSelected());
		collect.performClick();
		waitFor(collect::isSelected, 5000);
		// CollectedRes has to agree with the state the button shows.
		assertTrue(CollectedRes.isCollected("ts1002"));
		collect.performClick();
		waitFor(() -> !collect.isSelected(), 5000);
		assertFalse(CollectedRes.isCollected("ts1002"));
	}

	/** 播放页下载当前歌曲（AudioPurchase → 本地库与 DownloadClient）；下载完成后再播放时用本地文件而不是网络地址 */
	@Test
	public void downloadedSongPlaysFromLocalFile() {
		TingPlayAct act = openAlbum();
		// Before the download, the first source is the network URL for ts1001.
		assertTrue(TingHost.played.get(0).contains("r/xz.do?fs=1&t=80&i=ts1001&"));
		View download = act.findViewById(R.id.ting_fragment_play_content_img_download);
		assertTrue(download.isEnabled());
		download.performClick();
		// The downloaded audio is saved in the audio directory as orid.mp4.
		File file = new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + "ts1001.mp4");
		waitFor(file::isFile, 10000);
		waitFor(() -> Manager.getInstance(act).getDatabaseHelper().getLocalAudiodownState("ts1001", 80) == XbResource.DOWNSTATE_DOWNLOADED, 5000);

		click(act, R.id.ting_fragment_play_bottom_img_next);
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 3000);
		assertTrue(TingHost.played.get(1).contains("i=ts1002&"));
		click(act, R.id.ting_fragment_play_bottom_img_prev);
		TingHost.deliver();
		waitFor(() -> playing("ts1001"), 3000);
		// Replaying ts1001 must use the local file path as its source, and the download button is
		// disabled for a song that is already downloaded.
		assertEquals(file.getPath(), TingHost.played.get(2));
		assertFalse(download.isEnabled());
	}
}
