package com.qm.group.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.park.activity.HomeActivity;
import com.qm.park.ui.HomeBottomUI;
import com.qm.ui.TitleBarView;

/** Steps the community tests share: the group tab of the home screen, the option of a title bar. */
public abstract class GroupTestBase extends AppTestBase {
	/** Taps the bottom tab 社区 and waits for its list (banner, my groups, recommended groups) to load. */
	public static ListView openGroupTab(HomeActivity home) {
		HomeBottomUI bottom = views(home.getWindow().getDecorView(), HomeBottomUI.class).get(0);
		View shown = home.findViewById(R.id.main_fragment_group_lv_group);
		((ViewGroup) bottom.getChildAt(1)).getChildAt(2).performClick();
		waitFor(() -> home.findViewById(R.id.main_fragment_group_lv_group) != null && home.findViewById(R.id.main_fragment_group_lv_group) != shown, 5000);
		ListView lv = home.findViewById(R.id.main_fragment_group_lv_group);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3, 10000);
		return lv;
	}

	/** Publishes through the app's upload (GroupService.publishPost) as the user: a topic (topicId null, target the group) or a reply. */
	public static void publish(long uid, String topicId, String target, String title, int tag, String content) {
		try {
			com.alibaba.fastjson.JSONObject r = com.qm.group.service.GroupService.getInstance().publishPost(uid, topicId, target, title, tag, content,
					new java.util.ArrayList<String>(), 0);
			if (r.getInteger("result") != 0) throw new AssertionError(r.toString());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the app's loading bar (XbLoadingBar: a spinning image over a text) shows on the activity. */
	public static boolean loadingShown(android.app.Activity act) {
		for (android.widget.LinearLayout l : views(act.getWindow().getDecorView(), android.widget.LinearLayout.class)) {
			if (l.getId() == View.NO_ID && l.getChildCount() == 2 && l.getChildAt(0).getBackground() instanceof android.graphics.drawable.AnimationDrawable
					&& l.isShown()) return true;
		}
		return false;
	}

	/** Clicks the view until the result shows: a page still finishing its last load (its worker clears its busy flag after posting the result) drops a click, as it drops a finger's tap. */
	public static void clickUntil(View v, java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 10; i++) {
			settle();
			v.performClick();
			try {
				waitFor(done, 2000);
				return;
			} catch (AssertionError e) {
				// dropped: tap again
			}
		}
		throw new AssertionError("no result after 10 clicks");
	}

	/** Taps the publish option of a group page's title bar; taps again while the page answers that it is still loading. */
	public static void tapPublish(View title) {
		for (int i = 0; i < 50; i++) {
			org.robolectric.shadows.ShadowToast.reset();
			tapOption(title);
			if (!"数据加载中，请稍等".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())) return;
			settle();
		}
	}

	/** Draws the title bar (which places its option's hot zone) and taps its right end. */
	public static void tapOption(View root) {
		View lr = views(root, TitleBarView.class).get(0).getChildAt(0);
		lr.draw(new Canvas(Bitmap.createBitmap(lr.getWidth(), lr.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		float x = lr.getWidth() - 2, y = lr.getHeight() / 2f;
		lr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
