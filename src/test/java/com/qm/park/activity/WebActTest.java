package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.ui.XbBuyView;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

/** 网页（圈子首页横幅的活动页）：JS 对象 qm 的各方法，会员与商品购买走 com.qm.alipay（未支付），收货地址表单。 */
public class WebActTest extends AppTestBase {
	@Test
	public void jsBridgePaymentsAndShippingForm() {
		HomeActivity home = home();
		HomeActivityTest.tab(home, 2);
		waitFor(() -> !views(home.getWindow().getDecorView(), AutoScrollViewPager.class).isEmpty(), 10000);
		ViewGroup banner = views(home.getWindow().getDecorView(), AutoScrollViewPager.class).get(0);
		waitFor(() -> banner.getChildCount() > 0, 10000);
		Intent open = null;
		for (int i = 0; i < banner.getChildCount() && open == null; i++) {
			banner.getChildAt(i).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next != null && WebAct.class.getName().equals(next.getComponent().getClassName())) open = next;
		}
		assertNotNull("the banner's web page opens WebAct", open);
		WebAct web = Robolectric.buildActivity(WebAct.class, open).setup().get();
		View root = web.getWindow().getDecorView();
		XbWebView xb = views(root, XbWebView.class).get(0);
		WebAct.WebJsObject qm = (WebAct.WebJsObject) shadowOf(views(root, WebView.class).get(0)).getJavascriptInterface("qm");

		// the page asks about books, the user, and recolours the title
		qm.findBook("18340d99773049c199dfd0bfdd07a12b-128-3");
		waitFor(() -> texts(root).contains("立即阅读"), 3000);
		qm.findBook("bk1002");
		waitFor(() -> texts(root).contains("到奇米书店购买"), 3000);
		// a link to a book offers it in the option menu: 立即阅读 opens it, 取消 closes the menu
		web.onXingbookUrl('b', "18340d99773049c199dfd0bfdd07a12b-128-3");
		View confirm = web.findViewById(R.id.BTN_ID_OPTION_CONFIRM);
		waitFor(() -> confirm.getVisibility() == View.VISIBLE, 3000);
		click(web, R.id.BTN_ID_OPTION_CONFIRM);
		assertEquals(OpenBookAct.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, confirm.getVisibility());
		web.onXingbookUrl('b', "bk1002");
		waitFor(() -> confirm.getVisibility() == View.VISIBLE, 3000);
		click(web, R.id.BTN_ID_OPTION_CANCEL);
		assertEquals(View.GONE, confirm.getVisibility());
		assertEquals(Manager.getIdentify().getUid(), qm.getSuberId());
		qm.changeTitleColor("ff123456");
		waitFor(() -> xb.titleBar.bgColor == 0xff123456, 3000);
		// the title keeps clear of the back button
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < xb.titleBar.getChildCount(); i++) xb.titleBar.getChildAt(i).draw(canvas);
		View title = views(xb.titleBar, TitleBarView.MarqueeTextView.class).get(0);
		assertTrue(title.getLeft() + " " + TitleBarView.hotBackX, title.getLeft() > TitleBarView.hotBackX);

		// a member purchase while logged out: the order number is refused (2004), the login notice shows, 返回 goes back to the page
		qm.buyMember(2, 24000, 2800);
		XbBuyView bar = views(root, XbBuyView.class).get(0);
		waitFor(() -> bar.getVisibility() == View.VISIBLE, 3000);
		assertTrue(texts(bar), texts(bar).contains("￥28(月)购买") && texts(bar).contains("￥240(年)购买"));
		web.findViewById(WebAct.WEB_ACTION_BUY_MEMBER_MONTH + 1000).performClick();
		waitFor(() -> web.findViewById(R.id.BTN_ID_CANCLE) != null, 10000);
		click(web, R.id.BTN_ID_CANCLE);
		assertTrue(xb.isAttachedToWindow());

		// logged in, the payment step answers unpaid
		login("13800000001", "123456");
		qm.pay("小熊的生日", "奇米书", 300, 2, 0, 0, "购买成功", "购买失败");
		waitFor(() -> box(web).contains("支付失败|支付未完成"), 10000);

		// goods at the member price: the shipping-address form, then back on the page with an unpaid order
		qm.buyGoods("si1001", 3900, 2900, "猜猜我有多爱你");
		waitFor(() -> texts(bar).contains("￥29购买"), 3000);
		label(bar, "￥29购买").performClick();
		View form = views(root, EditText.class).get(0).getRootView();
		EditText[] edits = new EditText[4];
		int n = 0;
		for (View v : form.getTouchables()) if (v instanceof EditText) edits[n++] = (EditText) v;
		edits[0].setText("乐乐妈妈");
		edits[1].setText("北京市东城区东华门街道1号");
		edits[2].setText("13800000001");
		edits[3].setText("100010");
		label(form, "提交订单").performClick();
		assertTrue(xb.isAttachedToWindow());
		waitFor(() -> box(web).contains("支付异常"), 10000);
		assertTrue(Manager.getIdentify().shippingAddress.contains("东华门街道"));

		// a link to another site opens without the JS object; back on the app's page it is there again
		WebView wv = views(root, WebView.class).get(0);
		String page = shadowOf(wv).getLastLoadedUrl();
		shadowOf(wv).pushEntryToHistory(page);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/news.html");
		shadowOf(wv).pushEntryToHistory("http://other.example/news.html");
		assertNull(shadowOf(wv).getJavascriptInterface("qm"));
		xb.onTitleBarClicked(TitleBarView.ACTION_BACK);
		assertSame(qm, shadowOf(wv).getJavascriptInterface("qm"));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, page.replace("http:", "https:"));
		assertNull(shadowOf(wv).getJavascriptInterface("qm"));

		qm.toReg();
		waitFor(() -> web.isFinishing(), 3000);
		assertEquals(RegAct.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}
}
