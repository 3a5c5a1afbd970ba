package com.qm.huiben.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.huiben.ui.BlockHuibenListItemUI;
import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.activity.HomeActivity;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.common.ui.FilterShowLineUI;
import com.qm.park.common.ui.LoadingMoreUI;

import org.junit.Test;

import java.lang.reflect.Field;

public class HuibenMainActivityTest extends AppTestBase {

	static View text(View root, String text) {
		for (android.widget.TextView tv : views(root, android.widget.TextView.class)) if (text.equals(tv.getText().toString().trim())) return tv;
		throw new AssertionError("no text " + text + " in " + texts(root));
	}

	@Test
	public void probe() throws Exception {
		HomeActivity home = home();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1)).getChildAt(1).performClick();
		waitFor(() -> home.findViewById(2) != null, 5000);
		home.findViewById(2).performClick();
		HuibenMainActivity act = next(home);
		View root = act.getWindow().getDecorView();
		ListView list = views(root, ListView.class).get(0);
		waitFor(() -> !views(list, BlockHuibenListItemUI.class).isEmpty(), 10000);
		System.out.println("PH " + texts(root));
		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(1);
		waitFor(() -> act.getJxAdapter().hasData(), 10000);
		System.out.println("JX " + texts(root));
		Field f = BaseXbMainActivity.class.getDeclaredField("condition");
		f.setAccessible(true);
		((SearchCondition) f.get(act)).setLimit(1);
		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(2);
		waitFor(() -> views(list, BlockHuibenListItemUI.class).size() == 1, 10000);
		System.out.println("ALL0 " + texts(list));
		views(root, FilterShowLineUI.class).get(0).performClick();
		System.out.println("DRAWER " + texts(root));
	}
}
