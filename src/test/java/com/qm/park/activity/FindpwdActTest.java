/*
 * Covers password recovery. A name and e-mail that don't match get the backend's error text, while
 * a matching pair sends a new password by mail. That mailed password then replaces the old one at
 * log-in. The result TextView is polled because the reply arrives asynchronously.
 */
package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FindpwdActTest extends AppTestBase {
	@Test
	public void sendsNameAndEmailAndShowsTheReply() {
		LoginAct login = LoginActTest.openLogin(home());
		click(login, R.id.login_forgetPwd);
		FindpwdAct act = next(login);
		((EditText) act.findViewById(R.id.findpwd_uname)).setText("乐乐妈妈");
		((EditText) act.findViewById(R.id.findpwd_email)).setText("doudou@example.com");
		TextView result = act.findViewById(R.id.findpwd_result);
		click(act, R.id.findpwd_submit);
		// An empty result means no reply yet, and any text ends the wait.
		waitFor(() -> result.getText().length() > 0, 10000);
		assertEquals("用户名与邮箱不匹配", result.getText().toString());

		((EditText) act.findViewById(R.id.findpwd_email)).setText("lele@example.com");
		click(act, R.id.findpwd_submit);
		waitFor(() -> result.getText().toString().contains("请查收"), 10000);
		assertEquals("新密码已发送到邮箱 lele@example.com，请查收", result.getText().toString());

		// back on the log-in screen, the mailed password logs in, the old one no longer does
		String mail = server.mails().get(0);
		assertTrue(mail, mail.startsWith("mail to lele@example.com: "));
		click(act, R.id.findpwd_back);
		LoginAct again = next(act);
		LoginActTest.type(again, "13800000001", "123456");
		click(again, R.id.login_loginBtn);
		// The old password is now rejected with the backend's toast.
		waitFor(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The new password is taken as the mail's last six characters: a mail ending in "…:
		// 482913" yields "482913".
		LoginActTest.type(again, "13800000001", mail.substring(mail.length() - 6));
		click(again, R.id.login_loginBtn);
		waitFor(again::isFinishing, 10000);
		assertTrue(Manager.accountInfo.isLogin());
		assertEquals(10001, Manager.accountInfo.getSuberId());
	}
}
