/*
 * Exercises the course page reached from the class page. openCourse waits for the class page, taps
 * its lesson count and waits for a three-lesson grid. The parent test checks that the locked third
 * lesson only raises a toast and queues no download. It then downloads the second lesson's book
 * and opens it through OpenBookAct into FCViewAct. The teacher test marks the second lesson done
 * through the mark dialog, checks that the back key closes the dialog first, and confirms the
 * server now reports the lesson complete.
 */
package com.qm.ecloud.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.fennovo.qmpark.R;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.ecloud.bean.ECloudCourseDetail;
import com.qm.ecloud.service.ECloudService;
import com.qm.ecloud.view.ECloudCourseBookItemView;
import com.qm.ecloud.view.ECloudGradeDetailTopView;
import com.qm.ecloud.view.ECloudMarkView;
import com.qm.park.activity.FCViewAct;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.XbLabelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 课程的全部课：锁住的课不能操作；首次下载前领取课程书，下载后在阅读器中打开；老师标记课程完成 */
public class ECloudCourseDetailActTest extends ECloudTestBase {
	/**
	 * Needs a logged-in user who has a class, so both tests log in before calling it.
	 */
	private static ECloudCourseDetailAct openCourse(HomeActivity home) {
		ECloudGradeDetailAct classroom = openClassroom(home);
		loaded(classroom);
		// NUMVIEW_ID is the lesson count in the class page's top view, and clicking it starts the
		// course page.
		View num = views(classroom.getWindow().getDecorView(), ECloudGradeDetailTopView.class).get(0).findViewById(R.id.NUMVIEW_ID);
		num.performClick();
		ECloudCourseDetailAct act = next(classroom);
		GridView grid = views(act.getWindow().getDecorView(), GridView.class).get(0);
		// Three children means every lesson cell is laid out, so getChildAt(0) to getChildAt(2)
		// below are valid.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3, 10000);
		return act;
	}

	private static GridView grid(ECloudCourseDetailAct act) {
		return views(act.getWindow().getDecorView(), GridView.class).get(0);
	}

	@Test
	public void pupilTakesLessonBookDownloadsAndReadsIt() {
		HomeActivity home = home();
		login("13800000001", "123456");
		ECloudCourseDetailAct act = openCourse(home);
		GridView grid = grid(act);
		// 第三课对家长锁住
		assertEquals(View.VISIBLE, views(grid.getChildAt(2), ImageView.class).get(1).getVisibility());
		grid.getChildAt(2).findViewById(R.id.ID_BTN_OPERATE).performClick();
		assertEquals("当前课还未解锁，请先学习其他课~", ShadowToast.getTextOfLatestToast());
		// No download task exists for the locked lesson's book.
		assertNull(Manager.getInstance(act).getDownloadClient().getTask("bk1004"));

		// 第二课：先领取课程书，再下载到书架，然后打开
		Button operate = grid.getChildAt(1).findViewById(R.id.ID_BTN_OPERATE);
		assertEquals("下载", operate.getText().toString());
		operate.performClick();
		// The label changes from 下载 to 打开 only after the book is claimed and downloaded, and the
		// 15 s limit covers both steps.
		waitFor(() -> "打开".contentEquals(operate.getText()), 15000);
		assertTrue(new File(Constant.BOOK_SHELF_PATH + "bk1003.orf").isFile());
		// Buying again now returns RESULT_HASLOAD_COURSE, which shows that the click claimed the
		// book on the server.
		assertEquals(ResponseMessage.RESULT_HASLOAD_COURSE, ECloudService.getInstance().buy("bk1003").getResult());
		operate.performClick();
		Intent open = shadowOf(act).peekNextStartedActivity();
		assertEquals(OpenBookAct.class.getName(), open.getComponent().getClassName());
		assertEquals("bk1003", open.getStringExtra(OpenBookAct.EXTRA_ECLOUDBOOKID));
		// The hide level the course page sends is pinned at 8; the default of 0 would mean the
		// extra is missing.
		assertEquals(8, open.getIntExtra(OpenBookAct.EXTRA_FORCE_HIDELEVEL, 0));
		OpenBookAct opening = next(act);
		// OpenBookAct starts FCViewAct only after it has loaded the book, so the test waits for
		// that start before it checks the reader.
		waitFor(() -> shadowOf(opening).peekNextStartedActivity() != null, 10000);
		assertEquals(FCViewAct.class.getName(), shadowOf(opening).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(Manager.getInstance(act).getReader().getBook());
	}

	@Test
	public void teacherMarksLessonDone() {
		HomeActivity home = home();
		login("13800000003", "888888");
		ECloudCourseDetailAct act = openCourse(home);
		View mark = grid(act).getChildAt(1).findViewById(R.id.ID_BTN_MARK);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		ECloudMarkView dialog = views(act.getWindow().getDecorView(), ECloudMarkView.class).get(0);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// 返回键先关闭标记弹窗
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, dialog.getVisibility());
		assertFalse(act.isFinishing());
		mark.performClick();
		// XbLabelView keeps its label in the public text field, which is read here instead of a
		// TextView text.
		assertEquals("标记为完成", ((XbLabelView) dialog.findViewById(R.id.OK_ID)).text);
		dialog.findViewById(R.id.OK_ID).performClick();
		waitFor(() -> "标记成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		ECloudCourseDetail course = (ECloudCourseDetail) ECloudService.getInstance().getCourseDetail("co1001", "gr1001").getObj();
		// Index 1 is the second lesson, the one whose mark button was used.
		assertTrue(course.getContents().get(1).isComplete());
		// 已完成的课再点标记，改为标记未完成
		mark.performClick();
		assertEquals("标记为未完成", ((XbLabelView) dialog.findViewById(R.id.OK_ID)).text);
	}
}
