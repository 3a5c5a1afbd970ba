/*
 * Follows a teacher switching classes. The class page is built through a controller so it can be
 * paused and resumed. The 班级 option starts the class list for a result, and a row tap finishes the
 * list. The result is then handed back by hand, and the class page must show the other class's
 * current lesson.
 */
package com.qm.ecloud.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.qm.ecloud.view.ECloudGradeDetailCurrentView;
import com.qm.park.activity.HomeActivity;
import com.qm.ui.TitleBarView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** 老师在班级页点"班级"，从自己的班级列表中换一个班 */
public class ECloudGradeListActTest extends ECloudTestBase {
	@Test
	public void teacherPicksAnotherClassFromList() {
		HomeActivity home = home();
		login("13800000003", "888888");
		// The controller is kept, not just the activity, because the result delivery below needs
		// pause and resume around it.
		ActivityController<ECloudGradeDetailAct> ctl = classroom(home);
		ECloudGradeDetailAct act = ctl.get();
		loaded(act);
		View root = act.getWindow().getDecorView();
		TitleBarView bar = views(root, TitleBarView.class).get(0);
		assertEquals("班级", bar.optionText);
		assertTrue(texts(views(root, ECloudGradeDetailCurrentView.class).get(0)).startsWith("第一天上幼儿园|"));

		tapOption(bar);
		ShadowActivity.IntentForResult request = shadowOf(act).peekNextStartedActivityForResult();
		// receiveResult below reuses this request's intent, so the result matches the request code
		// the class page started with.
		assertEquals(3097, request.requestCode);
		ECloudGradeListAct list = next(act);
		ListView listView = views(list.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> listView.getAdapter() != null && listView.getChildCount() == 2, 10000);
		assertEquals("小一班|班主任：王老师|1人|", texts(listView.getChildAt(0)));
		assertEquals("小二班|班主任：王老师|0人|", texts(listView.getChildAt(1)));
		// Row 1 is 小二班, which has no finished lessons yet.
		listView.performItemClick(listView.getChildAt(1), 1, 1);
		assertTrue(list.isFinishing());

		ctl.pause();
		// Robolectric does not deliver the list's result by itself, so its result code and intent
		// are passed to the class page here.
		shadowOf(act).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		ctl.resume();
		// 小二班还没有完成的课：本期是第一课
		waitFor(() -> texts(views(root, ECloudGradeDetailCurrentView.class).get(0)).startsWith("小熊过生日，朋友们都来了|"), 10000);
	}
}
