package com.qm.group.activity;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.group.bean.Group;
import com.qm.group.helper.JoinedGroup;
import com.qm.park.activity.HomeActivity;
import com.qm.park.ui.MainSegmentUI;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 圈子页：资料与话题、按标签看话题、加入/退出（须登录）、签到、明星榜 */
public class GroupDetailActivityTest extends GroupTestBase {
	static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Taps the row of the group on the group home, as a finger taps its front view. */
	static void tapGroup(ListView lv, String name) {
		int row = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Group && name.equals(((Group) o).getName())) row = i;
		}
		final int pos = row;
		lv.setSelection(pos);
		waitFor(() -> lv.getChildAt(pos - lv.getFirstVisiblePosition()) != null, 5000);
		lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(R.id.swipeListview_front).performClick();
	}

	@Test
	public void joinsSignsInFiltersAndRanks() {
		HomeActivity home = home();
		login("13800000002", "654321");
		tapGroup(openGroupTab(home), "宝宝成长圈");
		GroupDetailActivity_New act = next(home);
		RecyclerView topics = act.findViewById(R.id.topic_recycler);
		waitFor(() -> "宝宝成长圈".equals(text(act, R.id.group_name_tv)) && topics.getAdapter().getItemCount() == 2, 10000);
		assertEquals("话题数:2", text(act, R.id.group_topic_number_tv));
		assertEquals("加入社区", text(act, R.id.group_change_btn));

		// 未加入不能签到；加入后签到，一天一次
		click(act, R.id.group_btn_sign);
		waitFor(() -> "加入圈子后才能签到哦！".equals(ShadowToast.getTextOfLatestToast()), 5000);
		click(act, R.id.group_change_btn);
		waitFor(() -> "退出社区".equals(text(act, R.id.group_change_btn)), 10000);
		assertTrue(JoinedGroup.isJoined("gp1001"));
		click(act, R.id.group_btn_sign);
		waitFor(() -> "签到成功^_^".equals(ShadowToast.getTextOfLatestToast()), 10000);
		click(act, R.id.group_btn_sign);
		waitFor(() -> "今天已经签过了，记得明天再来哦！".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// 按标签“育儿经验”：只剩置顶话题；标签栏只有一条
		ViewGroup segments = act.findViewById(R.id.topic_segment_ui_layout);
		MainSegmentUI tags = (MainSegmentUI) segments.getChildAt(0);
		views(tags, TextView.class).stream().filter(t -> "育儿经验".equals(t.getText().toString())).findFirst().get().performClick();
		waitFor(() -> topics.getAdapter().getItemCount() == 1, 10000);
		assertEquals(1, segments.getChildCount());

		// 明星榜：第一行是自己，重新加载不重复
		click(act, R.id.group_list_btn);
		GroupRankActivity rank = next(act);
		ListView ranks = ((com.handmark.pulltorefresh.library.PullToRefreshListView) rank.findViewById(R.id.group_my_lv_topic)).getRefreshableView();
		waitFor(() -> ranks.getVisibility() == View.VISIBLE && ranks.getAdapter().getCount() > 3, 10000);
		int rows = ranks.getAdapter().getCount();
		rank.loadingMoreData();
		waitFor(() -> loadingShown(rank), 5000);
		waitFor(() -> !loadingShown(rank), 10000);
		assertEquals(rows, ranks.getAdapter().getCount());

		// 退出
		click(act, R.id.group_change_btn);
		waitFor(() -> "加入社区".equals(text(act, R.id.group_change_btn)), 10000);
		assertFalse(JoinedGroup.isJoined("gp1001"));
	}
}
