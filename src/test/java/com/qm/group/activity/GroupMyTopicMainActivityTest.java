/*
 * Checks the "my topics" hub of the community. A reply to the parent's post is seeded, and the
 * hub's four counters are read. Each of the hub's four rows then opens a list screen whose texts
 * are checked, and a topic row under "my published" opens GroupTopicDetail. list() waits until a
 * screen's pull-to-refresh list is bound, has text and is shown; open() clicks a hub row by its
 * view id.
 */
package com.qm.group.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;

/** 我的话题：我发布的、我回复的、回复我的、我收藏的，各进列表，点一条进话题页 */
public class GroupMyTopicMainActivityTest extends GroupTestBase {
	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The loaded list of a "my" screen and the texts of its rows. */
	static ListView list(Activity act) {
		ListView lv = ((PullToRefreshListView) act.findViewById(R.id.group_my_lv_topic)).getRefreshableView();
		// All three conditions are required, since the adapter can be set before any rows are
		// bound or before the list becomes visible.
		waitFor(() -> lv.getAdapter() != null && texts(lv).length() > 0 && lv.isShown(), 10000);
		return lv;
	}

	/** Opens the screen of a row of 我的话题 and returns it. */
	static Activity open(GroupMyTopicMainActivity main, int row) {
		click(main, row);
		return next(main);
	}

	@Test
	public void listsMyTopicsPostsRepliesAndCollections() {
		HomeActivity home = home();
		login("13800000001", "123456");
		// User 10003 replies 不客气 to post ps1002 of topic tp1002, which gives the logged-in user
		// one new reply.
		publish(10003, "tp1002", "ps1002", null, 0, "不客气");
		ListView groups = openGroupTab(home);
		views(groups, TextView.class).stream().filter(t -> "我的话题 >".equals(t.getText().toString())).findFirst().get().performClick();
		GroupMyTopicMainActivity main = next(home);
		// Waiting on the published counter lets the info block finish loading before the other
		// counters are read.
		waitFor(() -> "2".equals(text(main, R.id.group_minetopic_info_mypublish)), 10000);
		assertEquals("1", text(main, R.id.group_minetopic_info_minepost));
		assertEquals("1条新回复", text(main, R.id.group_minetopic_info_postmine));
		assertEquals("1", text(main, R.id.group_minetopic_info_collect));

		// 我发布的：点一条进话题页
		Activity mine = open(main, R.id.group_minetopic_mypublish);
		ListView lv = list(mine);
		assertTrue(texts(lv), texts(lv).contains("宝宝第一次叫妈妈") && texts(lv).contains("本周共读：好饿的毛毛虫"));
		// Rows that are not Topic beans are skipped, and only the first topic row is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof com.qm.group.bean.Topic) {
				lv.performItemClick(null, i, i);
				break;
			}
		}
		Intent topic = shadowOf(mine).getNextStartedActivity();
		assertEquals(GroupTopicDetail.class.getName(), topic.getComponent().getClassName());

		// 我回复的
		assertTrue(texts(list(open(main, R.id.group_minetopic_minepost))).contains("谢谢王老师~"));
		// 回复我的：回复我的贴子
		String toMe = texts(list(open(main, R.id.group_minetopic_postmine)));
		assertTrue(toMe, toMe.contains("不客气") && toMe.contains("回复我的贴子：谢谢王老师~"));
		// 我收藏的
		assertTrue(texts(list(open(main, R.id.group_minetopic_collect))).contains("欢迎来到宝宝成长圈"));
	}
}
