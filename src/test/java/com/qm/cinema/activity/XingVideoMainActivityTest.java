package com.qm.cinema.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.cinema.ui.BlockVideoItemUI_Series;
import com.qm.park.activity.HomeActivity;
import com.qm.park.common.ui.CommonMainTitleUI;

import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.ui.FilterShowLineUI;
import com.qm.park.common.ui.LoadingMoreUI;

import org.junit.Test;

import java.lang.reflect.Field;

public class XingVideoMainActivityTest extends AppTestBase {

	/** 主界面 → 乐园 → 奇米影院 */
	static XingVideoMainActivity openCinema(HomeActivity home) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(1).performClick();
		waitFor(() -> home.findViewById(5) != null, 5000);
		home.findViewById(5).performClick();
		return next(home);
	}

	static View text(View root, String text) {
		for (android.widget.TextView tv : views(root, android.widget.TextView.class)) if (text.equals(tv.getText().toString().trim())) return tv;
		throw new AssertionError("no text " + text + " in " + texts(root));
	}

	@Test
	public void rankedFeaturedAndFilteredPagedLists() throws Exception {
		XingVideoMainActivity act = openCinema(home());
		View root = act.getWindow().getDecorView();
		ListView list = views(root, ListView.class).get(0);
		waitFor(() -> !views(list, BlockVideoItemUI_DianYing.class).isEmpty(), 10000);
		System.out.println("PH " + texts(root));
		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(1);
		waitFor(() -> !views(list, BlockVideoItemUI_Series.class).isEmpty(), 10000);
		System.out.println("JX " + texts(root));
		// 全部：每页两条，筛选 0-3岁，再加载下一页
		Field f = BaseXbMainActivity.class.getDeclaredField("condition");
		f.setAccessible(true);
		((SearchCondition) f.get(act)).setLimit(2);
		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(2);
		waitFor(() -> act.getAllAdapter().hasData(), 10000);
		System.out.println("ALL0 " + texts(list));
		views(root, FilterShowLineUI.class).get(0).performClick();
		waitFor(() -> texts(root).contains("0-3岁"), 5000);
		text(root, "0-3岁").performClick();
		click(act, R.id.main_right_drawer_right_btn);
		waitFor(() -> texts(list).contains("0-3岁") && views(list, BlockVideoItemUI_DianYing.class).size() == 2, 10000);
		System.out.println("ALL1 " + texts(list));
		views(list, LoadingMoreUI.class).get(0).performClick();
		waitFor(() -> views(list, BlockVideoItemUI_DianYing.class).size() == 3, 10000);
		System.out.println("ALL2 " + texts(list));
	}
}
