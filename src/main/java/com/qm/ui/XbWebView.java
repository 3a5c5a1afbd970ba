/*
 * Hosts a WebView under a custom title bar in a ViewGroup that sets its children's positions with
 * absolute coordinates in the constructor. Navigation is intercepted: web links are loaded in
 * place, links with the out marker or the app marker path go to the listener, and tel, mailto and
 * geo links start activities. Before each in-place load, exposeJsObject attaches or removes the JS
 * object according to the page's origin. The action bar, spinner, option menu, buy bar and title
 * color change through messages to ActionHandler, while the back key and title bar either walk the
 * web history or notify the listener.
 */
package com.qm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qm.common.Constant;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

@SuppressLint(value = "ViewConstructor")
public class XbWebView extends ViewGroup implements View.OnClickListener, TitleBarView.TitleBarListener {

	/**
	 * Base sizes are reference pixels multiplied by Manager.getUiScaleX, so at scale 1.5 the 120
	 * action bar height becomes 180.
	 */
	private static final int BASE_ACTIONBAR_HEIGHT = 120;
	private static final int BASE_PROGRESSBAR_WIDTH = 96;
	public static final int BASE_BUTTON_HEIGHT = 100;
	public static final int BASE_MENUPANEL_HEIGHT = 300;
	public static final int BASE_BUTTON_PADDING_H = 20;
	public static final int BASE_BUTTON_PADDING_V = 20;
	private static final int BASE_ACTIONBAR_FONT_SIZE = 72;

	public static final int BASE_TEXT_SIZE = 46;

	/**
	 * Added to the action number stored as the action bar's view id; onClick subtracts it again,
	 * so action 3 becomes id 1003 and then onAction(3).
	 */
	public static final int ACTIONBAR_BASE_ID = 1000;
	public static final int GOODSBAR_BASE_ID = 2000;


	/**
	 * Name under which the JS object is injected, so page scripts reach it as window.qm.
	 */
	private static final String JS_OBJECT_NAME = "qm";

	private final XbLabelView actionBarView;
	private final ProgressBar progressBar;
	
	private final WebView webView;
	
	public final TitleBarView titleBar;
	
	/**
	 * When false, Back always goes to the listener instead of the web history.
	 */
	public boolean useHistory = true;
	
	public interface XbWebViewListener {
		public void onAction(int action);
		public void openOutUrl(String url);
		public void onBack();
		public void onXingbookUrl(char type, String ssid);
	}
	
	private final XbWebViewListener listener;
	
	private final String url;
	private final String optionUrl;
	private Object jsObject;
	
	/**
	 * Set by onReceivedError and never cleared in this class; once true, Back skips the web
	 * history.
	 */
	private boolean isLoadError = false;
	private boolean optionMenuShowing = false;

	private static final String URL_OUT_SUFFIX = "#out";
	
	

	final XbLabelView backPanel;
	final XbLabelView optionPanel;
	final XbLabelView optionConfirmBtn;
	final XbLabelView optionCancelBtn;
	private final XbBuyView xbBuyView;

	
	/**
	 * Message codes for ActionHandler; each case reads its own obj and arg fields.
	 */
	public static final int MSG_WHAT_SHOWACTIONBAR = 1;
	public static final int MSG_WHAT_SHOWPROGRESSBAR = 2;	
	public static final int MSG_WHAT_HIDEPROGRESSBAR = 3;	
	public static final int MSG_WHAT_SHOWOPTIONMENU = 4;	
	public static final int MSG_WHAT_HIDEOPTIONMENU = 5;	
	public static final int MSG_WHAT_LOADURL = 6;	
	public static final int MSG_WHAT_SHOWGOODSBAR = 7;	
	public static final int MSG_WHAT_CHANGETITLECOLOR = 8;
	public XbMessageBox msgBox;
	
	
	/**
	 * Created during construction, so it runs on the constructing thread's looper and view changes
	 * posted from WebView callbacks happen there.
	 */
	public final ActionHandler actionHandler = new ActionHandler(this);

	public static class ActionHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the view alive.
		 */
		private final WeakReference<XbWebView> ref;
		ActionHandler(XbWebView WebView) {
			this.ref = new WeakReference<XbWebView>(WebView);
		}

		@Override
		public void handleMessage(Message msg) {
			final XbWebView view = this.ref.get();
			switch (msg.what) {
			// obj is the label text, arg1 the ARGB background and arg2 the action number, stored
			// in the view id for onClick to decode.
			case MSG_WHAT_SHOWACTIONBAR:
				final XbLabelView actionBarView = view.actionBarView;
				actionBarView.text = (String) msg.obj;
				actionBarView.setBackgroundColor(msg.arg1);
				actionBarView.setId(msg.arg2 + ACTIONBAR_BASE_ID);
				actionBarView.setVisibility(View.VISIBLE);
				break;
			case MSG_WHAT_SHOWPROGRESSBAR:
				final ProgressBar progressBar = view.progressBar;
				progressBar.setVisibility(View.VISIBLE);
				break;
			case MSG_WHAT_HIDEPROGRESSBAR:
				view.progressBar.setVisibility(View.GONE);
				break;
			case MSG_WHAT_SHOWOPTIONMENU:
				view.showOptionMenu((String) msg.obj);
				break;	
			case MSG_WHAT_HIDEOPTIONMENU:
				view.hideOptionMenu();
				break;
			case MSG_WHAT_LOADURL:
				view.loadUrl();
				break;
			case MSG_WHAT_SHOWGOODSBAR:
				XbBuyViewInfo info =(XbBuyViewInfo) msg.obj;
				view.xbBuyView.setChildVisibility(info);
				view.xbBuyView.setVisibility(View.VISIBLE);
				break;
			case MSG_WHAT_CHANGETITLECOLOR:
				String titleColor = (String) msg.obj;
				// Parsed as a long because ARGB strings with high alpha overflow an int:
				// "FF0066CC" is 4278216396, and the cast keeps the bits as the color 0xFF0066CC.
				long longValue = Long.parseLong(titleColor, 16);
				view.titleBar.bgColor = (int)longValue;
				view.titleBar.invalidate();		
				break;
			}
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public XbWebView(final Activity act, XbWebViewListener listener, int titleBgColor, String title, String url, String optionTitle, String optionUrl) {
		super(act.getApplicationContext());
		this.listener = listener;
		this.url = url;
		this.optionUrl = optionUrl;
		
		float scaleX = Manager.getUiScaleX(act);
		
		int screenWidth = Manager.getScreenWidth(act);
		int screenHeight = Manager.getScreenHeight(act);
		
		setBackgroundColor(Color.WHITE);

		titleBar = new TitleBarView(act, this);
		titleBar.setBackgroundColor(titleBgColor);
		titleBar.setTitle(title);
		if (optionTitle != null) {
			titleBar.optionText = optionTitle;
		}
		// TitleBarView.height is also the offset used for the web view and the spinner below.
		titleBar.layout(0, 0, screenWidth, TitleBarView.height);
		addView(titleBar);
	
		webView = new WebView(act);
		webView.setWebViewClient(new WebViewClient(){
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link returns true, so the WebView never navigates on its own; web pages
                // are reloaded through view.loadUrl after exposeJsObject, keeping each load behind
                // the origin check.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // links ending in "#out" are handed to the listener to open outside
                    int index = url.lastIndexOf(URL_OUT_SUFFIX);
                    if (index > -1) {
                    	if (listener != null) {
                    		listener.openOutUrl(url.substring(0, index));
                    	}
                    }
                    else if (url.indexOf("http://app.example/a/") > -1) {
                    	if (listener != null) {
                    		listener.onXingbookUrl(url.charAt(22), url.substring(24));
                    	}
                    }
                    
                    else {
                    	exposeJsObject(url);
                    	view.loadUrl(url);
                    }
                    
                } 
                
				else if (url.startsWith("tel:")) 
				{
					// ACTION_DIAL only fills in the number in the dialer; nothing is called.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					act.startActivity(intent);
				}
				else if (url.startsWith("mailto:")) 
				{
					// The scheme and any query are removed, so "mailto:name?subject=x" becomes
					// "name".
					String email = url.replaceFirst("mailto:", "");
					int queryIndex = email.indexOf('?');
					if (queryIndex > -1) {
						email = email.substring(0, queryIndex);
					}
					email = email.trim();
					// A text/plain send with EXTRA_EMAIL lets the user pick an app with the
					// address already filled in.
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[] { email });
					act.startActivity(intent);
				}
				else if (url.startsWith("geo:")) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					act.startActivity(intent);
				}
				
				else 
				{
					// other schemes are not loaded in this view
				}
                // Returning true also covers unmatched schemes, which are then simply dropped.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	if (url.startsWith("http://")) {
                	actionHandler.obtainMessage(MSG_WHAT_SHOWPROGRESSBAR).sendToTarget();
                	if (optionUrl != null) {
	                	// The title bar's option text is hidden while the option page itself is
	                	// open and restored on any other page.
	                	if (url.equals(optionUrl)) {
	                		titleBar.optionText = null;
	                	}
	                	else {
	                		titleBar.optionText = optionTitle;
	                	}
	                	titleBar.postInvalidate();
                	}
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	if (url.startsWith("http://")) {
            		actionHandler.obtainMessage(MSG_WHAT_HIDEPROGRESSBAR).sendToTarget();
            	}
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Replaces the failed page with an inline error page carrying the error code; the
            	// flag makes Back leave through the listener rather than history.
            	webView.loadData("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>出错了:"+errorCode+"</title></head><body><p>您正在访问错误的内容</p></body><html>", "text/html; charset=UTF-8",null);
            	isLoadError = true;
            	
            }
        });

		webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title is replaced with a fixed fallback so the bar never keeps the
                // previous page's title.
                if (title != null) {
                	titleBar.setTitle(title);
                }
                else {
                	titleBar.setTitle("无标题");
                }
                titleBar.postInvalidate();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                
            }
        });
		

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// App cache files go under Constant.CACHE_PATH; LOAD_DEFAULT uses the cache according to
		// the server's headers.
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(Constant.CACHE_PATH);

		// a fully transparent title bar lets the page start at the top
		webView.layout(0, (titleBgColor & 0xFF000000) == 0 ? 0 : TitleBarView.height, screenWidth, screenHeight);
		addView(webView);
		
		// Called after the web view is added so the title bar draws above pages that start at the
		// top.
		titleBar.bringToFront();
		
		actionBarView = new XbLabelView(act);
		actionBarView.bgColor = Color.RED;
		actionBarView.textColor = Color.WHITE;
		actionBarView.textSize = BASE_ACTIONBAR_FONT_SIZE * scaleX;
		actionBarView.setHilighted(0xFF0066CC);

		int actionBarHeight = Math.round(BASE_ACTIONBAR_HEIGHT * scaleX);
		
		// Anchored to the bottom edge, spanning the full width; it stays hidden until a
		// MSG_WHAT_SHOWACTIONBAR message arrives.
		actionBarView.layout(0, screenHeight-actionBarHeight, screenWidth, screenHeight);
		actionBarView.setVisibility(View.GONE);
		actionBarView.setOnClickListener(this);
		addView(actionBarView);
		
		// Indeterminate spinner shown only between onPageStarted and onPageFinished.
		progressBar = new ProgressBar(act.getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		
		
		float progressBarWidth = BASE_PROGRESSBAR_WIDTH * scaleX;
		float progressBarLeft = (screenWidth-progressBarWidth)/2;
		// Centered in the area below the title bar: at scale 1 with a 1080x1920 screen and a 120
		// title bar, the 96 box sits at left 492, top 852.
		float progressBarTop = (screenHeight-TitleBarView.height-progressBarWidth)/2;
		
		progressBar.layout(Math.round(progressBarLeft), Math.round(progressBarTop), Math.round(progressBarLeft+progressBarWidth), Math.round(progressBarTop+progressBarWidth));
		addView(progressBar);	
			
		optionMenuShowing = false;	
			
		int buttonH = Math.round(BASE_BUTTON_HEIGHT * scaleX);
		int buttonPaddingH = Math.round(BASE_BUTTON_PADDING_H * scaleX);
		int buttonPaddingV = Math.round(BASE_BUTTON_PADDING_V * scaleX);
		int bayoutH = Math.round(BASE_MENUPANEL_HEIGHT * scaleX);

		// Full-screen catcher added before the panel so it lies below it; a tap outside the panel
		// hits it and closes the menu.
		backPanel = new XbLabelView(act);
		backPanel.setId(R.id.BTN_ID_OPTION_BG);
		backPanel.setOnClickListener(this);
		backPanel.layout(0, 0, screenWidth, screenHeight);
		backPanel.setVisibility(View.GONE);
		addView(backPanel);

		optionPanel = new XbLabelView(act);
		optionPanel.holdTouchEvent = true;
		optionPanel.bgColor = Color.WHITE;
		optionPanel.roundCornerSize = 10;
		optionPanel.setBgShadow(2, 0, -2, Color.BLACK);
		// Inset 2 px at the sides and extended 10 px below the screen, so the bottom edge with its
		// rounded corners falls outside the visible area.
		optionPanel.layout(2, screenHeight-bayoutH, screenWidth-2, screenHeight+10);
		optionPanel.setVisibility(View.GONE);
		addView(optionPanel);

		// Centers two buttons plus one gap in the panel: at scale 1, (300-200-20)/2 = 40, so
		// confirm starts 40 below the panel top and cancel 160 below.
		int top = screenHeight-bayoutH + (bayoutH-buttonH*2-buttonPaddingV)/2;

		optionConfirmBtn = new XbLabelView(act);
		optionConfirmBtn.setOnClickListener(this);
		optionConfirmBtn.setId(R.id.BTN_ID_OPTION_CONFIRM);
		optionConfirmBtn.roundCornerSize = 10;
		optionConfirmBtn.text = "确认";
		optionConfirmBtn.textSize = BASE_TEXT_SIZE * scaleX;
		optionConfirmBtn.textColor = Color.WHITE;
		optionConfirmBtn.optionText = null;
		optionConfirmBtn.bgColor = Color.rgb(0xCC,0x00,0x14);
		optionConfirmBtn.textGravity = Gravity.CENTER;
		optionConfirmBtn.setBorder(0, 1, 1, 1, 1);
		optionConfirmBtn.padding = 0;
		optionConfirmBtn.setHilighted(0xFF0066CC);
		optionConfirmBtn.layout(buttonPaddingH, top, screenWidth-buttonPaddingH, top+buttonH);
		optionConfirmBtn.setVisibility(View.GONE);
		addView(optionConfirmBtn);

		top = top + buttonH + buttonPaddingV;
		// The clone keeps the confirm styling; only listener, id, text and color are changed.
		optionCancelBtn = optionConfirmBtn.clone();
		optionCancelBtn.setOnClickListener(this);
		optionCancelBtn.setId(R.id.BTN_ID_OPTION_CANCEL);
		optionCancelBtn.text = "取消";
		optionCancelBtn.bgColor = Color.rgb(0x33, 0xCC, 0x33);
		optionCancelBtn.layout(buttonPaddingH, top, screenWidth-buttonPaddingH, top+buttonH);
		optionCancelBtn.setVisibility(View.GONE);;
		addView(optionCancelBtn);
		
		
		xbBuyView = new XbBuyView(act);
		xbBuyView.setVisibility(View.GONE);
		xbBuyView.setOnClickListener(this);
		addView(xbBuyView);
		// Built last, after all other children have been added.
		msgBox = XbMessageBox.build(this, act);
	}
	
	private void showOptionMenu(String options) {
		// The menu's first button shows the options text passed in the message, replacing the
		// initial label.
		optionConfirmBtn.text = options;
		
		backPanel.setVisibility(View.VISIBLE);
		optionPanel.setVisibility(View.VISIBLE);
		optionConfirmBtn.setVisibility(View.VISIBLE);
		optionCancelBtn.setVisibility(View.VISIBLE);
		optionMenuShowing = true;
		
	}

	private void hideOptionMenu() {
		backPanel.setVisibility(View.GONE);
		optionPanel.setVisibility(View.GONE);
		optionConfirmBtn.setVisibility(View.GONE);
		optionCancelBtn.setVisibility(View.GONE);
		optionMenuShowing = false;
	}
	
	public void loadUrl() {
		// A null url shows the inline error page instead of loading.
		if (url == null) {
			webView.loadData("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>出错了</title></head><body><p>您正在访问错误的内容</p></body><html>", "text/html; charset=UTF-8",null);
		}
		else {
			exposeJsObject(url);
			webView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setJsObject(Object jsObject) {
		this.jsObject = jsObject;
		// Attaches right away without an origin check; later navigations through exposeJsObject
		// attach or remove it again per page.
		if (jsObject != null) {
			webView.addJavascriptInterface(jsObject, JS_OBJECT_NAME);
		}
	}

	/** The JS object is offered only to pages from the origins of the pages that the app opens (url, optionUrl). */
	private void exposeJsObject(String pageUrl) {
		// Without a JS object there is nothing to add or remove.
		if (jsObject == null) {
			return;
		}
		String pageOrigin = origin(pageUrl);
		// Exact string comparison of origins, so http against https, or a different port, counts
		// as a foreign page.
		if ((url != null && origin(url).equals(pageOrigin)) || (optionUrl != null && origin(optionUrl).equals(pageOrigin))) {
			webView.addJavascriptInterface(jsObject, JS_OBJECT_NAME);
		}
		else {
			webView.removeJavascriptInterface(JS_OBJECT_NAME);
		}
	}

	private static String origin(String address) {
		Uri uri = Uri.parse(address);
		return uri.getScheme() + "://" + uri.getEncodedAuthority();
	}

	/**
	 * Left empty so the positions set in the constructor are never recalculated.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void onBackKeyDown() {
		// An open option menu is closed first; only a second Back reaches the title bar logic.
		if (optionMenuShowing) {
			hideOptionMenu();
		}
		else {
			onTitleBarClicked(TitleBarView.ACTION_BACK);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.BTN_ID_OPTION_BG || id == R.id.BTN_ID_OPTION_CANCEL) {
			hideOptionMenu();
		}
		else if (id == R.id.BTN_ID_OPTION_CONFIRM) {
			hideOptionMenu();
			if (listener != null) {
				// The confirm button always reports action 0.
				listener.onAction(0);
			}
		}
		else if (id >= ACTIONBAR_BASE_ID) {
			int action = id - ACTIONBAR_BASE_ID;
			if (listener != null) {
				listener.onAction(action);
			}
		}		
	}

	@Override
	public void onTitleBarClicked(int id) {
		if (id == TitleBarView.ACTION_BACK) {
			// Action bar and buy bar belong to the current page, so they are hidden before going
			// back.
			if (useHistory && !isLoadError && webView.canGoBack()) {
				actionBarView.setVisibility(View.GONE);
				xbBuyView.setVisibility(View.GONE);
				WebBackForwardList history = webView.copyBackForwardList();
				// The previous history entry is checked before goBack so the JS object already
				// matches the page being returned to.
				exposeJsObject(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
				webView.goBack();
			}
			else {
				if (listener != null) {
					listener.onBack();
				}
			}
		}
		else if(optionUrl != null) {
			actionBarView.setVisibility(View.GONE);
			xbBuyView.setVisibility(View.GONE);
			exposeJsObject(optionUrl);
			webView.loadUrl(optionUrl);
			
		}
	}
	
	
}
