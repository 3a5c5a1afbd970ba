/*
 * Covers the book detail screen opened by startCuActivity. For a free book, the info, screenshots
 * and synopsis show in the RecyclerView. Its download reports rising percentages to a listener
 * added on the shared download client, and the bottom button then switches to open reading. Priced
 * books branch on login state and coin balance. The detail helper opens a screen and waits until
 * its bottom button is both visible and clickable, which marks the reply as bound.
 */
package com.qm.xingbook.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.activity.XingbiAct;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.service.download.ViewDownloadListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 奇米书详情：信息、截图、简介；领取免费书、下载带进度，完成后「打开阅读」 */
public class XingBookDetailActivityTest extends AppTestBase {

	@Test
	public void takesFreeBookDownloadsAndOpensIt() {
		HomeActivity home = home();
		XingBookDetailActivity.startCuActivity(home, "bk1003", false);
		XingBookDetailActivity detail = next(home);
		TextView btn = detail.findViewById(R.id.activity_book_detail_bottom_btn);
		RecyclerView rv = detail.findViewById(R.id.activity_book_detail_recycler);
		// Both the title and a clickable button are awaited, since the button becomes usable only
		// after the load.
		waitFor(() -> texts(rv).contains("小兔子上幼儿园") && btn.isClickable(), 10000);
		String shown = texts(rv);
		assertTrue(shown, shown.contains("年龄: 2~5岁") && shown.contains("出版社: 奇米出版") && shown.contains("精彩截图"));
		assertTrue(shown, shown.contains("内容简介||更多>|第一天上幼儿园"));
		// The screenshots sit in the first ViewPager, which must have three pages.
		assertEquals(3, views(rv, ViewPager.class).get(0).getAdapter().getCount());
		assertEquals("下载", btn.getText().toString());

		ProgressBar bar = detail.findViewById(R.id.activity_book_detail_bottom_progress_bar);
		List<Integer> percents = new ArrayList<>();
		// The listener is added before the tap so that the first progress callbacks are recorded.
		// It is never removed, so it keeps recording for the rest of the test.
		Manager.getInstanceCanNull().getDownloadClient().addViewDownloadListener(new Progress(percents));
		tap(btn);
		waitFor(() -> "打开阅读".equals(btn.getText().toString()), 30000);
		// At least three callbacks, the first below 100 and the last exactly 100, show that
		// progress was reported in steps and not only at completion.
		assertTrue(percents.toString(), percents.size() > 2 && percents.get(0) < 100 && percents.get(percents.size() - 1) == 100);
		assertEquals(100, bar.getProgress());
		assertTrue(new File(Constant.BOOK_SHELF_PATH + "bk1003.orf").length() > 0);
		// 4 is the down state these tests expect once a download has finished.
		assertEquals(4, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1003"));

		tap(btn);
		// The main looper is idled before the started activity is read, so queued work finishes
		// first. The second tap must open the reader and finish the detail screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(OpenBookAct.class.getName(), open.getComponent().getClassName());
		assertEquals("bk1003", open.getStringExtra("com.qm.park.BOOK_ID"));
		assertTrue(detail.isFinishing());
	}

	/** 打开详情页并等它载入 */
	static XingBookDetailActivity detail(HomeActivity home, String id) {
		XingBookDetailActivity.startCuActivity(home, id, false);
		XingBookDetailActivity detail = next(home);
		TextView btn = detail.findViewById(R.id.activity_book_detail_bottom_btn);
		// Clickable and visible are required together; either one alone does not count as loaded.
		waitFor(() -> btn.isClickable() && btn.getVisibility() == View.VISIBLE, 20000);
		return detail;
	}

	/** 付费书的购买回复：未登录 2004 提示登录；米币够时买下并下载；米币不足 2030 打开米币页 */
	@Test
	public void pricedBookReplies() {
		HomeActivity home = home();
		XingBookDetailActivity moon = detail(home, "bk1002");
		tap(moon.findViewById(R.id.activity_book_detail_bottom_btn));
		waitFor(() -> "您还没有登录".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// Logged out, the tap gives the login toast and writes no shelf record for bk1002.
		assertEquals(-1, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1002"));

		// 13800000002：300 米币，不是会员
		login("13800000002", "654321");
		XingBookDetailActivity friends = detail(home, "bk1004");
		tap(friends.findViewById(R.id.activity_book_detail_bottom_btn));
		// The test waits for state 4, which covers both buying and downloading; isPurchased then
		// confirms that the purchase was recorded.
		waitFor(() -> Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1004") == 4, 20000);
		assertTrue(PurchasedXingBook.isPurchased("bk1004"));

		XingBookDetailActivity again = detail(home, "bk1002");
		tap(again.findViewById(R.id.activity_book_detail_bottom_btn));
		// peek leaves the intent queued, so getNextStartedActivity can still read it on the next
		// line.
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 20000);
		assertEquals(XingbiAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您的金币不足~", ShadowToast.getTextOfLatestToast());
		// The refusal opens the coin page with a toast and leaves bk1002 undownloaded.
		assertEquals(-1, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1002"));
	}

	/** 记下下载进度 */
	static class Progress implements ViewDownloadListener {
		final List<Integer> percents;

		Progress(List<Integer> percents) {
			this.percents = percents;
		}

		@Override
		public void onProgress(String id, int percent) {
			percents.add(percent);
		}

		@Override
		public void onState(String id, int state) {
		}

		@Override
		public void onError(String id, int code) {
		}

		@Override
		public void onDelete(String id) {
		}

		@Override
		public void onCreateDownloadTask(String id) {
		}

		@Override
		public void onList() {
		}
	}
}
