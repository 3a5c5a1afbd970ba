/*
 * Checks that the right-hand filter drawer narrows a section's "全部" list. The test opens the
 * section from the home content, shows the full list, slides the drawer in, picks an age and
 * confirms that the list reloads with only matching items. The helper frames advances the main
 * looper in 20 ms steps and draws the window after each step, because the drawer slides in on
 * drawn frames.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.park.common.ui.FilterShowLineUI;

import org.junit.Test;

import java.time.Duration;

/** 筛选：筛选表（res/list.do 的 XML）与右侧抽屉缩小分区“全部”列表。 */
public class FilterDrawerTest extends AppTestBase {
	/** Lets the clock run while the screen draws its frames (the drawer slides in on them). */
	static void frames(View root, int ms) {
		// The bitmap is as large as the root view, so root must already be laid out; a zero width
		// or height makes createBitmap throw.
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// With ms = 600 this runs 30 steps of 20 ms each.
		for (int t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			root.draw(c);
		}
	}

	@Test
	public void drawerNarrowsTheAllListOfTheVideoSection() {
		HomeActivity home = home();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(1).performClick();
		waitFor(() -> home.findViewById(R.id.homecontentview).findViewById(5) != null, 3000);
		home.findViewById(R.id.homecontentview).findViewById(5).performClick();
		Activity video = next(home);
		View root = video.getWindow().getDecorView();
		SearchActTest.text(root, "全部").performClick();
		waitFor(() -> texts(root).contains("海底世界"), 10000);
		assertTrue(texts(root).contains("筛选|年龄|"));

		views(root, FilterShowLineUI.class).get(0).performClick();
		frames(root, 600);
		assertTrue(views(root, DrawerLayout.class).get(0).isDrawerVisible(Gravity.RIGHT));
		SearchActTest.text(root, "0-3岁").performClick();
		root.findViewById(R.id.main_right_drawer_right_btn).performClick();
		// The filter line now shows the chosen age in place of "年龄".
		waitFor(() -> texts(root).contains("筛选|0-3岁|"), 3000);
		// The list counts as reloaded only once the matching item is shown and the non-matching
		// one is gone.
		waitFor(() -> texts(root).contains("森林音乐会") && !texts(root).contains("海底世界"), 10000);
	}
}
