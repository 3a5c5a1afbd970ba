/*
 * Walks the picture-book home from the paradise page's windmill through its three title tabs:
 * ranking with a re-sort, featured, and the filtered, paged full list. It then opens a row and
 * collects the book. Before the full-list tab loads, its page size is forced to one through
 * reflection on the activity's search condition. As a result, the tab load and the filter each
 * return one row, and load-more adds a second. Finally the collection is read back through
 * NewParkService.
 */
package com.qm.huiben.activity;

import static org.junit.Assert.*;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.huiben.ui.BlockHuibenListItemUI;
import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.activity.MyLeyuanActivity;
import com.qm.park.bean.SearchCondition;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.common.ui.FilterShowLineUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.service.NewParkService;
import com.qm.ui.HomeView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 绘本推荐：排行（r/ph.do）、精选（r/jx.do）、按筛选分页的全部（r/ss.do），从行打开绘本并收藏 */
public class HuibenMainActivityTest extends AppTestBase {
	/**
	 * Returns the first TextView under root, in views order, whose trimmed text matches. Otherwise
	 * it fails with all shown texts in the message.
	 */
	static View text(View root, String text) {
		for (TextView tv : views(root, TextView.class)) if (text.equals(tv.getText().toString().trim())) return tv;
		throw new AssertionError("no text " + text + " in " + texts(root));
	}

	static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Takes each row's title as the first child of its second child. Every name is followed by
		// a comma, so three rows give "a,b,c," with a trailing comma.
		for (BlockHuibenListItemUI row : views(list, BlockHuibenListItemUI.class)) sb.append(((TextView) ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(0)).getText()).append(',');
		return sb.toString();
	}

	@Test
	public void rankedFeaturedFilteredPagesAndCollectFromARow() throws Exception {
		home();
		// 我的乐园的风车：绘本
		MyLeyuanActivity leyuan = Robolectric.buildActivity(MyLeyuanActivity.class).setup().get();
		// Calls the windmill handler directly with the constant minus 10 as its argument.
		views(leyuan.getWindow().getDecorView(), HomeView.class).get(0).onWindmillClicked(HomeView.FUNCTION_WM_HUIBEN - 10);
		HuibenMainActivity act = next(leyuan);
		View root = act.getWindow().getDecorView();
		ListView list = views(root, ListView.class).get(0);
		CommonMainTitleUI title = (CommonMainTitleUI) act.findViewById(R.id.hometitleui);

		waitFor(() -> views(list, BlockHuibenListItemUI.class).size() == 3, 10000);
		assertEquals("好饿的毛毛虫,大卫不可以,还没做好的绘本,", names(list));
		((View) text(root, "最新上架").getParent()).performClick();
		waitFor(() -> names(list).equals("好饿的毛毛虫,还没做好的绘本,大卫不可以,"), 2000);

		title.setSelected(1);
		waitFor(() -> texts(list).contains("绘本推荐|") && views(list, BlockHuibenListItemUI.class).size() == 3, 10000);

		// 全部：每页一本，分类「自然」，再加载下一页
		Field f = BaseXbMainActivity.class.getDeclaredField("condition");
		f.setAccessible(true);
		((SearchCondition) f.get(act)).setLimit(1);
		title.setSelected(2);
		waitFor(() -> views(list, BlockHuibenListItemUI.class).size() == 1, 10000);
		views(root, FilterShowLineUI.class).get(0).performClick();
		DrawerLayout drawer = views(root, DrawerLayout.class).get(0);
		// 抽屉滑出的动画帧（Robolectric 不绘制）
		waitFor(() -> {
			// computeScroll advances the drawer's scroller on every poll. Robolectric draws no
			// frames, so without it isDrawerOpen would stay false.
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.RIGHT) && texts(root).contains("自然|");
		}, 3000);
		text(root, "自然").performClick();
		click(act, R.id.main_right_drawer_right_btn);
		// The second r/ss.do request is the filtered one, and it still returns a single row.
		waitFor(() -> server.requests("r/ss.do") == 2 && views(list, BlockHuibenListItemUI.class).size() == 1, 10000);
		// The loading-more row fetches the next page. The list then holds 2 rows.
		views(list, LoadingMoreUI.class).get(0).performClick();
		waitFor(() -> views(list, BlockHuibenListItemUI.class).size() == 2, 10000);
		assertEquals("好饿的毛毛虫,还没做好的绘本,", names(list));

		// 点行打开绘本，在播放界面收藏
		views(list, BlockHuibenListItemUI.class).get(0).performClick();
		OpenHuibenAct open = next(act);
		// OpenHuibenAct finishes itself after starting the reader, which next(open) then builds.
		waitFor(open::isFinishing, 10000);
		HuibenReadingActivity reader = next(open);
		// The collect control's second child is its label, which switches between 收藏 and 已收藏.
		TextView collect = (TextView) ((android.view.ViewGroup) reader.findViewById(R.id.rightcrdui_collect)).getChildAt(1);
		assertEquals("收藏", collect.getText().toString());
		click(reader, R.id.rightcrdui_collect);
		waitFor(() -> "已收藏".equals(collect.getText().toString()), 5000);
		LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> mine = new LinkedHashMap<>();
		// wd fills mine from the server. The first block must list only hb1001, the book just
		// collected.
		NewParkService.wd(mine, 0xC070, 0);
		List<Object> books = mine.values().iterator().next();
		assertEquals(1, books.size());
		assertEquals("hb1001", ((com.qm.bean.XbResource) books.get(0)).getOrid());
	}
}
