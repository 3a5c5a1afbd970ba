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

	@Test
	public void todayPagesAndFiltersThePersonalBlock() {
		HomeActivity home = home();
		waitFor(() -> texts(content(home)).contains("今天听什么"), 10000);
		String t = texts(content(home));
		assertTrue(t, t.contains("今天读什么|") && t.contains("小熊的生日") && t.contains("月亮船"));
		// the -1 block mixes a book, a story and a video: the book segment shows only the book
		assertTrue(t, t.contains("小兔子上幼儿园") && !t.contains("三只小猪") && !t.contains("森林音乐会"));
		View listen = null;
		for (View v : home.findViewById(R.id.homecontentview).getTouchables()) if ("示例听听".equals(String.valueOf(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : ""))) listen = v;
		listen.performClick();
		waitFor(() -> texts(content(home)).contains("三只小猪"), 3000);
		assertFalse(texts(content(home)).contains("小兔子上幼儿园"));

		// scrolling to the end loads the next day (offset 1, then 2)
		PullToRefreshListView ptr = (PullToRefreshListView) ((ViewGroup) content(home)).getChildAt(0);
		ListView lv = ptr.getRefreshableView();
		for (int page = 1; page <= 2; page++) {
			int before = lv.getCount();
			lv.setSelection(before - 1);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			System.out.println("PAGE " + before + " " + lv.getFirstVisiblePosition() + " " + lv.getChildCount());
			ptr.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getCount());
			ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> lv.getCount() > before, 10000);
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof TodayBlock) names.append(((TodayBlock) lv.getItemAtPosition(i)).getName()).append(',');
		assertEquals("今天读什么,今天听什么,好书推荐,睡前故事,看动画,", names.toString());
	}
}
