/*
 * Tests the book store and provides navigation helpers reused by other tests. openStore reaches
 * the store from home, list finds its ListView, allRows waits for the four rows of the all tab,
 * and rowClick finds a row's open area. One test seeds a downloaded book, shrinks the page size by
 * reflection and pages through a category list. The other checks that a logged-in account's bought
 * book downloads from its row, while an unbought one opens the detail screen.
 */
package com.qm.xingbook.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.qm.xingbook.ui.BlockXingBookItemUI_Icon;
import com.qm.xingbook.ui.XingBookListItemUI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** 奇米书商店：精选、按分类筛选并分页的全部列表，行打开详情页或已下载的书 */
public class XingBookMainActivityTest extends AppTestBase {

	/** 主界面 → 乐园 → 奇米书 */
	public static XingBookMainActivity openStore(HomeActivity home) {
		// Tab index 1 of the bottom bar opens the tab holding the store entry. That entry is found
		// by view id 1 once the tab's content appears.
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1);
		bar.getChildAt(1).performClick();
		waitFor(() -> home.findViewById(1) != null, 5000);
		home.findViewById(1).performClick();
		return next(home);
	}

	public static ListView list(XingBookMainActivity act) {
		// Takes the first ListView in the window as the store's main list.
		return views(act.getWindow().getDecorView(), ListView.class).get(0);
	}

	/** 商店「全部」页签的书行（bk1001..bk1004） */
	public static List<XingBookListItemUI> allRows(XingBookMainActivity store) {
		// Clicks each title-bar text that reads as the all label, then waits up to 20 s for
		// exactly four rows.
		for (TextView t : views(store.findViewById(R.id.hometitleui), TextView.class))
			if ("全部".contentEquals(t.getText()))
				t.performClick();
		ListView list = list(store);
		waitFor(() -> views(list, XingBookListItemUI.class).size() == 4, 20000);
		return views(list, XingBookListItemUI.class);
	}

	/** 行上点开详情的区域（行里有点击监听的普通 View） */
	public static View rowClick(XingBookListItemUI row) {
		// Picks the first descendant whose class is exactly View, not a subclass, and that has a
		// click listener; buttons and text views are skipped this way. A row without such a view
		// fails the test.
		for (View v : views(row, View.class))
			if (v.getClass() == View.class && v.hasOnClickListeners())
				return v;
		throw new AssertionError("no click area");
	}

	@Test
	public void listsFeaturedAndFilteredPagesAndOpensRows() throws Exception {
		HomeActivity home = home();
		// bk1001 已下载在书架上
		Manager.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper()
				.insertShelfBook(shelfBook("bk1001", "小熊的生日"), true);
		XingBookMainActivity store = openStore(home);
		ListView list = list(store);
		// Four icon blocks mark the featured page as loaded.
		waitFor(() -> views(list, BlockXingBookItemUI_Icon.class).size() == 4, 10000);
		String shown = texts(list);
		assertTrue(shown, shown.contains("编辑推荐") && shown.contains("小熊的生日") && shown.contains("小兔子交朋友") && shown.contains("精选系列"));

		// 每页两本，「编辑推荐」的更多 → 全部（分类=童话）
		Field f = XingBookMainActivity.class.getDeclaredField("condition");
		f.setAccessible(true);
		((SearchCondition) f.get(store)).setLimit(2);
		// Child 1 of the first block title is its more link.
		views(list, XbResBlockTitleUI.class).get(0).getChildAt(1).performClick();
		// Two rows after the first page and three after load more: the filtered list holds three
		// books, so the second page adds only one.
		waitFor(() -> views(list, XingBookListItemUI.class).size() == 2, 10000);
		views(list, LoadingMoreUI.class).get(0).performClick();
		waitFor(() -> views(list, XingBookListItemUI.class).size() == 3, 10000);
		shown = texts(list);
		assertTrue(shown, shown.contains("小熊的生日|") && shown.contains("月亮船|") && shown.contains("小兔子上幼儿园|"));
		// A book shown on the featured page but outside this filter must not appear.
		assertFalse(shown, shown.contains("小兔子交朋友"));

		// 未下载的书打开详情页，已下载的书直接打开阅读
		List<XingBookListItemUI> rows = views(list, XingBookListItemUI.class);
		// Row 1 is not on the shelf and opens the detail screen with its id in the story-id extra.
		// Row 0 was seeded as downloaded and opens the reader directly.
		rowClick(rows.get(1)).performClick();
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(XingBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("bk1002", detail.getStringExtra("com.qm.park.activity.TellStoryDetailActivity.INTENT_STORYID"));
		rowClick(rows.get(0)).performClick();
		Intent open = shadowOf(store).getNextStartedActivity();
		assertEquals(OpenBookAct.class.getName(), open.getComponent().getClassName());
		assertEquals("bk1001", open.getStringExtra("com.qm.park.BOOK_ID"));
	}

	static XingBookShelfBean shelfBook(String orid, String name) {
		XingBookShelfBean b = new XingBookShelfBean(orid, name);
		// Down state 4 makes the book count as downloaded.
		b.setDownstate(4);
		return b;
	}

	/** 付费书的列表门槛：服务器记录已买过的书（v2/purchasedBooks.do）直接下载，没买过的打开详情页 */
	@Test
	public void boughtBookDownloadsStraightOthersOpenDetail() {
		HomeActivity home = home();
		login("13800000003", "888888");
		XingBookMainActivity store = openStore(home);
		List<XingBookListItemUI> rows = allRows(store);
		// Row 1 is bk1002, which this account has already bought, so its option button downloads
		// the book and the label turns to open.
		Button bought = rows.get(1).findViewById(R.id.tellstoryitemui_optionbtn);
		bought.performClick();
		waitFor(() -> "打开".contentEquals(bought.getText()), 20000);
		assertEquals(4, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1002"));

		((Button) rows.get(3).findViewById(R.id.tellstoryitemui_optionbtn)).performClick();
		// Row 3 is bk1004, which is not bought, so its button opens the detail screen and no shelf
		// record appears.
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(XingBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("bk1004", detail.getStringExtra("com.qm.park.activity.TellStoryDetailActivity.INTENT_STORYID"));
		assertEquals(-1, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1004"));
	}
}
