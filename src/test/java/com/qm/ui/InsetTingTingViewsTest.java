/*
 * Checks the audio and video cards inset in an encyclopedia detail screen. The test starts the
 * music service host, builds a type-208 resource with a fixed orid, opens its detail screen from
 * home, waits for one card of each kind, then plays the audio in place and opens the video.
 */
package com.qm.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.baike.activity.BaikeDetailActivity;
import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.VideoPlayStreamActivity;
import com.qm.ting.TingHost;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InsetTingTingViewsTest extends AppTestBase {
	/**
	 * Runs after every test, so a service started by one test does not carry over into the next.
	 */
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	/** 百科详情中的“奇米听听”与“奇米影院”卡片：各自经 r/xq.do 取回资源；听听行就地播放，影院卡片打开视频（先停下音频） */
	@Test
	public void audioCardPlaysInPlaceAndVideoCardOpensTheVideo() {
		TingHost.startService();
		HomeActivity home = home();
		XbResource baike = XbResourceType.getResourceBean(208, false);
		baike.setOrid("bd1001");
		XbResourceType.startResourceActivity(home, baike);
		BaikeDetailActivity act = next(home);
		View root = act.getWindow().getDecorView();
		waitFor(() -> views(root, InsetTingTingViews.class).size() == 1 && views(root, InsetVideoView.class).size() == 1, 10000);
		InsetTingTingViews ting = views(root, InsetTingTingViews.class).get(0);
		InsetVideoView video = views(root, InsetVideoView.class).get(0);
		waitFor(() -> texts(ting).contains("三只小猪") && texts(video).contains("森林音乐会"), 10000);

		View play = ting.findViewById(R.id.VIEW_ID_PLAY);
		play.performClick();
		// The play click must leave exactly one item for TingHost.deliver. After that, the
		// retriever is polled until it reports Playing with the card's audio resource.
		assertEquals(1, TingHost.deliver());
		waitFor(() -> TingRetriever.getInstance().mState == MusicService.State.Playing, 5000);
		assertEquals("ts1001", TingRetriever.getInstance().getCurrentItem().getOrid());
		assertTrue(play.isSelected());

		video.findViewById(R.id.VIEW_ID_PLAY).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(VideoPlayStreamActivity.class.getName(), open.getComponent().getClassName());
		// deliver is called again after the video opens. The service's player must then be gone,
		// and the audio play button loses its selected state within two seconds.
		TingHost.deliver();
		assertNull(MusicService.instance.getmPlayer());
		waitFor(() -> !play.isSelected(), 2000);
	}
}
