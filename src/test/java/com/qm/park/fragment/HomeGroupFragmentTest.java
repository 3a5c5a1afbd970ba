/*
 * Checks the community tab with a second account. At first no group is joined; the test joins a
 * recommended group with its row button, then reloads the fragment to see that the server kept the
 * join. It then opens the catalog from the bottom button and picks a category. rowOf scans the
 * adapter for the first Group item with the given name, skips items that are not groups, and
 * returns the item's position or -1.
 */
package com.qm.park.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.group.activity.GroupTestBase;
import com.qm.group.activity.GroupListActivity;
import com.qm.group.bean.Group;
import com.qm.group.helper.JoinedGroup;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;

/** 社区首页：我的圈子与推荐圈子，滑出按钮加入圈子；“添加圈子”进入圈子列表，按分类看圈子 */
public class HomeGroupFragmentTest extends GroupTestBase {
	private static int rowOf(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Group && name.equals(((Group) o).getName())) return i;
		}
		return -1;
	}

	@Test
	public void joinsRecommendedGroupAndBrowsesCatalog() {
		HomeActivity home = home();
		login("13800000002", "654321");
		ListView lv = openGroupTab(home);
		String shown = texts(lv);
		assertTrue(shown, shown.contains("我的圈子(0)") && shown.contains("亲子活动报名"));
		int row = rowOf(lv, "绘本共读");
		// The row must come after position 0, so the group has to be listed below the first item.
		assertTrue(row > 0);
		assertFalse(((Group) lv.getAdapter().getItem(row)).isJoin);

		// 滑出的“加入”按钮
		View rowView = lv.getAdapter().getView(row, null, lv);
		TextView btn = rowView.findViewById(R.id.ID_BTN);
		assertEquals("加入", btn.getText().toString());
		btn.performClick();
		waitFor(() -> JoinedGroup.isJoined("gp1002") && texts(lv).contains("我的圈子(1)"), 10000);

		// 重新加载：服务器记下了加入
		((IHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.homecontentview)).relaod();
		// A reload replaces the list's contents, so the adapter and the row position are looked up
		// again instead of reused.
		waitFor(() -> lv.getAdapter() != null && rowOf(lv, "绘本共读") > 0 && texts(lv).contains("我的圈子(1)"), 10000);
		assertTrue(((Group) lv.getAdapter().getItem(rowOf(lv, "绘本共读"))).isJoin);

		// 底部“添加圈子”进入圈子列表
		View more = lv.findViewById(R.id.ID_BOTTOM_BTN);
		// When the bottom button is not among the list's current children, it is taken from a
		// fresh view of the last adapter row.
		if (more == null) more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.ID_BOTTOM_BTN);
		more.performClick();
		GroupListActivity list = next(home);
		ListView catalogs = list.findViewById(R.id.group_list_lv_catalog);
		ListView groups = list.findViewById(R.id.group_list_lv_group);
		waitFor(() -> catalogs.getAdapter().getCount() == 3 && groups.getAdapter().getCount() > 0, 10000);
		// Selecting catalog position 1 must list the joined group first, with its joined flag set.
		catalogs.performItemClick(null, 1, 1);
		Group g = (Group) groups.getAdapter().getItem(0);
		assertEquals("绘本共读", g.getName());
		assertTrue(g.isJoin);
	}
}
