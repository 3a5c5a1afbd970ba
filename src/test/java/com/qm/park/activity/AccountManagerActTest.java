/*
 * Drives the family and account-manager screens end to end through their edit rows. Each row opens
 * an edit screen, and the result of that screen is handed back to the caller. The test then checks
 * the label the caller shows and the account state after a fresh log-in. The helper edit chains a
 * tap, a form fill, a submit and the result hand-back, so each call leaves the caller ready for
 * the next one. Account state is read from Manager.accountInfo, which logout clears and login
 * fills again.
 */
package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.ui.XbLabelView;

import java.util.List;

import org.junit.Test;

public class AccountManagerActTest extends AppTestBase {
	/** FamilyAct as the home screen's account button opens it. */
	static FamilyAct family(HomeActivity home) {
		home.startActivity(new Intent(home, FamilyAct.class));
		return next(home);
	}

	/** Taps the row, fills AccountEditAct, submits, and hands its result back to the caller. */
	private static void edit(Activity caller, int row, String... texts) {
		click(caller, row);
		// Peeking leaves the intent queued for next(caller), and keeping it lets receiveResult
		// below answer this same request.
		Intent it = shadowOf(caller).peekNextStartedActivity();
		AccountEditAct e = next(caller);
		List<EditText> fields = RegActTest.edits(e);
		// The texts fill the edit fields in order, and fields beyond them are left alone; the
		// password row gets the old "123456" and then the new "lele2016".
		for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
		click(e, R.id.BTN_ID_EDIT_SUBMIT);
		// Submitting goes to the backend, so this waits up to 10 s for the edit screen to finish
		// before reading its result code.
		waitFor(e::isFinishing, 10000);
		// The result code goes back with no data, and the option() assertions that follow rely on
		// the caller handling it.
		shadowOf(caller).receiveResult(it, shadowOf(e).getResultCode(), null);
	}

	/**
	 * Reads the value text of an XbLabelView row, which is the text the assertions compare, not
	 * its caption.
	 */
	private static String option(Activity act, int id) {
		return ((XbLabelView) act.findViewById(id)).optionText;
	}

	@Test
	public void editsTheAccountAndLogsOut() {
		HomeActivity home = home();
		login("13800000001", "123456");
		FamilyAct family = family(home);
		edit(family, R.id.BTN_ID_PARENT_NAME, "乐乐的妈妈");
		assertEquals("乐乐的妈妈", option(family, R.id.BTN_ID_PARENT_NAME));
		edit(family, R.id.BTN_ID_CHILD_NAME, "乐乐宝");
		assertEquals("乐乐宝", option(family, R.id.BTN_ID_CHILD_NAME));

		click(family, R.id.BTN_ID_ACCOUNT_MANAGER);
		AccountManagerAct act = next(family);
		assertEquals("乐乐的妈妈", option(act, R.id.EDIT_TYPE_USERNAME));
		edit(act, R.id.EDIT_TYPE_EMAIL, "lele2@example.com");
		assertEquals("lele2@example.com", option(act, R.id.EDIT_TYPE_EMAIL));
		edit(act, R.id.EDIT_TYPE_MDN, "13800000011");
		assertEquals("13800000011", option(act, R.id.EDIT_TYPE_MDN));
		edit(act, R.id.EDIT_TYPE_INVITER, "10002");
		// The inviter row shows the inviter's name with the entered id in brackets: entering 10002
		// yields "豆豆爸爸(10002)".
		assertEquals("豆豆爸爸(10002)", option(act, R.id.EDIT_TYPE_INVITER));
		edit(act, R.id.EDIT_TYPE_PWD, "123456", "lele2016");

		click(act, R.id.BTN_ID_LOGOUT);
		waitFor(act::isFinishing, 10000);
		// After logout both the login flag and the cached inviter name are cleared; the log-in
		// below has to bring the name back.
		assertFalse(Manager.accountInfo.isLogin());
		assertNull(Manager.accountInfo.inviterName);

		// Logs in with the number and password changed above, which shows that both edits reached
		// the backend.
		login("13800000011", "lele2016");
		assertTrue(Manager.accountInfo.isLogin());
		assertEquals("乐乐的妈妈", Manager.accountInfo.userName);
		assertEquals("乐乐宝", Manager.accountInfo.childName);
		assertEquals("lele2@example.com", Manager.accountInfo.email);
		assertEquals("豆豆爸爸", Manager.accountInfo.inviterName);
	}

	/** A QQ account has no name of its own: "完善信息" gives it one and a password, which then log in. */
	@Test
	public void completesAnSnsAccount() {
		HomeActivity home = home();
		LoginAct login = LoginActTest.openLogin(home);
		click(login, R.id.login_qqBtn);
		waitFor(login::isFinishing, 10000);
		FamilyAct family = family(home);
		click(family, R.id.BTN_ID_ACCOUNT_MANAGER);
		AccountManagerAct act = next(family);
		// This row's caption is "完善信息" before completion and "修改密码" after it.
		XbLabelView perfect = act.findViewById(R.id.EDIT_TYPE_PERFECT);
		assertEquals("完善信息", perfect.text);
		// The completion form takes a name and then a password.
		edit(act, R.id.EDIT_TYPE_PERFECT, "小Q妈妈", "qqmama1");
		assertEquals("修改密码", perfect.text);
		assertEquals("小Q妈妈", option(act, R.id.EDIT_TYPE_USERNAME));

		login("小Q妈妈", "qqmama1");
		assertTrue(Manager.accountInfo.isLogin());
		assertEquals(10005, Manager.accountInfo.getSuberId());
	}
}
