/*
 * Walks the two kinds of group screen. The first test opens the new-style group page from the
 * group tab and checks that signing in needs membership. It joins, signs in once for the day,
 * filters topics by a tag, checks that loading more ranks adds no duplicate rows, and leaves the
 * group. The second test seeds 21 topics and reaches the older group page through the full group
 * list. There it pages through topics, filters by a tag, opens the group info and checks the
 * owner's publish intent.
 */
package com.qm.group.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.group.bean.Group;
import com.qm.group.bean.Topic;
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
		// If no row matches, row stays -1 and the lookups below fail; when several rows match, the
		// last one wins.
		int row = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Group && name.equals(((Group) o).getName())) row = i;
		}
		final int pos = row;
		// Child views exist only for visible rows, so the adapter position is shifted by the first
		// visible position before getChildAt.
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
		// The name and the two topics arrive from separate loads, so the test waits for both
		// before reading the page.
		waitFor(() -> "宝宝成长圈".equals(text(act, R.id.group_name_tv)) && topics.getAdapter().getItemCount() == 2, 10000);
		assertEquals("话题数:2", text(act, R.id.group_topic_number_tv));
		assertEquals("加入社区", text(act, R.id.group_change_btn));

		// 未加入不能签到；加入后签到，一天一次
		click(act, R.id.group_btn_sign);
		waitFor(() -> "加入圈子后才能签到哦！".equals(ShadowToast.getTextOfLatestToast()), 5000);
		click(act, R.id.group_change_btn);
		waitFor(() -> "退出社区".equals(text(act, R.id.group_change_btn)), 10000);
		// The local joined-group record is updated along with the button label.
		assertTrue(JoinedGroup.isJoined("gp1001"));
		click(act, R.id.group_btn_sign);
		waitFor(() -> "签到成功^_^".equals(ShadowToast.getTextOfLatestToast()), 10000);
		click(act, R.id.group_btn_sign);
		waitFor(() -> "今天已经签过了，记得明天再来哦！".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// 按标签“育儿经验”：只剩置顶话题；标签栏只有一条
		ViewGroup segments = act.findViewById(R.id.topic_segment_ui_layout);
		MainSegmentUI tags = (MainSegmentUI) segments.getChildAt(0);
		// The tag TextView is picked by its label, and get() fails the test if that tag is
		// missing.
		clickUntil(views(tags, TextView.class).stream().filter(t -> "育儿经验".equals(t.getText().toString())).findFirst().get(),
				() -> topics.getAdapter().getItemCount() == 1);
		assertEquals(1, segments.getChildCount());

		// 明星榜：第一行是自己，重新加载不重复
		click(act, R.id.group_list_btn);
		GroupRankActivity rank = next(act);
		// getRefreshableView unwraps the pull-to-refresh wrapper to reach the plain ListView.
		ListView ranks = ((com.handmark.pulltorefresh.library.PullToRefreshListView) rank.findViewById(R.id.group_my_lv_topic)).getRefreshableView();
		waitFor(() -> ranks.getVisibility() == View.VISIBLE && ranks.getAdapter().getCount() > 3, 10000);
		// Row count after the first load; after loading more it must be unchanged, which shows no
		// rows were appended twice.
		int rows = ranks.getAdapter().getCount();
		rank.loadingMoreData();
		// Idling the main looper runs the work that loadingMoreData posted, so the second request
		// goes out.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> server.requests("group/listRank.do") == 2, 10000);
		// The second listRank.do request plus the loading bar disappearing mark the reload as
		// finished.
		waitFor(() -> !loadingShown(rank), 10000);
		assertEquals(rows, ranks.getAdapter().getCount());

		// 退出
		click(act, R.id.group_change_btn);
		waitFor(() -> "加入社区".equals(text(act, R.id.group_change_btn)), 10000);
		assertFalse(JoinedGroup.isJoined("gp1001"));
	}

	/** 圈子列表进入的圈子页：话题分页、按标签、圈子详情（规则中的表情为图），圈主发帖时可设回复权限 */
	@Test
	public void listPagePagesTopicsAndShowsInfo() {
		HomeActivity home = home();
		// With the topic already there, this makes 22 non-pinned topics: 20 on the first page and
		// 2 on the next.
		for (int i = 1; i <= 21; i++) {
			publish(10001, null, "gp1001", "成长记录" + i, 2, "第" + i + "篇");
		}
		login("13800000003", "888888");
		ListView lv = openGroupTab(home);
		// The group tab's last row is rendered straight from the adapter to reach its bottom
		// button, which opens the full group list.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.ID_BOTTOM_BTN).performClick();
		GroupListActivity list = next(home);
		ListView groups = list.findViewById(R.id.group_list_lv_group);
		waitFor(() -> groups.getAdapter().getCount() > 0, 10000);
		// Position 0 is 宝宝成长圈, as the wait below checks.
		groups.performItemClick(null, 0, 0);
		GroupDetailActivity act = next(list);
		ListView topics = ((PullToRefreshListView) act.findViewById(R.id.group_detail_lv_topic)).getRefreshableView();
		waitFor(() -> "宝宝成长圈".equals(text(act, R.id.group_detail_tv_name)) && topics.getAdapter().getCount() > 20, 10000);
		ListAdapter a = ((HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter();
		// One pinned topic, a first page of 20, and one load-more row.
		assertEquals(1 + 20 + 1, a.getCount());
		assertTrue(((Topic) a.getItem(0)).isTop);

		// 加载更多：还有2个话题，再加载就没有了
		View more = a.getView(a.getCount() - 1, null, topics);
		// After the second page, 22 topics sit between the pinned row and the footer.
		clickUntil(more, () -> a.getCount() == 1 + 22 + 1);
		// The next click finds nothing more, and the footer text changes.
		clickUntil(more, () -> texts(more).contains("暂无更多话题~"));

		// 标签“求助”：没有话题，只有置顶
		LinearLayout tags = act.findViewById(R.id.group_detail_ll_tags);
		// A count of 2 is the pinned topic plus the footer row.
		clickUntil(views(tags, TextView.class).stream().filter(t -> "求助".equals(t.getText().toString())).findFirst().get(), () -> a.getCount() == 2);

		// 圈子详情
		click(act, R.id.group_detail_img_groupicon);
		GroupInfoActivity info = next(act);
		assertEquals("育儿", text(info, R.id.group_info_tv_catalog));
		TextView rule = info.findViewById(R.id.group_info_tv_rule);
		// A single ImageSpan means the emoticon code in the rule text is drawn as an image.
		assertEquals(1, ((Spanned) rule.getText()).getSpans(0, rule.length(), ImageSpan.class).length);

		// 圈主发帖：可选回复权限，默认为圈子设定
		tapPublish(act.findViewById(R.id.group_detail_title));
		// tapPublish may tap several times; peek leaves the intent in place.
		Intent publish = shadowOf(act).peekNextStartedActivity();
		assertEquals(GroupTopicPublish.class.getName(), publish.getComponent().getClassName());
		// The -1 default shows the extra is present, and 0 is the value it carries.
		assertEquals(0, publish.getIntExtra(GroupTopicPublish.INTENT_DEFAULT_LIMIT, -1));
	}
}
