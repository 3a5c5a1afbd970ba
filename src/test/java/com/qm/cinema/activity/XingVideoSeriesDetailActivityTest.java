/*
 * Drives the cinema series page from the home screen. openSeries goes through the cinema's picks
 * tab to the only series block, opens it, and waits until both episodes are listed; it is public
 * and static so other tests can reuse it. The test then checks the header texts, collects the
 * series, confirms the collected state after a reload, and opens the brief screen.
 */
package com.qm.cinema.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.cinema.ui.BlockVideoItemUI_Series;
import com.qm.park.activity.HomeActivity;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.helper.CollectedRes;

import org.junit.Test;

/** 剧集详情（r/xl.do）：剧集信息和分集，收藏剧集（r/sc.do），简介页（XingVideoBriefAct）显示剧集的介绍 */
public class XingVideoSeriesDetailActivityTest extends AppTestBase {

	/** 奇米影院 → 精选 → 剧集「小猪一家」，等到两集都列出 */
	public static XingVideoSeriesDetailActivity openSeries(HomeActivity home) {
		XingVideoMainActivity cinema = XingVideoMainActivityTest.openCinema(home);
		((CommonMainTitleUI) cinema.findViewById(R.id.hometitleui)).setSelected(1);
		ListView main = views(cinema.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> views(main, BlockVideoItemUI_Series.class).size() == 1, 10000);
		views(main, BlockVideoItemUI_Series.class).get(0).performClick();
		XingVideoSeriesDetailActivity act = next(cinema);
		View root = act.getWindow().getDecorView();
		waitFor(() -> views(root, BlockVideoItemUI_DianYing.class).size() >= 1, 10000);
		ListView list = views(root, ListView.class).get(0);
		// ListView only creates rows near the visible area, so scrolling to the last row binds the
		// episode rows that texts(list) reads.
		list.setSelection(list.getCount() - 1);
		// texts follows each text with a "|", hence the bars in the expected episode titles.
		waitFor(() -> texts(list).contains("第1集 泥坑|") && texts(list).contains("第2集 野餐|"), 5000);
		return act;
	}

	@Test
	public void seriesEpisodesCollectAndBrief() {
		XingVideoSeriesDetailActivity act = openSeries(home());
		View root = act.getWindow().getDecorView();
		assertEquals("小猪一家", ((TextView) root.findViewById(R.id.xingcinema_detail_listheader_title)).getText().toString());
		assertEquals("©奇米动画", ((TextView) root.findViewById(R.id.xingcinema_detail_listheader_owner)).getText().toString());

		TextView collect = (TextView) root.findViewById(R.id.xingcinema_detail_listheader_collecttext);
		assertEquals("收藏专辑", collect.getText().toString());
		collect.performClick();
		waitFor(() -> "取消收藏".equals(collect.getText().toString()), 5000);
		// The local record is cleared first, so the assertion passes only if checkData succeeds
		// and the reloaded data holds vs1001.
		CollectedRes.clear();
		assertTrue(CollectedRes.checkData() && CollectedRes.isCollected("vs1001"));

		click(act, R.id.xingcinema_detail_listheader_brief);
		XingVideoBriefAct brief = next(act);
		assertEquals("小猪一家的日常故事，共两集。", ((TextView) brief.findViewById(R.id.xingcinema_brief_tv_brief)).getText().toString());
	}
}
