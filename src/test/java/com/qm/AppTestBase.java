package com.qm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;

import com.fennovo.qmpark.R;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.LoginAct;
import com.qm.park.activity.StartAct;
import com.qm.service.download.DownloadClient;
import com.qm.service.download.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: the in-process stand-in backend, the start from StartAct and waiting on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("qmpark.server", server.baseUrl());
		}
	}

	/** Resets the backend to its seed and lets DownloadClient bind the real DownloadService, as the host would. */
	@Before
	public void resetServer() {
		server.reset();
		delete(new java.io.File(com.qm.common.Constant.ROOT_DIRECTORY));
		Application app = RuntimeEnvironment.getApplication();
		downloadService = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloadService.onBind(new Intent()));
	}

	/** The app's storage (books, downloads and their queue, caches) is kept in one place for the whole run: each test starts as a fresh install. */
	private static void delete(java.io.File f) {
		java.io.File[] children = f.listFiles();
		if (children != null) {
			for (java.io.File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Held as the system holds a bound service (its request handler keeps it only weakly). */
	protected static DownloadService downloadService;

	/** The download client is a singleton bound to this test's application: let the next test bind afresh. */
	@After
	public void unbindDownloads() {
		settle();
		DownloadClient.getInstance(RuntimeEnvironment.getApplication()).unbind();
	}

	/** Lets the app's pool threads (ManagerInterface.threadPool) finish (idle for 300 ms, as the main looper may post more work) and runs what they posted, so nothing of a test lands in the next one. */
	protected static void settle() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.qm.common.ManagerInterface.threadPool;
		long[] since = {0};
		try {
			waitFor(() -> {
				if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) since[0] = 0;
				else if (since[0] == 0) since[0] = System.currentTimeMillis();
				return since[0] > 0 && System.currentTimeMillis() - since[0] > 300;
			}, 5000);
		} catch (AssertionError stillBusy) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (and its clock) until the condition holds, while the app's worker threads run for real. */
	protected static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds and shows the activity that {@code from} started last (the way the app moves from screen to screen). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app and shows the home screen it moves on to. */
	protected static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class, startApp()).setup().get();
	}

	/** Logs in through LoginAct as a user types it, and waits until the log-in succeeded (LoginAct closes). */
	protected static void login(String phone, String pwd) {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.login_userNameUtil).findViewById(R.id.v_input_item_text)).setText(phone);
		((EditText) act.findViewById(R.id.login_pwdUtil).findViewById(R.id.v_input_item_text)).setText(pwd);
		act.findViewById(R.id.login_loginBtn).performClick();
		waitFor(act::isFinishing, 10000);
	}

	/** Clicks a view of the activity by its id. */
	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + act.getResources().getResourceEntryName(id));
		}
		v.performClick();
	}

	/** Taps a view as a finger does (down and up at its centre), so a view that is not clickable ignores it. */
	protected static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The texts of the app's message box (XbMessageBox: title, message, visible buttons) shown on the activity, joined by '|'; "" when none. */
	protected static String box(Activity act) {
		View mask = act.findViewById(R.id.ID_BACKVIEW);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; mask instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) mask).getChildCount(); i++) {
			View c = ((android.view.ViewGroup) mask).getChildAt(i);
			CharSequence t = c instanceof android.widget.TextView ? ((android.widget.TextView) c).getText() : c instanceof com.qm.ui.XbLabelView ? ((com.qm.ui.XbLabelView) c).text : null;
			if (t != null && c.getVisibility() == View.VISIBLE) sb.append(t).append('|');
		}
		return sb.toString();
	}

	/** The texts a view shows, its own and its children's (TextView and XbLabelView text/optionText), joined by '|'. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('|');
		if (v instanceof com.qm.ui.XbLabelView) sb.append(((com.qm.ui.XbLabelView) v).text).append('|').append(((com.qm.ui.XbLabelView) v).optionText).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The first label (XbLabelView) under the view whose text is the given one, or null. */
	protected static com.qm.ui.XbLabelView label(View v, String text) {
		if (v instanceof com.qm.ui.XbLabelView && text.equals(((com.qm.ui.XbLabelView) v).text)) return (com.qm.ui.XbLabelView) v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			com.qm.ui.XbLabelView l = label(((android.view.ViewGroup) v).getChildAt(i), text);
			if (l != null) return l;
		}
		return null;
	}

	/** Every view of the class (or a subclass) in the tree under root, in drawing order. */
	protected static <T extends View> java.util.List<T> views(View root, Class<T> cls) {
		java.util.List<T> list = new java.util.ArrayList<>();
		if (cls.isInstance(root)) {
			list.add(cls.cast(root));
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				list.addAll(views(g.getChildAt(i), cls));
			}
		}
		return list;
	}

	/** Starts the app as its host does and returns the intent StartAct moves on with. */
	protected static Intent startApp() {
		ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class).setup();
		start.windowFocusChanged(true);
		Activity act = start.get();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 15000);
		return shadowOf(act).getNextStartedActivity();
	}
}
