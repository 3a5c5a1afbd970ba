package com.fennovo.qmpark;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovo.qmpark.MVP.main.activity.StartActivity;
import com.fennovo.qmpark.wxapi.WXEntryActivity;
import com.qm.AppTestBase;
import com.qm.gusturelock.TestActivity;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** 小入口：手势锁 TestActivity、MVP 闪屏 StartActivity、微博/微信回调页 */
public class EntryScreensTest extends AppTestBase {
	@Test
	public void smallScreensOpenAndDoTheirPart() {
		// The home activity serves as the Context for the explicit intents below.
		HomeActivity home = home();
		// 手势锁测试页：主界面布局，空菜单
		TestActivity test = Robolectric.buildActivity(TestActivity.class, new Intent(home, TestActivity.class)).setup().get();
		assertNotNull(test.findViewById(R.id.homemainlayout));
		RoboMenu menu = new RoboMenu(test);
		assertTrue(test.onCreateOptionsMenu(menu));
		// true with zero items: the menu is created but holds nothing.
		assertEquals(0, menu.size());
		assertFalse(test.isFinishing());

		// MVP 闪屏：背景、图标、标题图与版权文字，返回键被吃掉
		StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(home, StartActivity.class)).setup().get();
		assertNotNull(((ImageView) start.findViewById(R.id.act_start_iv_bg)).getDrawable());
		assertNotNull(((ImageView) start.findViewById(R.id.act_start_iv_icon)).getDrawable());
		assertNotNull(((ImageView) start.findViewById(R.id.act_start_iv_title)).getDrawable());
		assertEquals("我是奇米乐园版权信息", ((TextView) start.findViewById(R.id.act_start_lbl_title)).getText().toString());
		// onKeyDown returning true with isFinishing still false shows that the back key is
		// consumed without closing the splash.
		assertTrue(start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(start.isFinishing());

		// 微博、微信回调页：没有要交付的内容，打开即关闭
		assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
