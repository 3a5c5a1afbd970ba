package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.ui.XbLabelView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateActTest extends AppTestBase {
	private static final String NEWER = "2`1.0.2.2017030101`20170301`修复了一些问题`正式版";

	/** A newer package on the backend makes the check-in lead to UpdateAct, which shows its notes and offers the download. */
	@Test
	public void checkInWithANewerPackageLeadsToUpdateAct() {
		server.setVersion(NEWER);
		Intent next = startApp();
		assertEquals(UpdateAct.class.getName(), next.getComponent().getClassName());
		assertEquals("1.0.2.2017030101", next.getStringExtra("versionName"));
		UpdateAct act = Robolectric.buildActivity(UpdateAct.class, next).setup().get();
		assertTrue(texts(act.getWindow().getDecorView()), texts(act.getWindow().getDecorView()).contains("|修复了一些问题|"));
		click(act, R.id.BTN_ID_UPDATE);
		Intent download = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString(), download.getDataString().startsWith(server.baseUrl() + "apk/download.do?pid=1&"));
	}

	/** UpdateAct as VersionAct's "软件更新" row opens it (nothing in the app opens VersionAct: it is started as its own screen). */
	private static UpdateAct check(HomeActivity home) {
		home.startActivity(new Intent(home, VersionAct.class));
		VersionAct version = next(home);
		click(version, R.id.BTN_ID_CHECK);
		return next(version);
	}

	/** The check first finds the app current, then, with a newer release on the backend, offers it. */
	@Test
	public void versionActChecksTheVersion() {
		HomeActivity home = home();
		XbLabelView current = check(home).findViewById(R.id.BTN_ID_UPDATE);
		waitFor(() -> "已经是最新版本".equals(current.text), 10000);
		server.setVersion(NEWER);
		UpdateAct act = check(home);
		XbLabelView update = act.findViewById(R.id.BTN_ID_UPDATE);
		waitFor(() -> "手动更新".equals(update.text), 10000);
		assertEquals("update", update.getTag());
		assertEquals(View.VISIBLE, act.findViewById(R.id.BTN_ID_UPDATE_MARKET).getVisibility());
	}
}
