package com.qm.ecloud.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qm.AppTestBase;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.ui.TitleBarView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the e-cloud tests share: the way into the class page and taps on the title bar's option. */
abstract class ECloudTestBase extends AppTestBase {
	/** The class page keeps its detail in a static field that only its onDestroy clears: don't carry it into the next test. */
	@After
	public void forgetDetail() {
		ECloudGradeDetailAct.setEcloudGradeDetail(null);
	}

	/** Like next(), but hands back the controller, for screens that go on to pause and resume. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> nextController(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A block whose "更多" names a course resource (type 0x80) opens the class page, as XbResBlockTitleUI does. */
	static ECloudGradeDetailAct openClassroom(Activity from) {
		return classroom(from).get();
	}

	static ActivityController<ECloudGradeDetailAct> classroom(Activity from) {
		XbResourceBlockTitle block = new XbResourceBlockTitle();
		block.setTitle("奇米课");
		block.setShowMore(true);
		block.setMoreParams("xl:i=co1001,t=128");
		XbResBlockTitleUI title = new XbResBlockTitleUI(from, 1f, null);
		title.setData(block);
		views(title, android.widget.TextView.class).get(1).performClick();
		return nextController(from);
	}

	/** Waits for the class page to show its list (the adapter filled from the backend). */
	static void loaded(ECloudGradeDetailAct act) {
		waitFor(() -> act.adapter.getCount() > 0, 10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the title bar (which places its option's hot zone) and taps its right end. */
	static void tapOption(TitleBarView bar) {
		View lr = bar.getChildAt(0);
		lr.draw(new Canvas(Bitmap.createBitmap(lr.getWidth(), lr.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		float x = lr.getWidth() - 2, y = lr.getHeight() / 2f;
		lr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
