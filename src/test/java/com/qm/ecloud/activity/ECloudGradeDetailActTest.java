package com.qm.ecloud.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.qm.ecloud.view.ECloudGradeDetailCurrentView;
import com.qm.ecloud.view.ECloudGradeDetailPrevNextView;
import com.qm.ecloud.view.ECloudGradeDetailTopView;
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
		// 第一课已标记完成，本期是第二课；下期第三课对家长锁住
		assertEquals("第一天上幼儿园|下载|未下载|", texts(views(root, ECloudGradeDetailCurrentView.class).get(0)));
		String prevNext = texts(views(root, ECloudGradeDetailPrevNextView.class).get(0));
		assertTrue(prevNext, prevNext.startsWith("小熊过生日，朋友们都来了|") && prevNext.contains("学会分享|"));
		// 课程互动：班级群的话题
		assertEquals(5, act.adapter.getCount());
		assertTrue(texts(act.adapter.getView(4, null, null)).contains("本周作业"));
		// 家长没有"班级"选项
		assertNull(views(root, TitleBarView.class).get(0).optionText);
	}
}
