package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.park.bean.SNSBean;
import com.qm.park.ui.LogoutDeviceView;
import com.qm.ui.XbLabelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActTest extends AppTestBase {
	/** LoginAct as the app opens it when a screen asks for a log-in, once the home screen finished loading (a guest's load still running would overwrite the new log-in). */
	static LoginAct openLogin(HomeActivity home) {
		settle();
		LoginAct.startLoginAct(home);
		return next(home);
	}

	static void type(LoginAct act, String phone, String pwd) {
		((EditText) act.findViewById(R.id.login_userNameUtil).findViewById(R.id.v_input_item_text)).setText(phone);
		((EditText) act.findViewById(R.id.login_pwdUtil).findViewById(R.id.v_input_item_text)).setText(pwd);
	}

	@Test
	public void logsInWithPhoneAndPassword() {
		LoginAct act = openLogin(home());
		type(act, "13800000001", "123456");
		click(act, R.id.login_loginBtn);
		waitFor(act::isFinishing, 10000);
		assertTrue(Manager.accountInfo.isLogin());
		assertEquals(10001, Manager.accountInfo.getSuberId());
		assertEquals("乐乐妈妈", Manager.accountInfo.userName);
		assertEquals(1500, Manager.accountInfo.balance);
	}

	/** A wrong password shows the backend's message; the device limit (2016) lists the devices, one is deleted and the log-in goes through. */
	@Test
	public void wrongPasswordAndDeviceLimit() {
		LoginAct act = openLogin(home());
		type(act, "13800000001", "000000");
		click(act, R.id.login_loginBtn);
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(Manager.accountInfo.isLogin());

		type(act, "13800000004", "111111");
		click(act, R.id.login_loginBtn);
		waitFor(() -> act.findViewById(R.id.BTN_ID_LOGIN) != null, 10000);
		LogoutDeviceView devices = (LogoutDeviceView) act.findViewById(R.id.BTN_ID_LOGIN).getParent();
		XbLabelView tv = (XbLabelView) devices.findViewWithTag("tv-duo-03");
		assertEquals("客厅电视", tv.text);
		tv.performClick();
		waitFor(() -> devices.findViewWithTag("tv-duo-03") == null, 10000);
		assertEquals("注销成功，您可以继续登录了！", ShadowToast.getTextOfLatestToast());
		click(act, R.id.BTN_ID_LOGIN);
		waitFor(act::isFinishing, 10000);
		assertEquals(10004, Manager.accountInfo.getSuberId());
		assertTrue(Manager.accountInfo.isLogin());
	}

	/** Weibo names its profile fields differently from QQ and WeChat; its new user is sent on with the data it gave. */
	@Test
	public void weiboSignInOfANewUser() {
		LoginAct act = openLogin(home());
		click(act, R.id.login_weiboBtn);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 10000);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(PerfectInformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sns_sina_user", next.getStringExtra("openid"));
		SNSBean bean = JSON.parseObject(next.getStringExtra("snsBean"), SNSBean.class);
		assertEquals(2, bean.getSnsType());
		assertEquals("微博用户", bean.getNickname());
		assertEquals("1", bean.getGender());
		assertEquals("深圳", bean.getCity());
		assertFalse(Manager.accountInfo.isLogin());
	}
}
