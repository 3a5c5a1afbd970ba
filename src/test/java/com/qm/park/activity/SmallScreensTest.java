/*
 * Checks small screens one at a time, each by what it reads and the single action it offers. The
 * guide is started with a bare intent, and paging through it reveals the enter button that leads
 * home. For a logged-in user, the text info, version, child-protection, test and child-home
 * screens are each opened from HomeActivity and closed by their own back control.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 引导页、文字简介、软件版本、儿童保护、测试页与儿童乐园（风车主页）：各自读取的参数与各自的动作。 */
public class SmallScreensTest extends AppTestBase {
	@Test
	public void guidePagesLeadToHome() {
		startApp();
		// StartAct's guide branch starts it so, without extras
		GuideAct guide = Robolectric.buildActivity(GuideAct.class, new Intent(RuntimeEnvironment.getApplication(), GuideAct.class)).setup().get();
		View root = guide.getWindow().getDecorView();
		// The enter button stays hidden until the last guide page is shown.
		assertEquals(View.GONE, guide.findViewById(R.id.ID_ENTER).getVisibility());
		// Two presses on the right arrow move from the first page to the third; 1200 ms of frames
		// after each lets the page animation finish before the next press.
		for (int page = 1; page <= 2; page++) {
			click(guide, R.id.ID_RIGHT);
			FilterDrawerTest.frames(root, 1200);
		}
		assertEquals(View.VISIBLE, guide.findViewById(R.id.ID_ENTER).getVisibility());
		click(guide, R.id.ID_ENTER);
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// Entering writes "showguideview" as false; because the default is true, the assertion
		// also fails if the key was never written.
		assertFalse(guide.getSharedPreferences("_openread", 0).getBoolean("showguideview", true));
	}

	@Test
	public void infoVersionProtectionTestAndChildHome() {
		HomeActivity home = home();
		login("13800000001", "123456");

		TextInfoActivity.startInfoAct(home, "睡前故事", "陪宝宝入睡的经典童话。");
		TextInfoActivity info = next(home);
		assertTrue(texts(info.getWindow().getDecorView()).contains("陪宝宝入睡的经典童话。"));
		click(info, R.id.titleuiback);
		assertTrue(info.isFinishing());

		home.startActivity(new Intent(home, VersionAct.class));
		VersionAct version = next(home);
		assertTrue(texts(version.getWindow().getDecorView()).contains("奇米乐园 v1.0.1.2016120501"));
		click(version, R.id.BTN_ID_SCORE);
		// The score button opens the market entry for the app's package id.
		assertEquals("market://details?id=com.fennovo.qmpark", shadowOf(version).getNextStartedActivity().getDataString());

		home.startActivity(new Intent(home, BaohuAct.class));
		BaohuAct baohu = next(home);
		// Only a back key-down event is dispatched, and the screen finishes on it.
		baohu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(baohu.isFinishing());

		TestAct.startCuActivity(home);
		TestAct test = next(home);
		click(test, R.id.titleuiback);
		assertTrue(test.isFinishing());

		// the child's home (HomeLeyuanFragment's 我的乐园 intent): the child's name, and the parent head leads back
		home.startActivity(new Intent(home, MyLeyuanActivity.class));
		MyLeyuanActivity leyuan = next(home);
		assertTrue(texts(leyuan.getWindow().getDecorView()).contains("乐乐"));
		click(leyuan, R.id.FUNCTION_TO_PARENT);
		assertTrue(leyuan.isFinishing());
	}
}
