/*
 * Logs in, opens the 我的影院 screen from the home bottom bar and checks that its one collected video,
 * 森林音乐会, is listed. Tapping the video starts the stream player. Un-collecting vd1001 there and
 * going back must leave the list showing the empty state. The list activity runs under an
 * ActivityController so the test can pause and resume it around the player.
 */
package com.qm.cinema.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.VideoPlayStreamActivity;
import com.qm.park.activity.VideoPlayStreamActivityTest;
import com.qm.park.helper.CollectedRes;
import com.qm.park.ui.HomeBottomUI;
import com.qm.ting.TingHost;
import com.qm.ui.overclass.VideoView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 我的影院：列出收藏的视频（r/wd.do）；在播放中取消收藏，回来后列表里不再有它 */
public class MyVideoActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	@Test
	public void collectedVideoListedThenRemoved() {
		TingHost.startService();
		HomeActivity home = home();
		login("13800000001", "123456");
		((HomeBottomUI) home.findViewById(R.id.homebottomui)).setSelectedIndex(3);
		waitFor(() -> home.findViewById(R.id.BTN_ID_MY_MOVIE) != null, 5000);
		click(home, R.id.BTN_ID_MY_MOVIE);
		// The click only records an intent. Building the activity from that intent under a
		// controller is what allows the pause and resume below.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<MyVideoActivity> mine = Robolectric.buildActivity(MyVideoActivity.class, intent).setup();
		View root = mine.get().getWindow().getDecorView();
		waitFor(() -> views(root, BlockVideoItemUI_DianYing.class).size() == 1, 10000);
		assertTrue(texts(root), texts(root).contains("森林音乐会|"));

		views(root, BlockVideoItemUI_DianYing.class).get(0).performClick();
		VideoPlayStreamActivityTest.assertMusicStopped(mine.get());
		// The list is paused while the player is up and resumed after back. The empty state is
		// expected only after the resume.
		mine.pause();
		VideoPlayStreamActivity player = next(mine.get());
		waitFor(views(player.getWindow().getDecorView(), VideoView.class).get(0)::isPlaying, 5000);
		assertTrue(CollectedRes.isCollected("vd1001"));
		click(player, R.id.mediacontroller_collect);
		waitFor(() -> !CollectedRes.isCollected("vd1001"), 5000);
		click(player, R.id.mediacontroller_back);
		mine.resume();
		waitFor(() -> texts(root).contains("没有内容哦"), 10000);
		assertTrue(views(root, BlockVideoItemUI_DianYing.class).isEmpty());
	}
}
