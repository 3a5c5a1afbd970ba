/*
 * Drives registration end to end: from home through the log-in screen to RegAct, where a short
 * phone number and then a short password are each refused with a toast. It then registers, follows
 * on to the profile form, and ends back at log-in. The form's two fields are picked by their
 * position in a walk of the content view. After each screen finishes, the test reads the shared
 * Manager.accountInfo.
 */
package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegActTest extends AppTestBase {
	/** The EditTexts of a screen built in code, in the order they were added. */
	static List<EditText> edits(Activity act) {
		List<EditText> l = new ArrayList<>();
		collect(act.findViewById(android.R.id.content), l);
		return l;
	}

	/**
	 * Depth-first and pre-order, with children visited in index order. The list therefore follows
	 * the order in which views sit in the tree.
	 */
	private static void collect(View v, List<EditText> l) {
		if (v instanceof EditText) l.add((EditText) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), l);
	}

	@Test
	public void registersAPhoneNumberAndGoesOnToTheProfile() {
		HomeActivity home = home();
		LoginAct login = LoginActTest.openLogin(home);
		click(login, R.id.login_register);
		RegAct reg = next(login);
		// Index 0 is the phone number and index 1 the password, by their order in the walk.
		// edits(reg) runs twice, walking the tree again each time, but returns the same views.
		EditText mdn = edits(reg).get(0), pwd = edits(reg).get(1);

		// "1390000123" has 10 digits, one fewer than the valid number used below, so the press is
		// refused with the phone-number toast even though the password is acceptable.
		mdn.setText("1390000123");
		pwd.setText("abc123");
		click(reg, R.id.BTN_ID_REG);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		mdn.setText("13900001234");
		// Five characters is below the 6 to 12 range the toast names; the account must still be
		// logged out after this refusal.
		pwd.setText("abc12");
		click(reg, R.id.BTN_ID_REG);
		assertEquals("密码为6~12位任意字符", ShadowToast.getTextOfLatestToast());
		assertFalse(Manager.accountInfo.isLogin());

		pwd.setText("abc123");
		click(reg, R.id.BTN_ID_REG);
		// Registration finishes asynchronously, so the test waits up to 10 s for RegAct to finish
		// before checking the logged-in state and the stored number.
		waitFor(reg::isFinishing, 10000);
		assertTrue(Manager.accountInfo.isLogin());
		assertEquals("13900001234", Manager.accountInfo.mdn);

		// it goes on to the profile, whose refusal keeps the form; once accepted it leads to the log-in
		PerfectInformationActivity profile = next(reg);
		PerfectInformationActivityTest.fill(profile, "乐乐妈妈");
		click(profile, R.id.activity_perfect_infomation_bottom_btn);
		// The first nickname is refused by the backend; no started activity afterwards proves the
		// form stays open for another try.
		waitFor(() -> "获取失败：该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(shadowOf(profile).getNextStartedActivity());
		((EditText) profile.findViewById(R.id.activity_perfect_infomation_nickname_ui).findViewById(R.id.ui_perfect_information_input)).setText("小米妈妈");
		click(profile, R.id.activity_perfect_infomation_bottom_btn);
		waitFor(profile::isFinishing, 10000);
		LoginAct again = next(profile);
		LoginActTest.type(again, "小米妈妈", "abc123");
		click(again, R.id.login_loginBtn);
		waitFor(again::isFinishing, 10000);
		assertEquals("小米妈妈", Manager.accountInfo.userName);
	}
}
