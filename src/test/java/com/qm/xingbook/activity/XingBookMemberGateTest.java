/*
 * Logs in as a non-member and opens the store's full list through the featured block's more link.
 * Tapping the priced book's option button must open the detail screen without writing a shelf
 * record. After logging in as a member and waiting for member status, the same button must
 * download the book without starting any activity.
 */
package com.qm.xingbook.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.park.helper.DatabaseHelper;
import com.qm.xingbook.ui.XingBookListItemUI;

import org.junit.Test;

/** 会员门槛：没买的收费书（月亮船 300 米币），非会员点下载打开详情页，会员直接下载 */
public class XingBookMemberGateTest extends AppTestBase {

	private static XingBookListItemUI row(ListView list, String name) {
		for (XingBookListItemUI r : views(list, XingBookListItemUI.class))
			if (texts(r).contains(name + "|"))
				return r;
		return null;
	}

	@Test
	public void pricedBookOpensDetailForNonMemberDownloadsForMember() {
		HomeActivity home = home();
		settle();
		login("13800000002", "654321");
		// 乐园 → 奇米书 → 编辑推荐「更多」（全部）
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(1).performClick();
		waitFor(() -> home.findViewById(1) != null, 5000);
		home.findViewById(1).performClick();
		XingBookMainActivity store = next(home);
		ListView list = views(store.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> !views(list, XbResBlockTitleUI.class).isEmpty(), 10000);
		views(list, XbResBlockTitleUI.class).get(0).getChildAt(1).performClick();
		waitFor(() -> row(list, "月亮船") != null, 10000);
		settle();

		row(list, "月亮船").findViewById(R.id.tellstoryitemui_optionbtn).performClick();
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(XingBookDetailActivity.class.getName(), detail.getComponent().getClassName());
		DatabaseHelper db = Manager.getInstance(store).getDatabaseHelper();
		assertEquals(-1, db.getShelfBookDownState("bk1002"));

		login("13800000001", "123456"); // 会员
		// The wait covers the identity update to a member id, so the button is not pressed while
		// the old account is still in effect.
		waitFor(() -> Manager.getIdentify().isSuchMember(Constant.MEMBERIDS), 10000);
		row(list, "月亮船").findViewById(R.id.tellstoryitemui_optionbtn).performClick();
		// The member path downloads the book straight away, and the test waits for state 4.
		waitFor(() -> db.getShelfBookDownState("bk1002") == 4, 15000);
		// No started activity proves that the member path skipped the detail screen.
		assertNull(shadowOf(store).getNextStartedActivity());
	}
}
