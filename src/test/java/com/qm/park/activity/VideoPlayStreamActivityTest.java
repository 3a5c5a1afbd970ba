/*
 * Checks video playback while an audio album is already playing. Tapping a series episode first
 * sends STOP to the music service; the stream player then plays the signed r/xz.do address, and
 * fetching that address must return a 200 MP4. The controller's play button toggles pause, a tap
 * on the seek bar moves past 5 s, back finishes the player, and the next episode plays its own
 * address. The helpers are static so that the web-video test can reuse the STOP check.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.audio.bean.AudioAlbum;
import com.qm.cinema.activity.XingVideoSeriesDetailActivity;
import com.qm.cinema.activity.XingVideoSeriesDetailActivityTest;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.common.XbResourceType;
import com.qm.ting.TingHost;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.ui.overclass.VideoView;

import org.junit.After;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/** 播放视频（r/xz.do 签名地址）：先停音乐，VideoView 播放，控制器暂停、拖动进度，回到剧集播放下一集 */
public class VideoPlayStreamActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	/**
	 * Matches the name followed by '|', so a name that only begins a longer title is skipped; if
	 * no episode matches, the test fails.
	 */
	static BlockVideoItemUI_DianYing episode(View root, String name) {
		for (BlockVideoItemUI_DianYing e : views(root, BlockVideoItemUI_DianYing.class)) if (texts(e).contains(name + "|")) return e;
		throw new AssertionError("no episode " + name);
	}

	/** The music service is sent STOP (and runs it) before a video plays. */
	public static void assertMusicStopped(android.app.Activity from) {
		java.util.List<String> actions = new java.util.ArrayList<>();
		// Drains every recorded service start in order. Each STOP is passed to the live
		// MusicService by hand, because Robolectric records started services instead of running
		// them.
		for (Intent i; (i = shadowOf(from.getApplication()).getNextStartedService()) != null; ) {
			actions.add(i.getAction());
			if (MusicService.instance != null && "com.xingpark.ting.play.musicservice.action.STOP".equals(i.getAction())) MusicService.instance.onStartCommand(i, 0, 1);
		}
		assertTrue(actions.toString(), actions.contains("com.xingpark.ting.play.musicservice.action.STOP"));
		// Passes when no retriever exists or when the existing one is no longer playing.
		assertTrue(TingRetriever.getInstance() == null || TingRetriever.getInstance().mState != MusicService.State.Playing);
	}

	/** Taps an episode and shows the player it starts; the music service gets STOP first. */
	static VideoPlayStreamActivity play(XingVideoSeriesDetailActivity series, String name) {
		episode(series.getWindow().getDecorView(), name).performClick();
		assertMusicStopped(series);
		VideoPlayStreamActivity act = next(series);
		VideoView video = views(act.getWindow().getDecorView(), VideoView.class).get(0);
		waitFor(video::isPlaying, 5000);
		return act;
	}

	@Test
	public void playPauseSeekAndNextEpisode() throws Exception {
		// 先在听听里放着《睡前故事》
		TingHost.startService();
		HomeActivity home = home();
		AudioAlbum album = new AudioAlbum(0x8050);
		album.setOrid("ta1001");
		album.setName("睡前故事");
		XbResourceType.startResourceActivity(home, album);
		next(home);
		TingHost.deliver();
		// The album must be playing before the video starts, so the STOP check has something to
		// stop.
		waitFor(() -> TingRetriever.getInstance() != null && TingRetriever.getInstance().mState == MusicService.State.Playing, 5000);
		XingVideoSeriesDetailActivity series = XingVideoSeriesDetailActivityTest.openSeries(home);
		VideoPlayStreamActivity act = play(series, "第1集 泥坑");
		View root = act.getWindow().getDecorView();
		VideoView video = views(root, VideoView.class).get(0);
		// 播放的是签名的 r/xz.do 地址，后台凭签名给出视频文件
		String url = TingHost.played.get(TingHost.played.size() - 1);
		assertTrue(url, url.contains("/r/xz.do?fs=1&t=98&i=ve1001&"));
		// Fetching the signed URL confirms that the backend accepts the signature and serves the
		// video file.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("video/mp4", c.getContentType());
		c.disconnect();
		// The controller shows the episode title, a position of 00:00 and a duration of 00:10.
		assertTrue(texts(root).contains("第1集 泥坑|00:00|00:10|"));

		click(act, R.id.mediacontroller_play);
		assertFalse(video.isPlaying());
		click(act, R.id.mediacontroller_play);
		assertTrue(video.isPlaying());
		tap(views(root, SeekBar.class).get(0));
		// The tap must carry the position to at least 5000 ms, half of the 10 s duration shown
		// above, within 3 s.
		waitFor(() -> video.getCurrentPosition() >= 5000, 3000);

		click(act, R.id.mediacontroller_back);
		assertTrue(act.isFinishing());
		// Calling play() again also checks that STOP is sent before the second episode.
		play(series, "第2集 野餐");
		assertTrue(TingHost.played.get(TingHost.played.size() - 1).contains("/r/xz.do?fs=1&t=98&i=ve1002&"));
	}
}
