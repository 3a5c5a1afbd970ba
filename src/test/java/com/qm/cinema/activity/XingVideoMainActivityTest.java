/*
 * Opens 奇米影院 from the home bottom bar and checks its ranking, featured and filtered all tabs,
 * which share one ListView. openCinema taps the bar's second entry, waits for the view with id 5
 * and returns the activity that starts. The test then follows the featured block's more link into
 * the all tab with a 0-3岁 filter and pages through it.
 */
package com.qm.cinema.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.cinema.ui.BlockVideoItemUI_Series;
import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.activity.HomeActivity;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.common.ui.XbResBlockTitleUI;

import org.junit.Test;

import java.lang.reflect.Field;

/** 奇米影院：排行（r/ph.do）、精选（r/jx.do）和带筛选、分页的全部（r/ss.do） */
public class XingVideoMainActivityTest extends AppTestBase {

	/** 主界面 → 乐园 → 奇米影院 */
	public static XingVideoMainActivity openCinema(HomeActivity home) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(1).performClick();
		waitFor(() -> home.findViewById(5) != null, 5000);
		home.findViewById(5).performClick();
		return next(home);
	}

	@Test
	public void rankedFeaturedAndFilteredPagedLists() throws Exception {
		XingVideoMainActivity act = openCinema(home());
		ListView list = views(act.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> views(list, BlockVideoItemUI_DianYing.class).size() == 4, 10000);
		assertTrue(texts(act.getWindow().getDecorView()).contains("热门排行|好评排行|最新上架|"));
		assertTrue(texts(list), texts(list).contains("森林音乐会|33|第1集 泥坑|31|第2集 野餐|18|海底世界|"));

		CommonMainTitleUI tabs = (CommonMainTitleUI) act.findViewById(R.id.hometitleui);
		tabs.setSelected(1);
		waitFor(() -> views(list, BlockVideoItemUI_Series.class).size() == 1, 10000);
		assertTrue(texts(list), texts(list).contains("精彩视频|") && texts(list).contains("热门剧集|") && texts(list).contains("共2集|小猪一家|"));

		// 「精彩视频」的更多 → 全部（年龄 0-3岁），每页两条，再加载下一页
		Field f = BaseXbMainActivity.class.getDeclaredField("condition");
		f.setAccessible(true);
		((SearchCondition) f.get(act)).setLimit(2);
		views(list, XbResBlockTitleUI.class).get(0).getChildAt(1).performClick();
		waitFor(() -> act.getAllAdapter().hasData(), 10000);
		// The more link switches the tabs to index 2 and carries the 0-3岁 age filter, which the
		// filter bar shows.
		assertEquals(2, tabs.getSelectedIndex());
		assertTrue(texts(act.getWindow().getDecorView()).contains("筛选|0-3岁|"));
		assertEquals(2, views(list, BlockVideoItemUI_DianYing.class).size());
		views(list, LoadingMoreUI.class).get(0).performClick();
		waitFor(() -> views(list, BlockVideoItemUI_DianYing.class).size() == 3, 10000);
		assertTrue(texts(list), texts(list).contains("森林音乐会|33|第1集 泥坑|31|第2集 野餐|"));
		assertFalse(texts(list).contains("海底世界"));
	}
}
