/*
 * Simulates the account dropping this device from elsewhere: after login, the stub server forgets
 * the device, so the next start's check-in leads to UnbindAct. Confirming there signs out and
 * returns home, and a further start goes straight to HomeActivity.
 */
package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UnbindActTest extends AppTestBase {
	/** The account removed this device from another one: the next start's check-in leads to UnbindAct, which signs the device out and goes home. */
	@Test
	public void checkInSaysTheAccountWasBoundElsewhere() {
		home();
		login("13800000001", "123456");
		assertTrue(Manager.getIdentify().isSuchMember(2));
		// The device id comes from the local identity, so the server drops exactly this device.
		server.dropDevice(10001, Manager.getIdentify().getDid());
		Intent next = startApp();
		assertEquals(UnbindAct.class.getName(), next.getComponent().getClassName());
		// The intent the check-in produced is fed into a real UnbindAct so that its extras reach
		// the screen.
		UnbindAct act = Robolectric.buildActivity(UnbindAct.class, next).setup().get();
		click(act, R.id.BTN_ID_CONFIRM);
		waitFor(act::isFinishing, 10000);
		assertEquals(HomeActivity.class.getName(), next(act).getClass().getName());
		// A uid of 0 and the lost membership 2 show that the local identity was cleared.
		assertEquals(0, Manager.getIdentify().getUid());
		assertFalse(Manager.getIdentify().isSuchMember(2));
		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
	}
}
