/*
 * Covers a child who has no class. The class page hears this from the server, finishes and starts
 * the invite page. The form rejects a seven-digit code locally with a toast. It sends a wrong
 * eight-digit code to the server, shows the server's refusal and stays open. A valid code finishes
 * the form and opens the class page, and the service then reports the child's grade as gr1002.
 */
package com.qm.ecloud.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qm.ecloud.bean.ECloudGradeDetail;
import com.qm.ecloud.service.ECloudService;
import com.qm.ecloud.view.ECloudCourseInviteView;
import com.qm.ecloud.view.ECloudGradeDetailTopView;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 孩子没有班级(11008)时转到邀请码页，输入老师给的8位邀请码加入班级 */
public class EcloudInviteActTest extends ECloudTestBase {
	@Test
	public void unboundChildJoinsClassByInviteCode() {
		HomeActivity home = home();
		login("13800000002", "654321");
		ECloudGradeDetailAct detail = openClassroom(home);
		// The class page reacts to the server's answer asynchronously, so the test waits for it to
		// start the next page.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
		assertTrue(detail.isFinishing());
		EcloudInviteAct invite = next(detail);
		View form = views(invite.getWindow().getDecorView(), ECloudCourseInviteView.class).get(0);
		EditText code = views(form, EditText.class).get(0);
		// The second ImageView in the form is the submit button.
		View submit = views(form, ImageView.class).get(1);

		// Seven digits are rejected before any request is sent.
		code.setText("2016120");
		submit.performClick();
		assertEquals("请输入正确的邀请码", ShadowToast.getTextOfLatestToast());
		code.setText("20169999");
		submit.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败"), 10000);
		assertEquals("操作失败:邀请码无效，请向老师确认", ShadowToast.getTextOfLatestToast());
		assertFalse(invite.isFinishing());

		code.setText("20161202");
		submit.performClick();
		// A valid code makes the invite page finish and start the class page for the joined class.
		waitFor(invite::isFinishing, 10000);
		ECloudGradeDetailAct joined = next(invite);
		loaded(joined);
		assertEquals("共3节课 >|", texts(views(joined.getWindow().getDecorView(), ECloudGradeDetailTopView.class).get(0)));
		// 服务器已把孩子加入小二班
		assertEquals("gr1002", ((ECloudGradeDetail) ECloudService.getInstance().getGradeDetail(null).getObj()).gradeId);
	}
}
