package com.qm.park.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qm.AppTestBase;
import com.qm.park.adapter.SearchAdapter;

import org.junit.Test;

/** 搜索：热词、按关键字和类型分页搜索、无结果。 */
public class SearchActTest extends AppTestBase {
	static View text(View v, String t) {
		if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = text(((ViewGroup) v).getChildAt(i), t);
			if (r != null) return r;
		}
		return null;
	}

	@Test
	public void searchesByHotKeyAndByTypeInPages() {
		HomeActivity home = home();
		SearchAct.startSearchAct(home, -1, null, false);
		SearchAct s = next(home);
		View root = s.getWindow().getDecorView();
		waitFor(() -> text(root, "3. 绘本") != null, 10000);
		// on the 全部 tab, by type with its count; a group named 绘本共读 is no row of this list
		text(root, "3. 绘本").performClick();
		waitFor(() -> texts(root).contains("好饿的毛毛虫"), 10000);
		assertTrue(texts(root).contains("绘本|全部3条|"));

		// nothing found on the 全部 tab
		EditText box = views(root, EditText.class).get(0);
		box.setText("恐龙飞船");
		s.findViewById(1).performClick();
		waitFor(() -> texts(root).contains("暂时没有相关内容，试试其他检索条件吧~"), 10000);

		// 25 books found on the 奇米书 tab: a page of 20, then the rest
		for (int i = 0; i < 25; i++)
			server.addResource("48`bx" + (2000 + i) + "`小熊故事" + i + "`-`1`1`1`20161101`3`6`0`奇米出版`第" + i + "个`0`-`1`1,童话`小熊故事`-");
		box.setText("小熊故事");
		s.findViewById(101).performClick();
		ListView list = views(root, ListView.class).get(0);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21, 10000);
		SearchAdapter adapter = (SearchAdapter) list.getAdapter();
		adapter.getMoreUI().performClick();
		waitFor(() -> adapter.getCount() == 26, 10000);

		box.setText("没有这本书");
		s.findViewById(1).performClick();
		waitFor(() -> texts(root).contains("暂时没有相关内容"), 10000);
	}
}
