/*
 * Checks the splash screen's start-up in two cases. With the stub backend, the check-in loads
 * filters and the preinstalled book, then moves to HomeActivity. With a backend that accepts
 * connections but never replies, only the seven-second timer moves it on.
 */
package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.park.helper.FilterHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;

import stubserver.StubServer;

public class StartActTest extends AppTestBase {
	@Test
	public void checksInAndMovesOnToHome() {
		Intent next = startApp();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// A non-null filter shows that the check-in's filter list was parsed and stored.
		assertTrue("the check-in's filter list is loaded", FilterHelper.getFilter(48) != null);
		assertTrue("the preinstalled book is on the shelf", Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState("18340d99773049c199dfd0bfdd07a12b-128-3") == 4);
	}

	/** A backend that takes the connection and never answers: only the 7 s timer moves the splash on. */
	@Test
	public void movesOnAfterSevenSecondsWhenTheBackendHangs() throws Exception {
		// The stub server's port is taken over, so the app's base URL now reaches a socket that
		// never answers.
		int port = URI.create(server.baseUrl()).getPort();
		server.stop();
		// A ServerSocket queues connections in its backlog of 50 without accept() being called, so
		// the app's request connects and then waits forever.
		try (ServerSocket hung = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class).setup();
			start.windowFocusChanged(true);
			// 6900 ms is just under 7 s, so nothing may be started yet; the next 200 ms crosses
			// the mark and the start must follow.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
			assertNull(shadowOf(start.get()).peekNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(start.get()).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			// Restarting on the same port in finally keeps the shared server usable by later tests
			// even when an assertion above fails.
			server = StubServer.start(port);
		}
	}
}
