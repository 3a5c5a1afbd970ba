/*
 * Works through a topic page, first as the group owner and then as an ordinary member. Twenty-one
 * replies are seeded so the topic spans two pages. The owner reads the first page and loads the
 * second, replies to a reply, likes, collects and reports the topic, then hides one reply and
 * deletes another. After logging in as the topic's author and reopening, delete and hide are gone
 * and the deleted reply is absent. posts unwraps the list's adapter, and row renders the post row
 * whose content starts with a given text.
 */
package com.qm.group.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.group.adapter.TopicPostAdapter;
import com.qm.group.bean.Post;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 话题详情：读主题与回复（分页）、表情显示为图、回复某条回复、点赞、收藏、举报；圈主删除与屏蔽回复，普通成员看不到这些操作 */
public class GroupTopicDetailTest extends GroupTestBase {
	static TopicPostAdapter posts(GroupTopicDetail act) {
		ListAdapter a = ((PullToRefreshListView) act.findViewById(R.id.group_topic_detail_lv)).getRefreshableView().getAdapter();
		// The list may wrap its adapter in a HeaderViewListAdapter, so both cases are handled to
		// reach the TopicPostAdapter.
		return (TopicPostAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	static GroupTopicDetail open(HomeActivity home, String topicId) {
		Intent intent = new Intent(home, GroupTopicDetail.class).putExtra(GroupTopicDetail.INTENT_TOPICID, topicId);
		GroupTopicDetail act = Robolectric.buildActivity(GroupTopicDetail.class, intent).setup().get();
		// More than two items means posts have arrived beyond the two non-post rows.
		waitFor(() -> posts(act).getCount() > 2, 10000);
		return act;
	}

	/** The row of the post whose content starts with the text. */
	static View row(GroupTopicDetail act, String text) {
		TopicPostAdapter a = posts(act);
		ListView lv = ((PullToRefreshListView) act.findViewById(R.id.group_topic_detail_lv)).getRefreshableView();
		// The first and last indexes are skipped because they are not Post rows. The method
		// returns null when nothing matches, which later assertions rely on.
		for (int i = 1; i < a.getCount() - 1; i++) {
			Post p = (Post) a.getItem(i);
			if (p.getContentString().startsWith(text)) return a.getView(i, null, lv);
		}
		return null;
	}

	@Test
	public void readsPagesRepliesAndManages() {
		HomeActivity home = home();
		for (int i = 1; i <= 21; i++) {
			// An empty target and a null title make these replies to tp1002 rather than new
			// topics.
			publish(10001, "tp1002", "", null, 0, "打卡第" + i + "天");
		}
		login("13800000003", "888888");
		openGroupTab(home);
		GroupTopicDetail act = open(home, "tp1002");
		assertEquals("宝宝第一次叫妈妈", ((TextView) act.findViewById(R.id.group_topic_detail_header_topicname)).getText().toString());
		// 第一页20条（含主题正文），表情码显示为图片
		assertEquals(20 + 2, posts(act).getCount());
		TextView congrats = (TextView) ((LinearLayout) row(act, "恭喜恭喜").findViewById(R.id.group_item_detail_post_content)).getChildAt(0);
		assertEquals(1, ((Spanned) congrats.getText()).getSpans(0, congrats.length(), ImageSpan.class).length);
		// 加载更多
		posts(act).getView(posts(act).getCount() - 1, null, null).performClick();
		// 24 posts = the 21 seeded replies plus 3 already in the topic, all present once the
		// second page is in.
		waitFor(() -> posts(act).getCount() == 24 + 2, 10000);
		assertNotNull(row(act, "打卡第21天"));

		// 回复某条回复
		row(act, "谢谢王老师").findViewById(R.id.group_item_detail_post_post).performClick();
		((EditText) act.findViewById(R.id.group_input_edit)).setText("不客气[微笑]");
		click(act, R.id.group_topic_detail_reply_send);
		// After sending, the list shows only its first page again, so the count is back to 20 + 2.
		waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && posts(act).getCount() == 22, 10000);
		// 新回复在第二页末尾，引用被回复的内容
		posts(act).getView(posts(act).getCount() - 1, null, null).performClick();
		waitFor(() -> row(act, "不客气") != null, 10000);
		assertEquals("谢谢王老师~", ((TextView) row(act, "不客气").findViewById(R.id.group_item_detail_post_target_content)).getText().toString());

		// 点赞、收藏
		TextView like = act.findViewById(R.id.group_topic_detail_header_like);
		like.performClick();
		// The like counter must read 1 after this single like.
		waitFor(() -> "1".equals(like.getText().toString()), 10000);
		TextView collect = act.findViewById(R.id.group_topic_detail_header_collect);
		collect.performClick();
		waitFor(() -> "取消收藏".equals(collect.getText().toString()), 10000);

		// 举报
		tapOption(act.findViewById(R.id.group_topic_detail_title));
		// Choosing item 0 of the report dialog sends the report.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// 圈主屏蔽、删除回复
		row(act, "谢谢王老师").findViewById(R.id.group_item_detail_post_hide).performClick();
		waitFor(() -> "取消屏蔽".equals(((TextView) row(act, "谢谢王老师").findViewById(R.id.group_item_detail_post_hide)).getText().toString()), 10000);
		row(act, "打卡第1天").findViewById(R.id.group_item_detail_post_del).performClick();
		// ID_MSGBOX_BTN1 confirms the delete in the app's message box.
		click(act, R.id.ID_MSGBOX_BTN1);
		waitFor(() -> row(act, "打卡第1天") == null, 10000);

		// 普通成员（楼主）：没有删除与屏蔽，被删除的回复已不在
		login("13800000001", "123456");
		openGroupTab(home);
		// A fresh topic page is built after the login, so it loads with the member's rights.
		GroupTopicDetail member = open(home, "tp1002");
		assertEquals(View.GONE, member.findViewById(R.id.group_topic_detail_header_del).getVisibility());
		View row = row(member, "恭喜恭喜");
		assertEquals(View.GONE, row.findViewById(R.id.group_item_detail_post_del).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.group_item_detail_post_hide).getVisibility());
		// The delete happened on the server: the reply is missing for another user too, while
		// 打卡第2天 remains.
		assertNull(row(member, "打卡第1天"));
		assertNotNull(row(member, "打卡第2天"));
	}
}
