/*
 * Tests the downloaded-books shelf reached from the fourth bottom tab. Its single book row opens
 * the reader with the book's id. Selecting and deleting it in edit mode clears both the database
 * state and the book file, and the load-more row leads to the store.
 */
package com.qm.xingbook.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.xingbook.ui.XingBookListItemUI;

import org.junit.Test;

import java.io.File;

/** 我下载的奇米书：启动时恢复的预置书在书架上，可打开、删除，底部进入商店 */
public class MyDownXingBookActivityTest extends AppTestBase {
	/**
	 * The preset book's id, used both as the BOOK_ID extra and as the .orf file name under
	 * BOOK_SHELF_PATH.
	 */
	static final String PRESET = "18340d99773049c199dfd0bfdd07a12b-128-3";

	/** 我的（底栏第四项）里的「我的图书」 */
	public static MyDownXingBookActivity openShelf(HomeActivity home) {
		// Child 1 of the bottom bar holds the tab buttons, and index 3 is the fourth. The my-books
		// button exists only after that tab loads, hence the wait.
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1);
		bar.getChildAt(3).performClick();
		waitFor(() -> home.findViewById(R.id.BTN_ID_MY_BOOK) != null, 10000);
		click(home, R.id.BTN_ID_MY_BOOK);
		return next(home);
	}

	@Test
	public void showsOpensAndDeletesShelfBooks() {
		HomeActivity home = home();
		MyDownXingBookActivity shelf = openShelf(home);
		ListView list = views(shelf.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> views(list, XingBookListItemUI.class).size() == 1, 10000);
		assertTrue(texts(list), texts(list).contains("小星星的一天|"));

		Button option = list.findViewById(R.id.tellstoryitemui_optionbtn);
		assertEquals("打开", option.getText().toString());
		option.performClick();
		Intent open = shadowOf(shelf).getNextStartedActivity();
		assertEquals(OpenBookAct.class.getName(), open.getComponent().getClassName());
		assertEquals(PRESET, open.getStringExtra("com.qm.park.BOOK_ID"));

		// 编辑 → 选中 → 删除
		click(shelf, R.id.parkeditlayout_edit);
		XingBookListItemUI row = views(list, XingBookListItemUI.class).get(0);
		// rowClick finds the row's plain clickable area, which selects the row while edit mode is
		// on.
		XingBookMainActivityTest.rowClick(row).performClick();
		click(shelf, R.id.parkeditlayout_delete);
		waitFor(() -> views(list, XingBookListItemUI.class).isEmpty(), 10000);
		// The database state must read -1 again and the .orf file must be gone, so deletion
		// removes both the record and the file.
		assertEquals(-1, Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState(PRESET));
		assertFalse(new File(Constant.BOOK_SHELF_PATH + PRESET + ".orf").exists());

		// Even with the shelf empty, the load-more row opens XingBookMainActivity.
		views(list, LoadingMoreUI.class).get(0).performClick();
		assertEquals(XingBookMainActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}
}
