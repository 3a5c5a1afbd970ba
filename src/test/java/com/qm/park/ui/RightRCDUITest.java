/*
 * Checks that the recommend and collect states on the picture-book reading screen survive a
 * restart of the app. openBannerBook taps the item at index 2 of the bottom bar's second child and
 * waits for the auto-scroll banner. It then clicks banner pages until one starts the book opener,
 * builds that opener, and once the opener starts an activity, builds the reading screen from that
 * intent. The test flips both buttons, destroys the first home activity, starts a new one and
 * reopens the same book through the banner.
 */
package com.qm.park.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.huiben.activity.HuibenReadingActivity;
import com.qm.huiben.activity.OpenHuibenAct;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/** 推荐/取消推荐（r/dz.do）与收藏/取消收藏（r/sc.do）：绘本阅读页右侧按钮，重启应用后再打开仍是同样状态。 */
public class RightRCDUITest extends AppTestBase {
	/** Opens the picture book of the groups tab's banner (好饿的毛毛虫) as a tap on it does. */
	public static Activity openBannerBook(HomeActivity home) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(2).performClick();
		waitFor(() -> !views(home.getWindow().getDecorView(), AutoScrollViewPager.class).isEmpty(), 10000);
		ViewGroup banner = views(home.getWindow().getDecorView(), AutoScrollViewPager.class).get(0);
		waitFor(() -> banner.getChildCount() > 0, 10000);
		Intent open = null;
		// Every click's started intent is taken off the queue; only one aimed at OpenHuibenAct is
		// kept, and the loop stops at the first such intent.
		for (int i = 0; i < banner.getChildCount() && open == null; i++) {
			banner.getChildAt(i).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null && OpenHuibenAct.class.getName().equals(next.getComponent().getClassName())) open = next;
		}
		Activity opener = Robolectric.buildActivity(OpenHuibenAct.class, open).setup().get();
		waitFor(() -> shadowOf(opener).peekNextStartedActivity() != null, 10000);
		return Robolectric.buildActivity(HuibenReadingActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
	}

	@Test
	public void recommendAndUncollectAreKeptAcrossARestart() {
		// Every data source reports 60000 ms of media, so the reading screen's player has a length
		// to work with under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, startApp()).setup();
		login("13800000001", "123456");
		Activity reading = openBannerBook(first.get());
		View root = reading.getWindow().getDecorView();
		// The account starts with the book not recommended and already collected; the two taps
		// flip both states.
		assertTrue(texts(root).contains("|推荐|已收藏|"));
		click(reading, R.id.rightcrdui_recommend);
		click(reading, R.id.rightcrdui_collect);
		waitFor(() -> texts(root).contains("|已推荐|收藏|"), 10000);
		reading.finish();

		// the app leaves (HomeActivity shuts the Manager down) and starts again
		first.pause().stop().destroy();
		// The new home must show its content before the book is reopened, so the states checked
		// come from the fresh start.
		HomeActivity home = home();
		waitFor(() -> texts(home.findViewById(R.id.homecontentview)).contains("今天读什么"), 10000);
		assertTrue(texts(openBannerBook(home).getWindow().getDecorView()).contains("|已推荐|收藏|"));
	}
}
