package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PerfectInformationActivityTest extends AppTestBase {
	/** The row of the selecter's list that shows the text, or null. */
	private static ViewGroup row(SelecterActivity sel, String text) {
		RecyclerView list = sel.findViewById(R.id.activity_selecter_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
			if (text.equals(((TextView) item.findViewById(R.id.ui_select_txt_info)).getText().toString())) return item;
		}
		return null;
	}

	/** Picks the rows in turn, each once the list shows it (a level is loaded from store/getarea.do). */
	private static void pick(SelecterActivity sel, String... texts) {
		for (String t : texts) {
			waitFor(() -> row(sel, t) != null, 10000);
			row(sel, t).performClick();
		}
		waitFor(sel::isFinishing, 10000);
	}

	/** Fills the form as a user does: nickname, sex and area through SelecterActivity, community. */
	static void fill(PerfectInformationActivity act, String nickname) {
		((EditText) act.findViewById(R.id.activity_perfect_infomation_nickname_ui).findViewById(R.id.ui_perfect_information_input)).setText(nickname);
		act.findViewById(R.id.activity_perfect_infomation_sex_ui).performClick();
		pick(next(act), "女");
		act.findViewById(R.id.activity_perfect_infomation_locus_ui).performClick();
		SelecterActivity area = next(act);
		waitFor(() -> row(area, "上海市") != null, 10000);
		row(area, "北京市").performClick();
		waitFor(() -> row(area, "上海市") == null && row(area, "北京市") != null, 10000);
		pick(area, "北京市", "东城区", "东华门街道");
		TextView place = act.findViewById(R.id.activity_perfect_infomation_locus_ui).findViewById(R.id.ui_perfect_information_place_holder);
		assertEquals("北京市-北京市-东城区-东华门街道", place.getText().toString());
		((EditText) act.findViewById(R.id.activity_perfect_infomation_recide_ui).findViewById(R.id.ui_perfect_information_input)).setText("幸福小区");
	}

	/** A new WeChat user fills in the profile (store/updateInfo.do) and is then logged in with the WeChat identity. */
	@Test
	public void newWeChatUserCompletesTheProfileAndIsLoggedIn() {
		LoginAct login = LoginActTest.openLogin(home());
		click(login, R.id.login_weixinBtn);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
		PerfectInformationActivity act = next(login);
		fill(act, "小微");
		click(act, R.id.activity_perfect_infomation_bottom_btn);
		waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(Manager.accountInfo.isLogin());
		assertEquals("weixin#小微", Manager.accountInfo.userName);
		assertEquals(2, Manager.accountInfo.parentGender);
		assertTrue(Manager.accountInfo.getSuberId() > 20000);
	}
}
