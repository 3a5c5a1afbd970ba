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

	static View find(View v, Class<?> c) {
		if (c.isInstance(v)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = find(((ViewGroup) v).getChildAt(i), c); if (r != null) return r; }
		return null;
	}
	static View text(View root, String t) {
		if (root instanceof TextView && t.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) { View r = text(((ViewGroup) root).getChildAt(i), t); if (r != null) return r; }
		return null;
	}
	@Test
	public void probe() {
		HomeActivity home = home();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(1).performClick();
		pause(500);
		home.findViewById(R.id.homecontentview).findViewById(5).performClick();
		android.app.Activity v = next(home);
		View root = v.getWindow().getDecorView();
		pause(1500);
		text(root, "全部").performClick();
		pause(2000);
		System.out.println("A1 " + texts(root));
		find(root, com.qm.park.common.ui.FilterShowLineUI.class).performClick();
		pause(1000);
		android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) find(root, android.support.v4.widget.DrawerLayout.class);
		System.out.println("VIS1 " + dl.isDrawerVisible(android.view.Gravity.RIGHT));
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); root.draw(new android.graphics.Canvas(bm)); }
		System.out.println("VIS2 " + dl.isDrawerVisible(android.view.Gravity.RIGHT));
		text(root, "0-3岁").performClick();
		root.findViewById(R.id.main_right_drawer_right_btn).performClick();
		pause(2000);
		System.out.println("A3 " + texts(root));
	}
}
