package com.qm.park.activity;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;

import org.junit.Test;

public class HomeProbeTest extends AppTestBase {
	static void dump(View v, String ind) {
		String s = ind + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getId() : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight();
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		if (v instanceof com.qm.ui.XbLabelView) s += " '" + ((com.qm.ui.XbLabelView) v).text + "'";
		System.out.println(s);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	static void pause(int ms) { try { waitFor(() -> false, ms); } catch (AssertionError e) {} }

	@Test
	public void probe() {
		HomeActivity home = home();
		SearchAct.startSearchAct(home, -1, null, false);
		SearchAct s = next(home);
		pause(2000);
		View list = s.findViewById(101).getRootView();
		for (View v : list.getTouchables()) if (v instanceof TextView && "1. 小熊".equals(((TextView) v).getText().toString())) v.performClick();
		pause(2000);
		System.out.println("T1 " + texts(list));
		s.findViewById(101).performClick();
		pause(2000);
		System.out.println("T2 " + texts(list));
		for (int i = 0; i < 25; i++) server.addResource("48`bx" + (2000 + i) + "`小熊故事" + i + "`-`1`1`1`20161101`3`6`0`奇米出版`第" + i + "个`0`-`1`1,童话`小熊故事`-");
		((android.widget.EditText) ((ViewGroup) s.findViewById(1).getParent()).getChildAt(1)).setText("小熊故事");
		s.findViewById(1).performClick();
		pause(2000);
		System.out.println("T3 " + texts(list));
		dump(list, "");
	}
}
