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

	/** Resets the backend to its seed, the app to a fresh process, and lets DownloadClient bind the real DownloadService, as the host would. */
	@Before
	public void resetServer() throws ReflectiveOperationException {
		server.reset();
		freshProcess();
		delete(new java.io.File(com.qm.common.Constant.ROOT_DIRECTORY));
		Application app = RuntimeEnvironment.getApplication();
		downloadService = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloadService.onBind(new Intent()));
	}

	/**
	 * The JVM (and Robolectric's sandbox) outlives a test, the app's process does not: its process-wide statics (the account,
	 * the cached id lists, singletons holding an old Context, screens' static instances, measured sizes) go back to what
	 * their classes declare, as in a fresh process.
	 */
	private static void freshProcess() throws ReflectiveOperationException {
		Class<?>[] classes = {Manager.class, com.qm.common.Constant.class, com.qm.common.Constant.WapsAppInfo.class, com.qm.common.DisplayHelper.class,
				com.qm.common.XbUtils.class, com.qm.common.AudioPlayManager.class, com.alrevel.client.ALREVEL_Client.class,
				com.fennovo.qmpark.common.CommonFun.class, DownloadClient.class, uk.co.chrisjenx.calligraphy.CalligraphyConfig.class,
				com.qm.xingbook.helper.PurchasedXingBook.class, com.qm.park.helper.CollectedRes.class, com.qm.park.helper.RecommendedRes.class,
				com.qm.group.helper.JoinedGroup.class, com.qm.park.helper.FilterHelper.class, com.qm.park.service.ParkService.class,
				com.qm.park.service.XingBookService.class, com.qm.group.service.GroupService.class, com.qm.ecloud.service.ECloudService.class,
				com.qm.ting.service.TingService.class, com.qm.ting.play.TingRetriever.class, com.qm.ting.play.MusicService.class,
				com.qm.huiben.playitem.HuibenPlayService.class, com.qm.group.common.FaceConversionUtil.class, com.qm.group.common.FaceReplace.class,
				HomeActivity.class, com.qm.park.activity.ReadingAct.class, com.qm.park.activity.FCViewAct.class, com.qm.park.activity.BCViewAct.class,
				com.qm.ting.activity.TingPlayAct.class, com.qm.group.activity.GroupDetailActivity.class, com.qm.ecloud.activity.ECloudGradeDetailAct.class,
				com.qm.park.activity.SelecterActivity.class, com.qm.park.activity.FilterActivity.class, com.qm.park.activity.SNSShareActivity.class,
				com.qm.game.activity.GameMainActivity.class, com.qm.ui.HomeView.class, com.qm.ui.XbMessageBox.class, com.qm.ui.XbLoadingBar.class,
				com.qm.ui.XbBookBox.class, com.qm.baike.ui.BaikeExpertBox.class, com.qm.ui.TitleBarView.class, com.qm.ui.MarqueeTextView.class};
		for (Class<?> c : classes) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.isSynthetic()) {
					f.setAccessible(true);
					f.set(null, f.getType().isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(f.getType(), 1), 0) : null);
				}
			}
		}
		// the declared values that are not zero, and the contents of the final lists and caches
		set(com.qm.anima.AnimationHelper.class, "density", 1f);
		set(Class.forName("com.qm.park.common.ui.FilterItemUI$MyViewGroup"), "VIEW_MARGINV", 20);
		set(Class.forName("com.qm.park.common.ui.FilterItemUI$MyViewGroup"), "VIEW_MARGINH", 5);
		com.qm.xingbook.helper.PurchasedXingBook.clear();
		com.qm.park.helper.CollectedRes.clear();
		com.qm.park.helper.RecommendedRes.clear();
		com.qm.group.helper.JoinedGroup.clear();
		com.qm.park.helper.FilterHelper.clear();
		com.qm.common.ImageHelper.clearImageCache();
		com.qm.common.ImageHelper.clearBookCache();
	}

	private static void set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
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

	/** The test's process ends: the app's pool threads finish, the download client unbinds and the download service stops its tasks, so nothing of a test lands in the next one. */
	@After
	public void unbindDownloads() throws Exception {
		settle();
		DownloadClient.getInstance(RuntimeEnvironment.getApplication()).unbind();
		downloadService.onDestroy();
		java.lang.reflect.Field pools = DownloadService.class.getDeclaredField("taskPoolMap");
		pools.setAccessible(true);
		for (Object pool : ((java.util.Map<?, ?>) pools.get(downloadService)).values()) {
			((java.util.concurrent.ExecutorService) pool).awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's pool threads (ManagerInterface.threadPool, ImageHelper's loader) and its requests (the backend answers none, no OkHttp call runs) finish (idle for 300 ms, as the main looper may post more work) and runs what they posted. */
	protected static void settle() {
		java.util.concurrent.ThreadPoolExecutor[] pools = {(java.util.concurrent.ThreadPoolExecutor) com.qm.common.ManagerInterface.threadPool, imageLoader()};
		long[] since = {0};
		try {
			waitFor(() -> {
				if (server.answering() > 0 || okHttpCalling()) since[0] = 0;
				for (java.util.concurrent.ThreadPoolExecutor pool : pools) if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) since[0] = 0;
				if (since[0] == 0) since[0] = System.currentTimeMillis();
				return System.currentTimeMillis() - since[0] > 300;
			}, 10000);
		} catch (AssertionError stillBusy) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether an OkHttp call (ALREVEL_Client's requests and their callbacks) runs: its thread is named after the call meanwhile. */
	private static boolean okHttpCalling() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) root = root.getParent();
		Thread[] threads = new Thread[root.activeCount() * 2 + 16];
		for (int i = 0, n = root.enumerate(threads); i < n; i++) if (threads[i].getName().startsWith("OkHttp http")) return true;
		return false;
	}

	private static java.util.concurrent.ThreadPoolExecutor imageLoader() {
		try {
			java.lang.reflect.Field f = com.qm.common.ImageHelper.class.getDeclaredField("loader");
			f.setAccessible(true);
			return (java.util.concurrent.ThreadPoolExecutor) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper (and its clock) until the condition holds, while the app's worker threads run for real. Gives up
	 * once the looper's clock has run for the given time and the wall clock for three times as long: a loaded or slower
	 * machine (CI) runs both the looper and the workers slower than this one, and the app's own clock still gets exactly
	 * the given time.
	 */
	protected static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + 3 * millis, clockEnd = android.os.SystemClock.uptimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end && android.os.SystemClock.uptimeMillis() > clockEnd) {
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

	/**
	 * Logs in through LoginAct as a user types it, and waits until the log-in succeeded (LoginAct closes). The user waits
	 * for the screen to finish loading first: a guest's load still running would mark the new user's lists loaded.
	 */
	protected static void login(String phone, String pwd) {
		settle();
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
