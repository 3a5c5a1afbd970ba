/*
 * Exercises the four home tabs through small shared helpers. tab taps a bottom-bar button, content
 * returns the tab content view, and segment finds a touchable TextView by its text. The first test
 * checks the today feed's type segments and its paging on scroll. The second test logs in and
 * checks the learning park entries, the user's groups and the "mine" tab. Content loaded from the
 * backend is awaited by polling the texts of the content view.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.AppTestBase;
import com.qm.park.bean.TodayBlock;

import org.junit.Test;

/** 首页四个标签：今日推荐（分页、个性化块按类型筛选）、学习乐园、圈子、我的。 */
public class HomeActivityTest extends AppTestBase {
	/** Taps tab i (0 今日, 1 乐园, 2 圈子, 3 我的) of the bottom bar. */
	static void tab(HomeActivity home, int i) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(i).performClick();
	}

	static View content(HomeActivity home) {
		return home.findViewById(R.id.homecontentview);
	}

	static View segment(HomeActivity home, String title) {
		// Only touchable views are searched, so a plain label with the same text does not match;
		// when none matches, an AssertionError names the missing title.
		for (View v : content(home).getTouchables()) if (v instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) v).getText())) return v;
		throw new AssertionError("no segment " + title);
	}

	@Test
	public void todayPagesAndFiltersThePersonalBlock() {
		HomeActivity home = home();
		waitFor(() -> texts(content(home)).contains("今天听什么"), 10000);
		String t = texts(content(home));
		assertTrue(t, t.contains("今天读什么|") && t.contains("小熊的生日") && t.contains("月亮船"));
		// the -1 block mixes a book, a story and a video: the book segment shows only the book
		assertTrue(t, t.contains("小兔子上幼儿园") && !t.contains("三只小猪") && !t.contains("森林音乐会"));
		// Switching to the listen segment swaps the shown item: the story appears and the book
		// disappears.
		segment(home, "示例听听").performClick();
		waitFor(() -> texts(content(home)).contains("三只小猪"), 3000);
		assertFalse(texts(content(home)).contains("小兔子上幼儿园"));
		segment(home, "示例视频").performClick();
		waitFor(() -> texts(content(home)).contains("森林音乐会"), 3000);
		assertFalse(texts(content(home)).contains("三只小猪"));

		// scrolling to the end loads the next day (offset 1, then 2)
		PullToRefreshListView ptr = (PullToRefreshListView) ((ViewGroup) content(home)).getChildAt(0);
		ListView lv = ptr.getRefreshableView();
		for (int page = 1; page <= 2; page++) {
			int before = lv.getCount();
			// Scrolls 5000 px to reach the end, then reports the idle state the way a scroll
			// listener would, which starts the next load.
			lv.scrollListBy(5000);
			ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The count is captured per round, so each of the two rounds must add rows of its own.
			waitFor(() -> lv.getCount() > before, 10000);
		}
		StringBuilder names = new StringBuilder();
		// Only TodayBlock items are appended; other rows are skipped, so the string lists the
		// block names of all loaded days in order.
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof TodayBlock) names.append(((TodayBlock) lv.getItemAtPosition(i)).getName()).append(',');
		assertEquals("今天读什么,今天听什么,好书推荐,睡前故事,看动画,", names.toString());
	}

	@Test
	public void leyuanGroupAndMineTabsOfAMember() {
		HomeActivity home = home();
		login("13800000001", "123456");

		tab(home, 1);
		// Waits for id 8, the highest entry id tapped below.
		waitFor(() -> content(home).findViewById(8) != null, 3000);
		String[] opens = {"com.qm.xingbook.activity.XingBookMainActivity", "com.qm.audio.activity.XingAudioMainActivity",
				"com.qm.cinema.activity.XingVideoMainActivity", "com.qm.paint.PaintGameAct", "com.qm.shop.activity.XBShopMainActivity"};
		// Entry view ids, paired by index with the class names in opens.
		int[] ids = {1, 3, 5, 7, 8};
		for (int i = 0; i < ids.length; i++) {
			content(home).findViewById(ids[i]).performClick();
			// getNextStartedActivity removes each intent from the queue, so every iteration checks
			// only the launch from its own click.
			assertEquals(opens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		tab(home, 2);
		// the user's groups (r/mg.do, the block with 我), one with "退出" each
		waitFor(() -> texts(content(home)).contains("我的圈子(3)"), 10000);
		String g = texts(content(home));
		assertTrue(g, g.contains("退出|宝宝成长圈") && g.contains("退出|绘本共读") && g.contains("退出|小一班家长圈"));

		tab(home, 3);
		waitFor(() -> texts(content(home)).contains("乐乐妈妈"), 10000);
		String m = texts(content(home));
		assertTrue(m, m.contains("我是会员") && m.contains("米币: 1500"));
		click(home, R.id.BTN_ID_VIP);
		assertEquals(VIPAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.BTN_ID_XINGBI);
		assertEquals(XingbiAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
