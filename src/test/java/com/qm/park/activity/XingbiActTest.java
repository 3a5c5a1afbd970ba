/*
 * Drives the coin screen end to end with a test account. open logs in, switches the home screen
 * with VIPActTest.tab(home, 3), taps the coin button and builds the started activity from the
 * intent the home screen fired. It then waits until the server's exchange prices appear. earn runs
 * one claim action, waits for the message box that reports the result, returns the box text and
 * closes the box so the next claim starts with none open. The tests read the balance label after
 * each claim, check the daily share limit, and exchange coins for membership.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.ui.XbLabelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 我的米币：余额、签到/分享/好评领米币、米币兑换会员 */
public class XingbiActTest extends AppTestBase {

	private static ActivityController<XingbiAct> open(String phone, String pwd) {
		HomeActivity home = home();
		settle();
		login(phone, pwd);
		VIPActTest.tab(home, 3);
		waitFor(() -> home.findViewById(R.id.BTN_ID_XINGBI) != null, 5000);
		settle();
		click(home, R.id.BTN_ID_XINGBI);
		// Robolectric only records the start intent, so the coin screen is built by hand from the
		// intent the home screen fired.
		ActivityController<XingbiAct> c = Robolectric.buildActivity(XingbiAct.class, shadowOf(home).getNextStartedActivity()).setup();
		View root = c.get().getWindow().getDecorView();
		waitFor(() -> label(root, "10000米币") != null, 10000); // 兑换价格来自服务器
		return c;
	}

	/** Claims a reward by the button and returns the box text, closing the box. */
	private static String earn(XingbiAct act, Runnable claim) {
		claim.run();
		// The box text ends with the dismiss label only once the result has arrived, so reading it
		// earlier could give a partial box.
		waitFor(() -> box(act).endsWith("|我知道了|"), 10000);
		String text = box(act);
		click(act, R.id.ID_MSGBOX_BTN1);
		return text;
	}

	@Test
	public void earnsByCheckinShareReviewAndExchanges() {
		ActivityController<XingbiAct> c = open("13800000001", "123456");
		XingbiAct act = c.get();
		XbLabelView balance = label(act.getWindow().getDecorView(), "我的米币");
		// Balance trace: 1500 at first, plus 10 for check-in is 1510, plus 20 for sharing is 1530,
		// plus 100 for the review is 1630, and the exchange leaves 630, which is a cost of 1000.
		assertEquals("1500", balance.optionText);

		assertTrue(earn(act, () -> tap(act.findViewById(R.id.BTN_ID_EARN_BY_CHECKIN))).contains("您已成功领取10米币"));
		assertEquals("1510", balance.optionText);
		// A check-in that has been claimed for the day must leave its button no longer clickable.
		assertFalse(act.findViewById(R.id.BTN_ID_EARN_BY_CHECKIN).isClickable());

		assertTrue(earn(act, () -> {
			tap(act.findViewById(R.id.BTN_ID_EARN_BY_SHARE));
			SNSShareActivity share = next(act);
			click(share, R.id.BTN_ID_QQ);
		}).contains("您已成功领取20米币"));
		assertEquals("1530", balance.optionText);

		assertTrue(earn(act, () -> {
			tap(act.findViewById(R.id.BTN_ID_EARN_BY_COMMENT));
			click(act, R.id.ID_MSGBOX_BTN2); // 确定：去应用商店
			Intent market = shadowOf(act).getNextStartedActivity();
			assertEquals("market://details?id=" + act.getPackageName(), market.getDataString());
			// Pausing and resuming stands for the return from the store; earn waits for the review
			// reward box after this resume.
			c.pause().resume(); // 从应用商店回来
		}).contains("您已成功领取100米币"));
		assertEquals("1630", balance.optionText);

		// At 1630 coins the 12 option is expected to be disabled, while the 1 option can still be
		// tapped.
		assertFalse(act.findViewById(R.id.BTN_ID_EXCHANGE_12).isClickable());
		tap(act.findViewById(R.id.BTN_ID_EXCHANGE_1));
		waitFor(() -> box(act).contains("米币兑换会员成功"), 10000);
		assertEquals("630", balance.optionText);
		// The exchange must also give the signed-in identity membership of the listed member ids.
		assertTrue(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
	}

	@Test
	public void secondShareOfTheDayEarnsNothing() {
		XingbiAct act = open("13800000002", "654321").get();
		// The first share pays 20 and the second on the same day shows the limit message instead,
		// so the balance ends at 320, which is 20 above where it started.
		for (int i = 0; i < 2; i++) {
			String text = earn(act, () -> {
				tap(act.findViewById(R.id.BTN_ID_EARN_BY_SHARE));
				click(next(act), R.id.BTN_ID_QQ);
			});
			// Passing text as the message makes a failure show the actual box text.
			assertTrue(text, text.contains(i == 0 ? "您已成功领取20米币" : "您已达到领取米币次数上限"));
		}
		assertEquals("320", label(act.getWindow().getDecorView(), "我的米币").optionText);
	}
}
