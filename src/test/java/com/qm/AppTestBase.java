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
		Application app = RuntimeEnvironment.getApplication();
		DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), svc.onBind(new Intent()));
	}

	/** The download client is a singleton bound to this test's application: let the next test bind afresh. */
	@After
	public void unbindDownloads() {
		DownloadClient.getInstance(RuntimeEnvironment.getApplication()).unbind();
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

	/** Logs in through LoginAct as a user types it, and waits for the log-in to finish. */
	protected static void login(String phone, String pwd) {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.login_userNameUtil).findViewById(R.id.v_input_item_text)).setText(phone);
		((EditText) act.findViewById(R.id.login_pwdUtil).findViewById(R.id.v_input_item_text)).setText(pwd);
		act.findViewById(R.id.login_loginBtn).performClick();
		waitFor(() -> act.isFinishing() || Manager.accountInfo.isLogin(), 10000);
	}

	/** Clicks a view of the activity by its id. */
	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + act.getResources().getResourceEntryName(id));
		}
		v.performClick();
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
