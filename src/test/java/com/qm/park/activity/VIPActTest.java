/*
 * Exercises the membership screen reached from the Mine tab: member state, online purchase (which
 * comes back unpaid), coin exchange and card activation. It also checks the login prompts shown
 * once the server forgets the session. Helpers open a tab, read the state label, and run one
 * activation that returns the message-box text. All tests share Manager's account and identity,
 * which login fills and the screen updates.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Identify;
import com.qm.common.Manager;

import org.junit.Test;

/** 奇米会员：会员状态、在线购买（未支付）、米币兑换、会员卡激活 */
public class VIPActTest extends AppTestBase {

	/**
	 * Child 1 of the bottom bar holds the tab buttons, and i picks one of them by index; the tests
	 * use 3 for the Mine tab and 0 for the first tab.
	 */
	static void tab(HomeActivity home, int i) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(i).performClick();
	}

	/** “我的”页签上的按钮（会员、米币）打开的页面。 */
	static <T extends android.app.Activity> T openFromMine(HomeActivity home, int button) {
		tab(home, 3);
		// The button may not exist right after the tab switch, so its id is polled for, and
		// settle() lets layout finish before the click.
		waitFor(() -> home.findViewById(button) != null, 5000);
		settle();
		click(home, button);
		return next(home);
	}

	private static String vipState(VIPAct vip) {
		return label(vip.getWindow().getDecorView(), "我的会员").optionText;
	}

	/**
	 * Types the card, presses activate, waits for the box titled 会员卡激活, then dismisses it with
	 * button 1 so the next activation starts with no box open.
	 */
	private static String activate(VIPAct vip, String card) {
		views(vip.getWindow().getDecorView(), EditText.class).get(0).setText(card);
		tap(vip.findViewById(R.id.BTN_ID_ACTIVATE));
		waitFor(() -> box(vip).startsWith("会员卡激活|"), 10000);
		String text = box(vip);
		click(vip, R.id.ID_MSGBOX_BTN1);
		return text;
	}

	@Test
	public void memberStateBuyAndCoinExchange() {
		HomeActivity home = home();
		settle();
		login("13800000001", "123456");
		// 本机的会员列表是以前某天取的（空）：今天第一次加载用户数据（今日推荐）时重新取会员列表
		Identify id = Manager.getIdentify();
		// Clearing both the list and its check time makes the next user-data load fetch the member
		// list again; switching to the first tab triggers that load.
		id.setMemberList(null);
		id.memberChecktime = 0;
		tab(home, 0);
		waitFor(() -> id.isSuchMember(Constant.MEMBERIDS), 10000);
		settle();

		VIPAct vip = openFromMine(home, R.id.BTN_ID_VIP);
		assertTrue(vipState(vip).startsWith("有效期至"));

		tap(vip.findViewById(R.id.BTN_ID_BUY_1));
		waitFor(() -> box(vip).startsWith("支付失败|支付未完成"), 10000);
		click(vip, R.id.ID_MSGBOX_BTN1);

		// At this balance the 12-month exchange is not clickable, while the 1-month one is.
		assertFalse(vip.findViewById(R.id.BTN_ID_EXCHANGE_12).isClickable());
		tap(vip.findViewById(R.id.BTN_ID_EXCHANGE_1));
		waitFor(() -> box(vip).contains("米币兑换会员成功"), 10000);
		// After the 1-month exchange, both the account and the label show 500 coins, and the
		// 1-month button turns unclickable too.
		assertEquals(500, Manager.accountInfo.balance);
		assertEquals("可用米币： 500", label(vip.getWindow().getDecorView(), "米币兑换").optionText);
		assertFalse(vip.findViewById(R.id.BTN_ID_EXCHANGE_1).isClickable());
	}

	@Test
	public void cardMakesMemberWrongCardRefused() {
		HomeActivity home = home();
		settle();
		login("13800000002", "654321");
		VIPAct vip = openFromMine(home, R.id.BTN_ID_VIP);
		assertEquals("我还不是会员", vipState(vip));
		// 300 米币：两种兑换都不可点，点了也不兑换
		tap(vip.findViewById(R.id.BTN_ID_EXCHANGE_1));
		tap(vip.findViewById(R.id.BTN_ID_EXCHANGE_12));
		// An empty box string shows that neither tap opened a dialog.
		assertEquals("", box(vip));

		// Three cards: an unknown number is refused, a card of another kind is refused naming 奇米卡
		// and grants no membership, and only the third makes the user a member.
		assertTrue(activate(vip, "8888000099998888").contains("卡号不存在"));
		assertTrue(activate(vip, "6666000011112222").contains("奇米卡"));
		assertFalse(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
		assertTrue(activate(vip, "8888000011112222").contains("会员卡激活成功"));
		assertTrue(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS));
		assertTrue(vipState(vip).startsWith("有效期至"));
	}

	@Test
	public void lostSessionAsksToLogin() {
		HomeActivity home = home();
		settle();
		login("13800000001", "123456");
		VIPAct vip = openFromMine(home, R.id.BTN_ID_VIP);
		// After the reset the server holds no session, while the app still believes it is logged
		// in.
		server.reset(); // 服务器不再认得这次登录

		tap(vip.findViewById(R.id.BTN_ID_EXCHANGE_1));
		waitFor(() -> box(vip).contains("登录后才能兑换会员"), 10000);
		click(vip, R.id.ID_MSGBOX_BTN1);
		tap(vip.findViewById(R.id.BTN_ID_BUY_12));
		waitFor(() -> box(vip).contains("登录后才能购买会员"), 10000);
		click(vip, R.id.ID_MSGBOX_BTN1);
		views(vip.getWindow().getDecorView(), EditText.class).get(0).setText("8888000011112222");
		tap(vip.findViewById(R.id.BTN_ID_ACTIVATE));
		waitFor(() -> box(vip).contains("会员卡激活需登录"), 10000);
		// Button 2 of the login-needed box is the one that opens LoginAct.
		click(vip, R.id.ID_MSGBOX_BTN2);
		Intent toLogin = shadowOf(vip).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), toLogin.getComponent().getClassName());
	}
}
