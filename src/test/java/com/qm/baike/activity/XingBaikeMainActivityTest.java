/*
 * Covers the baike flow from list to detail to comments after logging in. The list activity is
 * built straight from an intent, and its entries are checked by title and expert name. The first
 * entry opens the detail. Repeated trips to the comment screen then post a comment, a reply to it
 * and a plain comment. The two comments overloads split the work: the detail version opens the
 * comment screen and waits for it, and the other returns the list's data adapter, which comment
 * and row search by content prefix.
 */
package com.qm.baike.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.AppTestBase;
import com.qm.baike.bean.BaikeBean;
import com.qm.baike.ui.BaikeListItemUI;
import com.qm.group.bean.Post;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 育儿百科：列表（r/ss.do t=208），详情（点赞、专家框），评论（读、评论、回复某条评论） */
public class XingBaikeMainActivityTest extends AppTestBase {
	static ListAdapter comments(BaikeCommentActivity act) {
		ListAdapter a = ((PullToRefreshListView) act.findViewById(R.id.group_topic_detail_lv)).getRefreshableView().getAdapter();
		// The pull-to-refresh list can wrap its adapter in a HeaderViewListAdapter. Unwrapping it
		// makes positions index the data items only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static Post comment(BaikeCommentActivity act, String text) {
		ListAdapter a = comments(act);
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Matches by prefix and returns the first hit, or null when none matches, so callers
			// can also assert absence.
			if (o instanceof Post && ((Post) o).getContentString().startsWith(text)) return (Post) o;
		}
		return null;
	}

	@Test
	public void readsLikesAndComments() {
		HomeActivity home = home();
		login("13800000001", "123456");
		XingBaikeMainActivity main = Robolectric.buildActivity(XingBaikeMainActivity.class, new Intent(home, XingBaikeMainActivity.class)).setup().get();
		waitFor(() -> views(main.getWindow().getDecorView(), BaikeListItemUI.class).size() == 2, 10000);
		ListAdapter rows = views(main.getWindow().getDecorView(), ListView.class).get(0).getAdapter();
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			// Only BaikeBean items count, so the expected string is each title followed by its
			// expert's name, in list order.
			if (rows.getItem(i) instanceof BaikeBean) list.append(((BaikeBean) rows.getItem(i)).getName()).append(((BaikeBean) rows.getItem(i)).getExpert().getName());
		}
		assertEquals("宝宝发烧怎么办李医生如何培养阅读习惯张老师", list.toString());

		// 详情
		views(main.getWindow().getDecorView(), BaikeListItemUI.class).get(0).performClick();
		BaikeDetailActivity detail = next(main);
		// 赞、评论：词条还没载入时轻触，什么也不做
		click(detail, R.id.baike_detail_tv_like);
		click(detail, R.id.baike_detail_tv_post);
		assertNull(shadowOf(detail).peekNextStartedActivity());
		// 评论：详情刚显示、推荐框还在加载时打开，正文为百科简介
		TextView like = detail.findViewById(R.id.baike_detail_tv_like);
		// The like count reading 25 marks the detail as loaded.
		waitFor(() -> "25".equals(like.getText().toString()), 10000);
		BaikeCommentActivity act = comments(detail);
		assertNotNull(comment(act, "发烧时的护理要点"));
		send(act, "有用，谢谢");
		// 再进评论页看到自己的评论，回复它，接着再发一条普通评论
		act = comments(detail);
		View row = row(act, "有用，谢谢");
		row.findViewById(R.id.group_item_detail_post_post).performClick();
		send(act, "同感");
		send(act, "再补充一句");
		act = comments(detail);
		assertEquals("有用，谢谢", ((Post) comment(act, "同感")).target.getContentString());
		// The reply target applies only to the next send. 同感 points at 有用，谢谢, while 再补充一句 has no
		// target.
		assertNull(comment(act, "再补充一句").target);

		// 详情：专家、专家观点、点赞、专家框
		assertTrue(texts(detail.findViewById(R.id.baike_detail_tv_expertname)).startsWith("李医生"));
		assertTrue(texts(detail.findViewById(R.id.baike_detail_ll_expertidea)).contains("38.5度以下先物理降温"));
		like.performClick();
		// One like raises the count from 25 to 26.
		waitFor(() -> "26".equals(like.getText().toString()), 10000);
		click(detail, R.id.baike_detail_rl_expertview);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("儿科主任医师，从医二十年"));
	}

	/** Opens the comment screen of the baike page and waits for it to load. */
	static BaikeCommentActivity comments(BaikeDetailActivity detail) {
		click(detail, R.id.baike_detail_tv_post);
		BaikeCommentActivity act = next(detail);
		waitFor(() -> comments(act).getCount() > 2, 10000);
		return act;
	}

	static void send(BaikeCommentActivity act, String text) {
		((EditText) act.findViewById(R.id.group_input_edit)).setText(text);
		// Clearing toasts first stops an earlier 回复成功 from satisfying this wait. On timeout, the
		// latest toast text and box(act) go into the failure message.
		ShadowToast.reset();
		click(act, R.id.group_topic_detail_reply_send);
		try {
			waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		} catch (AssertionError e) {
			throw new AssertionError(ShadowToast.getTextOfLatestToast() + " / " + box(act));
		}
	}

	static View row(BaikeCommentActivity act, String text) {
		ListAdapter a = comments(act);
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Post && ((Post) o).getContentString().startsWith(text))
				return a.getView(i, null, ((PullToRefreshListView) act.findViewById(R.id.group_topic_detail_lv)).getRefreshableView());
		}
		return null;
	}
}
