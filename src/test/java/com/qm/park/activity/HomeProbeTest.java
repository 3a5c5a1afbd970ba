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
		System.out.println(s);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void probe() {
		HomeActivity home = home();
		try { waitFor(() -> false, 3000); } catch (AssertionError e) {}
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1);
		bar.getChildAt(2).performClick();
		try { waitFor(() -> false, 3000); } catch (AssertionError e) {}
		dump(home.findViewById(R.id.homecontentview), "");
		bar.getChildAt(3).performClick();
		try { waitFor(() -> false, 3000); } catch (AssertionError e) {}
		dump(home.findViewById(R.id.homecontentview), "");
	}
}
