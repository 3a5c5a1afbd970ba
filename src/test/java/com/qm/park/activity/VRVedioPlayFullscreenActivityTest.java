/*
 * Starts the player service, opens the full-screen VR player for one item, and checks that it
 * plays the signed r/xz.do address for that type and id. A tap then freezes the position for one
 * idled second, and a second tap lets it advance by at least a second.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennovo.qmpark.R;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.qm.AppTestBase;
import com.qm.ting.TingHost;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;

/** VR 视频（VR 组件的替身）：打开签名的 r/xz.do 地址播放，轻触暂停、再触继续 */
public class VRVedioPlayFullscreenActivityTest extends AppTestBase {
	/**
	 * Stopping the service after each test keeps its state from carrying into the next test.
	 */
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	@Test
	public void vrVideoPlaysAndTapTogglesPause() {
		TingHost.startService();
		HomeActivity home = home();
		VRVedioPlayFullscreenActivity.startCurActivity(home, 97, "vd1001", "森林音乐会", -1, null);
		VRVedioPlayFullscreenActivity act = next(home);
		VrVideoView view = (VrVideoView) act.findViewById(R.id.video_view);
		// Waiting past 500 ms proves that playback has actually advanced, not just that the video
		// loaded.
		waitFor(() -> view.getCurrentPosition() > 500, 5000);
		assertTrue(TingHost.played.toString(), TingHost.played.get(TingHost.played.size() - 1).contains("/r/xz.do?fs=1&t=97&i=vd1001&"));
		view.performClick();
		long paused = view.getCurrentPosition();
		// Idling the main looper for one second advances the player's clock; a paused view must
		// report the same position afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(paused, view.getCurrentPosition());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(view.getCurrentPosition() >= paused + 1000);
	}
}
