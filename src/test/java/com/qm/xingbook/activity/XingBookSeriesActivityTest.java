/*
 * Follows a series block from the store's featured list into XingBookSeriesActivity, checks the
 * series title and its two books, then downloads the first free book from its row and opens it. A
 * separate check builds a series resource and verifies its large thumbnail URL.
 */
package com.qm.xingbook.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.common.Manager;
import com.qm.park.activity.OpenBookAct;
import com.qm.xingbook.ui.BlockXingBookItemUI_Series;
import com.qm.xingbook.ui.XingBookListItemUI;

import org.junit.Test;

import java.util.List;

/** 奇米书系列：精选里的系列打开它的书单，书单里的免费书一点即下载，下完可打开 */
public class XingBookSeriesActivityTest extends AppTestBase {

	@Test
	public void showsSeriesBooksAndDownloadsOne() {
		XingBookMainActivity store = XingBookMainActivityTest.openStore(home());
		ListView jx = XingBookMainActivityTest.list(store);
		// Exactly one series block must appear before it is clicked.
		waitFor(() -> views(jx, BlockXingBookItemUI_Series.class).size() == 1, 20000);
		views(jx, BlockXingBookItemUI_Series.class).get(0).performClick();
		XingBookSeriesActivity series = next(store);
		ListView list = views(series.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> views(list, XingBookListItemUI.class).size() == 2, 20000);
		String shown = texts(series.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小兔子系列|") && shown.contains("小兔子上幼儿园|") && shown.contains("小兔子交朋友|"));

		List<XingBookListItemUI> rows = views(list, XingBookListItemUI.class);
		Button option = rows.get(0).findViewById(R.id.tellstoryitemui_optionbtn);
		assertEquals("下载", option.getText().toString());
		// The first row is free, so its option button starts a download at once instead of opening
		// a detail page.
		option.performClick();
		// The button text changes from download to open when the book finishes, awaited for up to
		// 30 s.
		waitFor(() -> "打开".equals(option.getText().toString()), 30000);
		assertEquals(4, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("bk1003"));
		option.performClick();
		// Idling the main looper before reading the started activity lets the open action run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(series).getNextStartedActivity();
		assertEquals(OpenBookAct.class.getName(), open.getComponent().getClassName());
		assertEquals("bk1003", open.getStringExtra("com.qm.park.BOOK_ID"));
	}

	/** 系列的大图是它自己的封面 */
	@Test
	public void seriesBigThumbIsItsOwn() {
		// Type 0x8030 is built with the second argument true. With the thumb set to bs1001, the
		// large URL must end with that id's own .jpg file.
		XbResource series = XbResourceType.getResourceBean(0x8030, true);
		series.setThumb("bs1001");
		assertTrue(series.getThumbUrl(true), series.getThumbUrl(true).endsWith("/bs1001.jpg"));
	}
}
