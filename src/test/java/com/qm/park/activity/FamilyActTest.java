/*
 * Walks one logged-in session through three places reached from the home title bar: the family
 * page, a book read from the shelf, and the report. Title-bar child 2 opens the family page and
 * child 3 opens the report. Every backend-dependent step is awaited by polling instead of being
 * assumed ready.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.park.service.XingBookService;
import com.qm.park.ui.TodayTitleUI;
import com.qm.park.view.AniProgressBar;
import com.qm.park.view.CircleArc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 家庭页（家长和宝宝信息、账号管理入口）、学习记录 r/sy.do 与育儿成果报告（圆弧与八项能力）。 */
public class FamilyActTest extends AppTestBase {
	@Test
	public void familyPageStudyLogAndReport() {
		HomeActivity home = home();
		login("13800000001", "123456");
		// The first TodayTitleUI in the home window holds the avatar and report buttons used
		// below.
		ViewGroup title = views(home.getWindow().getDecorView(), TodayTitleUI.class).get(0);

		// the avatar opens the family page: parent and child info, gender saved on the backend
		title.getChildAt(2).performClick();
		FamilyAct family = next(home);
		String t = texts(family.getWindow().getDecorView());
		// Each expected piece is a label followed by its value, as texts() joins them.
		assertTrue(t, t.contains("昵称|乐乐妈妈") && t.contains("宝宝昵称|乐乐") && t.contains("宝宝生日|2012"));
		click(family, R.id.BTN_ID_PARENT_BA);
		waitFor(() -> Manager.accountInfo.parentGender == 1, 10000);
		// The local gender is reset and the account is fetched again, so the assertion can only
		// pass if 1 came back from the backend.
		Manager.accountInfo.parentGender = 0;
		XingBookService.getInstance().getAccountInfo();
		assertEquals(1, Manager.accountInfo.parentGender);
		click(family, R.id.BTN_ID_ACCOUNT_MANAGER);
		// Only the launch intent is checked here.
		assertEquals(AccountManagerAct.class.getName(), shadowOf(family).getNextStartedActivity().getComponent().getClassName());

		// reading the shelf book logs its study time (r/sy.do) when the book is left
		Intent open = new Intent(RuntimeEnvironment.getApplication(), OpenBookAct.class).putExtra(OpenBookAct.EXTRA_BOOK_ID, "18340d99773049c199dfd0bfdd07a12b-128-3");
		OpenBookAct opener = Robolectric.buildActivity(OpenBookAct.class, open).setup().get();
		waitFor(() -> shadowOf(opener).peekNextStartedActivity() != null, 10000);
		// Running the reader through pause, stop and destroy is what leaving the book means here.
		Robolectric.buildActivity(FCViewAct.class, shadowOf(opener).getNextStartedActivity()).setup().pause().stop().destroy();
		// The wait is for exactly one r/sy.do request, so a second log for the same reading would
		// not satisfy it.
		waitFor(() -> server.requests("r/sy.do") == 1, 10000);

		// the report: average of the eight intelligences on the arc, one bar each
		title.getChildAt(3).performClick();
		MutilIntelActivity report = next(home);
		View root = report.getWindow().getDecorView();
		// Waiting for the "23%" text makes sure the report data has loaded before the arc and the
		// bars are inspected.
		waitFor(() -> texts(root).contains("23%"), 10000);
		CircleArc arc = views(root, CircleArc.class).get(0);
		assertNotNull(arc);
		assertTrue(arc.isShown());
		assertFalse(views(root, AniProgressBar.class).isEmpty());
	}
}
