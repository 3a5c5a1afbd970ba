/*
 * Shows a WebView that loads the item's URL each time its page is entered and stops loading when
 * the page is left. The plain WebViewClient keeps link navigation inside this view. unload
 * destroys the WebView.
 */
package com.qm.ui.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.WebItem;

import com.qm.common.DisplayHelper;
import com.qm.ui.page.BasePageView;

/**
 * 网页项：进入页面时加载网页
 */
public class WebItemView extends BaseItemView {
	private final WebView web;

	public WebItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context, pageView, item, displayHelper);
		web = new WebView(context);
		web.setWebViewClient(new WebViewClient());
		addView(web);
	}

	@Override
	public void afterEnter() {
		super.afterEnter();
		web.loadUrl(((WebItem) mBaseItem).getUrl());
	}

	@Override
	public void beforeLeave() {
		super.beforeLeave();
		web.stopLoading();
	}

	@Override
	public void unload() {
		web.destroy();
	}
}
