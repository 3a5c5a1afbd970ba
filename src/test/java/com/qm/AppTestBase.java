package com.qm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qm.park.activity.StartAct;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	@Before
	public void resetServer() {
		server.reset();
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

	/** Starts the app as its host does and returns the intent StartAct moves on with. */
	protected static Intent startApp() {
		ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class).setup();
		start.windowFocusChanged(true);
		Activity act = start.get();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 15000);
		return shadowOf(act).getNextStartedActivity();
	}
}
