/*
 * Checks the class page in two states. For a logged-in parent, it reads the top, current and
 * previous/next views and the topic rows at the end of the adapter. It follows one topic to
 * GroupTopicDetail and confirms that the title bar offers no option. For a guest, the server
 * refuses, and the page shows that refusal with a retry prompt and stays open. After login, a tap
 * on the prompt reloads the class.
 */
package com.qm.ecloud.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qm.ecloud.view.ECloudGradeDetailCurrentView;
import com.qm.ecloud.view.ECloudGradeDetailPrevNextView;
import com.qm.ecloud.view.ECloudGradeDetailTopView;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.park.activity.HomeActivity;
import com.qm.ui.TitleBarView;

import org.junit.Test;

/** 奇米故事课堂：家长看到孩子班级的课程、本期/上期/下期课书和班级话题 */
public class ECloudGradeDetailActTest extends ECloudTestBase {
	@Test
	public void pupilSeesClassWithCurrentLessonAndTopics() {
		HomeActivity home = home();
		login("13800000001", "123456");
		ECloudGradeDetailAct act = openClassroom(home);
		loaded(act);
		View root = act.getWindow().getDecorView();
		assertEquals("共3节课 >|", texts(views(root, ECloudGradeDetailTopView.class).get(0)));
		// 第一课已标记完成：本期是第二课，上期第一课，下期第三课
		assertEquals("第一天上幼儿园|下载|未下载|", texts(views(root, ECloudGradeDetailCurrentView.class).get(0)));
		String prevNext = texts(views(root, ECloudGradeDetailPrevNextView.class).get(0));
		assertTrue(prevNext, prevNext.startsWith("小熊过生日，朋友们都来了|") && prevNext.contains("学会分享|"));

		// 课程互动：班级群的话题，点开进入话题详情
		assertEquals(5, act.adapter.getCount());
		ViewGroup topic = (ViewGroup) act.adapter.getView(4, null, null);
		assertTrue(texts(topic).contains("本周作业"));
		// The row's first child takes the click that opens the topic.
		topic.getChildAt(0).performClick();
		Intent toTopic = shadowOf(act).getNextStartedActivity();
		assertEquals(GroupTopicDetail.class.getName(), toTopic.getComponent().getClassName());
		assertEquals("tp1004", toTopic.getStringExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID"));

		// 家长没有"班级"选项，点标题栏右端什么也不打开
		TitleBarView bar = views(root, TitleBarView.class).get(0);
		// A null optionText means the bar has no option, so the tap below must start nothing.
		assertNull(bar.optionText);
		tapOption(bar);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/** 失败分支：未登录时服务器拒绝，页面显示服务器的提示；登录后点提示重试即显示班级 */
	@Test
	public void guestSeesServerRefusalAndRetriesAfterLogin() {
		HomeActivity home = home();
		ECloudGradeDetailAct act = openClassroom(home);
		View root = act.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("点击重试"), 10000);
		TextView failed = null;
		// Keeps the last TextView that ends with the retry prompt; the wait above ensures at least
		// one exists.
		for (TextView t : views(root, TextView.class)) if (t.getText().toString().endsWith("点击重试")) failed = t;
		assertEquals("获取数据失败：您还没有登录！，点击重试", failed.getText().toString());
		assertFalse(act.isFinishing());

		login("13800000001", "123456");
		((View) failed.getParent()).performClick();
		loaded(act);
		assertEquals("第一天上幼儿园|下载|未下载|", texts(views(root, ECloudGradeDetailCurrentView.class).get(0)));
	}
}
