package com.qm.park.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;

import org.junit.Test;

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
		waitFor(() -> result.getText().length() > 0, 10000);
		assertEquals("用户名与邮箱不匹配", result.getText().toString());

		((EditText) act.findViewById(R.id.findpwd_email)).setText("lele@example.com");
		click(act, R.id.findpwd_submit);
		waitFor(() -> result.getText().toString().contains("请查收"), 10000);
		assertEquals("新密码已发送到邮箱 lele@example.com，请查收", result.getText().toString());
	}
}
