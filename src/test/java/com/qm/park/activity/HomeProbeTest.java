package com.qm.park.activity;

import android.view.View;
import android.widget.EditText;

import com.qm.AppTestBase;

import org.junit.Test;

public class HomeProbeTest extends AppTestBase {
	@Test
	public void probe() {
		HomeActivity home = home();
		SearchAct.startSearchAct(home, -1, null, false);
		SearchAct s = next(home);
		View root = s.getWindow().getDecorView();
		((EditText) SearchActTest.find(root, EditText.class)).setText("宝宝");
		s.findViewById(106).performClick();
		try { waitFor(() -> false, 3000); } catch (AssertionError e) {}
		System.out.println("TOPIC " + texts(root));
		s.findViewById(100).performClick();
		try { waitFor(() -> false, 3000); } catch (AssertionError e) {}
		System.out.println("ALL " + texts(root));
	}
}
