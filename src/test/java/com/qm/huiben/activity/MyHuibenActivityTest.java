/*
 * Opens 我的绘本 from the mine tab of the home screen, checks the collected book list, and uncollects
 * the book in the reader. The list must then be empty when its page resumes. The tab's button is
 * simulated by passing a bare View carrying the button id to the fragment's click handler. The
 * list activity is kept with its controller, so it can be paused while the reader is open and
 * resumed afterwards.
 */
package com.qm.huiben.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.huiben.ui.BlockHuibenListItemUI;
import com.qm.park.activity.HomeActivity;
import com.qm.park.fragment.HomeMineFragment;
import com.qm.park.ui.HomeBottomUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 我的 → 我的绘本：收藏的绘本（r/wd.do），在播放界面取消收藏后回来，列表里没有了 */
public class MyHuibenActivityTest extends AppTestBase {
	static HomeMineFragment mineTab(HomeActivity home) {
		// Returns the resumed HomeMineFragment, or null while none is resumed yet, so waitFor can
		// poll for it.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof HomeMineFragment && f.isResumed()) return (HomeMineFragment) f;
		return null;
	}

	@Test
	public void listsCollectedBooksAndRemovesOne() {
		HomeActivity home = home();
		login("13800000001", "123456");
		((HomeBottomUI) home.findViewById(R.id.homebottomui)).setSelectedIndex(3);
		waitFor(() -> mineTab(home) != null, 5000);
		// 「我的」页的「我的绘本」（本页没有画出这个按钮，按它的 id 交给页的点击处理）
		View button = new View(home);
		// Only the id of this detached view is set before it goes to the fragment's onClick.
		button.setId(R.id.BTN_ID_MY_HUIBEN);
		mineTab(home).onClick(button);
		ActivityController<MyHuibenActivity> mine = Robolectric.buildActivity(MyHuibenActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		View root = mine.get().getWindow().getDecorView();
		waitFor(() -> views(root, BlockHuibenListItemUI.class).size() == 1, 10000);
		String shown = texts(root);
		assertTrue(shown, shown.contains("我的绘本|") && shown.contains("好饿的毛毛虫|") && shown.contains("更多精彩，点击进入『绘本』看看吧~"));

		// 打开它，在播放界面取消收藏，返回
		views(root, BlockHuibenListItemUI.class).get(0).performClick();
		// The list page is paused before the open activity is built. It is resumed only after the
		// reader's back button.
		mine.pause();
		OpenHuibenAct open = next(mine.get());
		waitFor(open::isFinishing, 10000);
		HuibenReadingActivity reader = next(open);
		TextView collect = (TextView) ((ViewGroup) reader.findViewById(R.id.rightcrdui_collect)).getChildAt(1);
		// The book starts as collected because it came from the collected list. Tapping the
		// control must switch the label back to 收藏.
		assertEquals("已收藏", collect.getText().toString());
		click(reader, R.id.rightcrdui_collect);
		waitFor(() -> "收藏".equals(collect.getText().toString()), 5000);
		click(reader, R.id.huiben_reading_ctrl_back);
		mine.resume();
		// On resume the list reloads and shows the empty message with no book rows.
		waitFor(() -> texts(root).contains("没有内容哦,点击进入『绘本』看看吧~"), 10000);
		assertTrue(views(root, BlockHuibenListItemUI.class).isEmpty());
	}
}
