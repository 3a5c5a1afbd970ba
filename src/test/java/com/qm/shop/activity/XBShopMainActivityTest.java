/*
 * Walks the shop starting from the home screen. The test taps the bottom bar's second entry and
 * then the view with id 8, builds the shop from the intent that starts it, and checks the
 * recommend list, the banner and the item links against the test server. Next the collection tab
 * sends the signed-out user to login, and after signing in the test edits the collection and
 * deletes its one item. find does a depth-first search of a view tree and returns the first view
 * of the class, or null. segment taps the segment view tagged with the given int.
 */
package com.qm.shop.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.LoginAct;
import com.qm.shop.ui.XBBaseShopItemUI;
import com.qm.shop.ui.XBShopCollectionItemUI;
import com.qm.ui.BannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 商城：乐园 → 商城，推荐分组与广告、打开商品链接；收藏页签需登录，编辑后删除收藏 */
public class XBShopMainActivityTest extends AppTestBase {
	/**
	 * The view itself is tested before its children, which are searched in order, so an outer
	 * match wins over any match nested inside it.
	 */
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	static void segment(XBShopMainActivity act, int tag) {
		// findViewWithTag compares tags with equals, so the int is boxed to an Integer and must
		// equal the tag set on the segment.
		act.findViewById(R.id.main_segment_ui_layout_segment).findViewWithTag(tag).performClick();
	}

	@Test
	public void recommendsOpensLinksAndEditsCollection() {
		HomeActivity home = home();
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.homebottomui)).getChildAt(1);
		bar.getChildAt(1).performClick();
		// The entry appears only after the tab switch, so the test polls for it.
		waitFor(() -> home.findViewById(8) != null, 5000);
		home.findViewById(8).performClick();
		Intent toShop = shadowOf(home).getNextStartedActivity();
		ActivityController<XBShopMainActivity> c = Robolectric.buildActivity(XBShopMainActivity.class, toShop).setup();
		XBShopMainActivity act = c.get();
		RecyclerView list = find(act.getWindow().getDecorView(), RecyclerView.class);
		// 奇米书：两个分组（热销图书 2 件、新书上架 1 件）
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1, 10000);
		// There are five adapter items: two group headers plus three goods, two in the first group
		// and one in the second.
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals("热销图书", find(list.getChildAt(0), TextView.class).getText().toString());
		XBBaseShopItemUI item = find(list.getChildAt(1), XBBaseShopItemUI.class);
		assertEquals("猜猜我有多爱你", ((TextView) item.findViewById(R.id.resource_unit_base_shop_item_text_title)).getText().toString());
		// 广告两张，点第一张打开它的链接
		ViewPager banner = find(find(act.getWindow().getDecorView(), BannerView.class), ViewPager.class);
		waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0, 10000);
		assertEquals(2, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		// The first banner image and the first item both lead to the same page on the test server.
		assertEquals(server.baseUrl() + "si1001.html", shadowOf(act).getNextStartedActivity().getDataString());
		// 点商品用浏览器打开它的链接
		item.findViewById(R.id.resource_unit_base_shop_item_pic).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(server.baseUrl() + "si1001.html", web.getDataString());

		// 未登录点收藏：去登录，回来仍在推荐页签
		segment(act, 1);
		// The login start is read from the application's shadow after the main looper is idled,
		// not from the activity's shadow.
		shadowOf(Looper.getMainLooper()).idle();
		Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), toLogin.getComponent().getClassName());
		login("13800000001", "123456");
		// The old adapter is kept so that a reload, which sets a new one, can be told apart from
		// the list already shown.
		Object shown = list.getAdapter();
		c.pause().resume();
		// the page reloads the recommend tab (a new adapter) before the collection tab is tapped
		waitFor(() -> list.getAdapter() != shown && list.getAdapter().getItemCount() == 5, 10000);

		// 登录后的收藏：编辑、选中、删除，重新加载后为空
		segment(act, 1);
		// setupUI becoming visible together with a single row shows that the collection tab has
		// loaded for the signed-in user.
		waitFor(() -> act.setupUI.getVisibility() == View.VISIBLE && list.getChildCount() == 1, 10000);
		XBShopCollectionItemUI row = (XBShopCollectionItemUI) list.getChildAt(0);
		assertEquals("出版社: 明天出版社", ((TextView) row.findViewById(R.id.ui_shop_collection_item_text_publisher)).getText().toString());
		// Tapping setupUI enters edit mode: the bottom bar shows, and each row reveals an edit
		// layout that selects the row when clicked.
		act.setupUI.performClick();
		assertEquals(View.VISIBLE, act.bottomUI.getVisibility());
		waitFor(() -> list.getChildAt(0).findViewById(R.id.ui_shop_collection_item_edit_layout).getVisibility() == View.VISIBLE, 2000);
		list.getChildAt(0).findViewById(R.id.ui_shop_collection_item_edit_layout).performClick();
		act.bottomUI.findViewById(R.id.ui_select_all_bottom_txt_delete).performClick();
		// After the delete the reloaded list must be empty and the bottom bar hidden again.
		waitFor(() -> list.getAdapter().getItemCount() == 0, 10000);
		assertEquals(View.GONE, act.bottomUI.getVisibility());
	}
}
