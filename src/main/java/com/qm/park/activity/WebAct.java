/*
 * Hosts a web page in a full-screen XbWebView and lets page script drive native buying flows
 * through WebJsObject. Script calls arrive off the UI thread, so each one only stores data and
 * posts a message to either the view's actionHandler or this activity's ActionHandler. The view
 * later calls back into onAction, onBack or onXingbookUrl. Purchases go through
 * PayUtils.PayByAlipay with an AlipayHandler whose callbacks show progress and result boxes. The
 * content view switches between the web view, a login prompt and a shipping-address order form,
 * and contentViewType records which one is shown so the back key can return to the page.
 */
package com.qm.park.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.alipay.AlipayHandler;
import com.qm.alipay.PayUtils;
import com.qm.alipay.Product;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.XbUtils;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbBuyViewInfo;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.ui.XbMessageBox;
import com.qm.ui.XbWebView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAct extends BaseActivity implements XbWebView.XbWebViewListener
{
	/**
	 * Action ids shared with XbWebView's action bars: findBook and buyMember/buyGoods put them
	 * into the bar buttons, and the view passes the chosen one back to onAction.
	 */
	public static final int WEB_ACTION_OPTION_CONFIRM = 0;
	public static final int WEB_ACTION_READ_BOOK = 1;
	public static final int WEB_ACTION_BUY_BOOK = 2;
	public static final int WEB_ACTION_BUY_GOODS = 5;
	public static final int WEB_ACTION_BUY_GOODS_VIP = 6;
	public static final int WEB_ACTION_BUY_MEMBER_MONTH = 7;
	public static final int WEB_ACTION_RENEWAL_MEMBER_MONTH = 8;
	public static final int WEB_ACTION_BUY_MEMBER_YEAR = 9;
	public static final int WEB_ACTION_RENEWAL_MEMBER_YEAR = 10;
	
	/**
	 * Intent extra key whose int value is kept in finishAni and passed to finish(int) whenever
	 * this activity closes itself after a back press or a successful payment.
	 */
	public static final String WEB_INTENT_TAG_FINISHANI = "finishAni";
	
	/**
	 * Bridge object that is exposed to page JavaScript only when the launching intent sets
	 * jsEnabled.
	 */
	public class WebJsObject
	{
		private final XbWebView webView;
		private final Context context;
		
		public WebJsObject(Context context, XbWebView webView)
		{
			this.context = context;
			this.webView= webView;
		}
		
		/**
		 * Runs on the WebView's JavaScript thread, so the action bar is changed by posting to the
		 * view's handler rather than touched directly. A null id or the string "0" shows nothing;
		 * otherwise the shelf database lookup picks the read action or the buy action.
		 */
		@JavascriptInterface
		public void findBook(String orfId)
		{
			if (orfId == null || orfId.equals(""+0))
			{
				return;
			}
			boolean exist = Manager.getInstance(context).getDatabaseHelper().isShelfBookInfoExistInDB(orfId);
			if (exist)
			{
				webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWACTIONBAR, -65536, WEB_ACTION_READ_BOOK, "立即阅读").sendToTarget();
			}
			else
			{
				webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWACTIONBAR, -65536, WEB_ACTION_BUY_BOOK, "到奇米书店购买").sendToTarget();
			}
		}
		
		/**
		 * Gives the page the signed-in user's uid.
		 */
		@JavascriptInterface
		public long getSuberId()
		{
			return Manager.getIdentify().getUid();
		}
		
		/**
		 * Saves the member id and both prices on the activity, because onAction later reads them
		 * when the user taps a bar button. Prices are integer hundredths: 1990 becomes "￥19.90",
		 * 1905 becomes "￥19.05", and 2000 becomes "￥20" with no decimal part. An id of 0 is
		 * ignored and leaves the previous values in place.
		 */
		@JavascriptInterface
		public void buyMember(int memberId, int yearPrice, int monthPrice)
		{
			if (memberId == 0)return;
			WebAct.this.memberId = memberId;
			WebAct.this.memberYPrice = yearPrice;
			WebAct.this.memberMPrice = monthPrice;
			
			XbBuyViewInfo info = new XbBuyViewInfo();
			StringBuilder priceStr = new StringBuilder("￥").append(yearPrice / 100);
			int fix = yearPrice % 100;
			if (fix != 0)
			{
				priceStr.append('.');
				if (fix < 10)priceStr.append('0').append(fix);
				else priceStr.append(fix);
			}
			info.rightVip = false;
			// A user who already holds this membership gets renewal ids and labels instead of
			// purchase ones, and the same check repeats below for the month button.
			if (!Manager.getIdentify().isSuchMember(memberId))
			{
				info.rightId = WEB_ACTION_BUY_MEMBER_YEAR;
				priceStr.append("(年)购买");
				info.rightText = priceStr.toString();
			}
			else
			{
				info.rightId = WEB_ACTION_RENEWAL_MEMBER_YEAR;
				priceStr.append("(年)续费");
				info.rightText = priceStr.toString();
			}
			
			// The builder is cleared and reused for the monthly label, which is formatted the same
			// way as the yearly one.
			priceStr.delete(0, priceStr.length()).append("￥").append(monthPrice / 100);
			fix = monthPrice % 100;
			if (fix != 0)
			{
				priceStr.append('.');
				if (fix < 10)priceStr.append('0').append(fix);
				else priceStr.append(fix);
			}
			info.leftVip = false;
			if (!Manager.getIdentify().isSuchMember(memberId))
			{
				info.leftId = WEB_ACTION_BUY_MEMBER_MONTH;
				priceStr.append("(月)购买");
				info.leftText = priceStr.toString();
			}
			else
			{
				info.leftId = WEB_ACTION_RENEWAL_MEMBER_MONTH;
				priceStr.append("(月)续费");
				info.leftText = priceStr.toString();
			}
			webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWGOODSBAR, info).sendToTarget();
		}
		
		/**
		 * Stores the item as the activity's product, converting hundredths to a float such as 2550
		 * -> 25.5f, for the order form to charge later. Members get one centre button at the VIP
		 * price, or at the normal price when vipPrice is 0 or less. Non-members see VIP and normal
		 * buttons side by side only when a positive VIP price differs from the normal one;
		 * otherwise they get a single normal-price button.
		 */
		@JavascriptInterface
		public void buyGoods(String goodsId, int price, int vipPrice, String goodsName)
		{
			product = new Product(goodsName, goodsName, price / 100.0f, vipPrice / 100.0f, goodsId);
			
			XbBuyViewInfo info = new XbBuyViewInfo();
			StringBuilder priceStr = new StringBuilder();
			if (Manager.getIdentify().isSuchMember(Constant.MEMBERIDS))
			{
				if (vipPrice > 0)
				{
					info.centerId = WEB_ACTION_BUY_GOODS_VIP;
					info.centerVip = true;
					priceStr.delete(0, priceStr.length());
					priceStr.append("￥").append(vipPrice / 100);
					int fix = vipPrice % 100;
					if (fix != 0)
					{
						priceStr.append('.');
						if (fix < 10)priceStr.append('0').append(fix);
						else priceStr.append(fix);
					}
					priceStr.append("购买");
					info.centerText = priceStr.toString();
				}
				else
				{
					info.centerId = WEB_ACTION_BUY_GOODS;
					info.centerVip = false;
					priceStr.delete(0, priceStr.length());
					priceStr.append("￥").append(price / 100);
					int fix = price % 100;
					if (fix != 0)
					{
						priceStr.append('.');
						if (fix < 10)priceStr.append('0').append(fix);
						else priceStr.append(fix);
					}
					priceStr.append("购买");
					info.centerText = priceStr.toString();
				}
			}
			else
			{
				if (vipPrice > 0 && vipPrice != price)
				{
					info.leftId = WEB_ACTION_BUY_GOODS_VIP;
					priceStr.delete(0, priceStr.length());
					priceStr.append("￥").append(vipPrice / 100);
					int fix = vipPrice % 100;
					if (fix != 0)
					{
						priceStr.append('.');
						if (fix < 10)priceStr.append('0').append(fix);
						else priceStr.append(fix);
					}
					priceStr.append("购买");
					info.leftText = priceStr.toString();
					info.leftVip = true;
					
					info.rightId = WEB_ACTION_BUY_GOODS;
					priceStr.delete(0, priceStr.length());
					priceStr.append("￥").append(price / 100);
					fix = price % 100;
					if (fix != 0)
					{
						priceStr.append('.');
						if (fix < 10)priceStr.append('0').append(fix);
						else priceStr.append(fix);
					}
					priceStr.append("购买");
					info.rightText = priceStr.toString();
					info.rightVip = false;
				}
				else
				{
					info.centerId = WEB_ACTION_BUY_GOODS;
					info.centerVip = false;
					priceStr.delete(0, priceStr.length());
					priceStr.append("￥").append(price / 100);
					int fix = price % 100;
					if (fix != 0)
					{
						priceStr.append('.');
						if (fix < 10)priceStr.append('0').append(fix);
						else priceStr.append(fix);
					}
					priceStr.append("购买");
					info.centerText = priceStr.toString();
				}
			}
			webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWGOODSBAR, info).sendToTarget();
		}
		
		/**
		 * Packs the arguments into a PayInfo and hands it to ActionHandler, which calls the
		 * private pay on the UI thread.
		 */
		@JavascriptInterface
		public void pay(String subject, String body, int price, int outtradeType, int memberId, int goodsId, String succeedTitle, String failedTitle)
		{
			PayInfo info = new PayInfo();
			info.body = body;
			info.failedTitle = failedTitle;
			info.goodsId = goodsId;
			info.memberId = memberId;
			info.outtradeType = outtradeType;
			info.price = price;
			info.subject = subject;
			info.succeedTitle = succeedTitle;
			WebAct.this.actionHandler.obtainMessage(ActionHandler.MSG_WHAT_PAY, info).sendToTarget();
		}
		
		/**
		 * Posts to ActionHandler, which opens registration and finishes this activity.
		 */
		@JavascriptInterface
		public void toReg()
		{
			WebAct.this.actionHandler.obtainMessage(ActionHandler.MSG_WHAT_TOREG).sendToTarget();
		}
		
		/**
		 * Passes the colour string through unchanged for the view's handler to apply.
		 */
		@JavascriptInterface
		public void changeTitleColor(String newColor)
		{
			webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_CHANGETITLECOLOR, newColor).sendToTarget();
		}
	}
	
	/**
	 * Plain holder that carries pay() arguments from the script thread in a single Message.obj.
	 */
	public class PayInfo
	{
		public String subject;
		public String body;
		public int price;
		public int outtradeType;
		public int memberId;
		public int goodsId;
		public String succeedTitle;
		public String failedTitle;
	}
	
	/**
	 * The message box is rebuilt on every resume, and all payment result dialogs are shown through
	 * webView.msgBox.
	 */
	protected void onResume()
	{
		webView.msgBox = XbMessageBox.build(webView, this);
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, WebAct.this, getSimplePageName(), false);
	}

	protected void onPause()
	{
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, WebAct.this, getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName()
	{
		return "网页";
	}
	
	/**
	 * progressDialog is created lazily by showProgressDialog and reused after that.
	 */
	private XbWebView webView;
	ProgressDialog progressDialog;
	private int titleColor;
	private String title;
	/**
	 * Passed to finish(int); 0 unless the intent carries WEB_INTENT_TAG_FINISHANI.
	 */
	private int finishAni = 0;
	/**
	 * Last action letter and id from onXingbookUrl, which the option-menu confirm in onAction
	 * consumes.
	 */
	private char currentXingbookAction = 'b';
	private String currentXingbookId = null;
	private boolean currentXingbookExist = false;
	/**
	 * Filled by the script's buyMember and read by the member purchase actions; the year and month
	 * prices are in hundredths.
	 */
	private int memberId;
	private int memberYPrice;
	private int memberMPrice;
	/**
	 * Set by the script's buyGoods; the order form's submit reads its subject, id and prices.
	 */
	private Product product;
	
	/**
	 * Reads the page settings from intent extras. The option title and URL are read only when
	 * optionTitle is present, and useHistory defaults to true. The JS object is attached before
	 * loadUrl so the first page load can already call it.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		titleColor = intent.getIntExtra("titleColor", -3407852);
		title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		String optionTitle = null;
		String optionUrl = null;
		if (intent.hasExtra("optionTitle"))
		{
			optionTitle = intent.getStringExtra("optionTitle");
			optionUrl = intent.getStringExtra("optionUrl");
		}
		if (intent.hasExtra(WEB_INTENT_TAG_FINISHANI)){
			finishAni = intent.getIntExtra(WEB_INTENT_TAG_FINISHANI, 0);
		}

		webView = new XbWebView(this, this, titleColor, title, url, optionTitle, optionUrl);
		if (intent.getBooleanExtra("jsEnabled", false))webView.setJsObject(new WebJsObject(this, webView));
		webView.useHistory = intent.getBooleanExtra("useHistory", true);
		webView.loadUrl();
		setContentView(webView);
	}
	
	public void onBack(){
		finish(finishAni);
	}

	/**
	 * Called by XbWebView when a bar or menu button with one of the WEB_ACTION ids is tapped.
	 */
	public void onAction(int actionId)
	{
		switch (actionId)
		{
		case WEB_ACTION_OPTION_CONFIRM:
			// Confirm only acts on a pending 'b' link and then clears the id, so pressing confirm
			// a second time does nothing until onXingbookUrl sets a new one.
			if (currentXingbookId != null)
			{
				if (currentXingbookAction == 'b')
				{
					Intent intent = new Intent(this, OpenBookAct.class);
					intent.putExtra("com.qm.park.BOOK_ID", currentXingbookId);
					intent.putExtra("com.qm.park.TO_STORE", true);
					startActivity(intent, 3);
				}
				currentXingbookId = null;
			}
			break;
		// Normal-price purchase goes straight to the address form.
		case WEB_ACTION_BUY_GOODS:
			ShowOrderLayout(false);
			break;
		// Non-members are sent to a new WebAct showing the page for the first id in
		// Constant.MEMBERIDS, with JS enabled so that page can start a membership purchase.
		case WEB_ACTION_BUY_GOODS_VIP:
			if (Manager.getIdentify().isSuchMember(Constant.MEMBERIDS))ShowOrderLayout(true);
			else
			{
				Intent intent = new Intent(this, WebAct.class);
				intent.putExtra("title", "会员");
				StringBuilder url = new StringBuilder();
				url.append(Constant.SERVER_URL_PREFIX).append("member/").append(Constant.MEMBERIDS[0]).append(".html");
				intent.putExtra("url", url.toString());
				intent.putExtra("titleColor", titleColor);
				intent.putExtra("jsEnabled", true);
				startActivity(intent);
			}
			break;
		// Each membership action needs a positive memberId, which only the script's buyMember
		// sets.
		case WEB_ACTION_BUY_MEMBER_MONTH:
			if (memberId > 0)buyMember(false,false);
			break;
		case WEB_ACTION_RENEWAL_MEMBER_MONTH:
			if (memberId > 0)buyMember(true,false);
			break;
		case WEB_ACTION_BUY_MEMBER_YEAR:
			if (memberId > 0)buyMember(false,true);
			break;
		case WEB_ACTION_RENEWAL_MEMBER_YEAR:
			if (memberId > 0)buyMember(true,true);
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW. No ActivityNotFoundException handling is
	 * done here.
	 */
	public void openOutUrl(String url)
	{
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Action 'a' treats the id as an app store package id and shows a toast when no store app is
	 * installed. Action 'b' checks the local shelf and labels the option menu as read or buy;
	 * onAction acts on the choice later.
	 */
	public void onXingbookUrl(char action, String url)
	{
		currentXingbookAction = action;
		currentXingbookId = url;
		switch (action)
		{
		case 'a':
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(WebAct.this, "没有安装有效的应用商店哦~", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 'b':
			currentXingbookExist = Manager.getInstance(this).getDatabaseHelper().isShelfBookInfoExistInDB(currentXingbookId);
			if (currentXingbookExist)webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWOPTIONMENU, "立即阅读").sendToTarget();
			else webView.actionHandler.obtainMessage(XbWebView.MSG_WHAT_SHOWOPTIONMENU, "到奇米书店购买").sendToTarget();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A non-null message wins over the resource id. The dialog is shown only if hidden, so a
	 * repeated call just replaces its text.
	 */
	private void showProgressDialog(String message,int msgResId)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message == null?getString(msgResId):message);
		if (!progressDialog.isShowing())progressDialog.show();
	}
	
	private void dismissProgressDialog()
	{
		if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
	}
	
	/**
	 * Charges the saved member price as a float, for example 2990 -> 29.9f. Trade type 1 is sent
	 * for a year and 3 for a month, together with memberId.
	 */
	private void buyMember(final boolean isRenewal, final boolean isYear)
	{
		String subject = isRenewal?"会员续费":"会员购买";
		String body = isYear?"奇米乐园会员资格(年)":"奇米乐园会员资格(月)";
		PayUtils.PayByAlipay(this, Manager.getIdentify().getUid(), subject, body, isYear?memberYPrice / 100.0f:memberMPrice / 100.0f, isYear?1:3, new AlipayHandler(this)
		{
			// Progress dialog stays up from the start of order creation until onEndOutTrade
			// dismisses it.
			@Override
			public void onStartOutTrade()
			{
				showProgressDialog(null, R.string.recharge_getouttrade);
			}
			
			
			@Override
			public void onSignOK(String out_trade_no, String subject, String total_fee)
			{
				// Tapping the confirm button sets result 1 for the caller and closes the activity.
				webView.msgBox.showMessageBox((isRenewal?"续费成功":"购买成功"),subject, "我知道了", null, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setResult(1);
						finish(finishAni);
					}
				}, null, false, false);
			}
			
			@Override
			public void onSignError(String message)
			{
				webView.msgBox.showMessageBox((isRenewal?"续费失败":"购买失败"), message, "我知道了", null, null, null, false, false);
			}
			
			@Override
			public void onPayError(String message)
			{
				webView.msgBox.showMessageBox("支付失败", message, "我知道了", null, null, null, false, false);
			}
			
			@Override
			public void onEndOutTrade()
			{
				dismissProgressDialog();
			}
			
			// The payment helper reports that no user is signed in, so the login prompt replaces
			// the page.
			@Override
			public void onOutTradeNoLogin()
			{
				ShowOuttradeLoginInfo();
			}
		}, memberId, null, null);
	}
	
	/**
	 * Same flow as buyMember, but the script supplies the amount, trade type and dialog titles;
	 * price is in hundredths.
	 */
	private void pay(final String subject, String body, int price, int outtradeType, int memberId, int goodsId, final String succeedTitle, final String failedTitle)
	{
		PayUtils.PayByAlipay(this, Manager.getIdentify().getUid(), subject, body, price / 100.0f, outtradeType, new AlipayHandler(this)
		{
			@Override
			public void onStartOutTrade()
			{
				showProgressDialog(null, R.string.recharge_getouttrade);
			}
			
			
			@Override
			public void onSignOK(String out_trade_no, String subject, String total_fee)
			{
				webView.msgBox.showMessageBox(succeedTitle,subject, "我知道了", null, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setResult(1);
						finish(finishAni);
					}
				}, null, false, false);
			}
			
			@Override
			public void onSignError(String message)
			{
				webView.msgBox.showMessageBox(failedTitle, message, "我知道了", null, null, null, false, false);
			}
			
			@Override
			public void onPayError(String message)
			{
				webView.msgBox.showMessageBox("支付失败", message, "我知道了", null, null, null, false, false);
			}
			
			@Override
			public void onEndOutTrade()
			{
				dismissProgressDialog();
			}
			
			@Override
			public void onOutTradeNoLogin()
			{
				ShowOuttradeLoginInfo();
			}
		}, memberId, null, null);
	}
	
	/**
	 * Dismisses the dialog before the activity's window goes away, so it is not left attached to a
	 * destroyed activity.
	 */
	protected void onDestroy()
	{
		dismissProgressDialog();
		super.onDestroy();
	}
	
	
	
	/**
	 * Both alternate layouts are built once on first use and reused; the EditTexts belong to
	 * orderLayout.
	 */
	private XbLayout loginLayout;
	private XbLayout orderLayout;
	private EditText nameEdit;
	private EditText addressEdit;
	private EditText mdnEdit;
	private EditText postcodeEdit;
	
	/**
	 * Which view is currently set as content; onKeyDown and every view switch keep it in sync with
	 * setContentView.
	 */
	private final int CONTENT_VIEW_NORMAL = 0;
	private final int CONTENT_VIEW_LOGIN = 1;
	private final int CONTENT_VIEW_ORDER = 2;
	private int contentViewType = CONTENT_VIEW_NORMAL;
	
	/**
	 * Back on the web view goes to the view's own handling such as history, while back on the
	 * login or order screen returns to the page. The back key is always consumed and every other
	 * key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (contentViewType == CONTENT_VIEW_NORMAL)webView.onBackKeyDown();
			else
			{
				contentViewType = CONTENT_VIEW_NORMAL;
				setContentView(webView);
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Shows a login prompt instead of the page when a payment finds no signed-in user.
	 */
	private void ShowOuttradeLoginInfo()
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.BTN_ID_CANCLE:
					contentViewType = CONTENT_VIEW_NORMAL;
					setContentView(webView);
					break;
				// LoginAct is started and the page is restored underneath it, so returning from
				// login lands on the web view.
				case R.id.BTN_ID_TOLOGIN:
					Intent intent = new Intent(WebAct.this, LoginAct.class);
					startActivity(intent);
					contentViewType = CONTENT_VIEW_NORMAL;
					setContentView(webView);
					break;
				}
			}
		};
		if (loginLayout == null)
		{
			loginLayout = new XbLayout(WebAct.this);
			loginLayout.setBackgroundColor(-657931);
			loginLayout.setScrollContainer(true);
			loginLayout.setVerticalScrollBarEnabled(true);
			
			TitleBarView titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener()
			{
				@Override
				public void onTitleBarClicked(int index)
				{
					// 0 closes the activity, 1 is ignored, anything else returns to the web page
					if (index == TitleBarView.ACTION_BACK)
					{
						finish();
					}
					else if (index != TitleBarView.ACTION_OPTION){
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
					}
				}
			});
			titleBar.setTitle("您还没有登录");
			titleBar.setBackgroundColor(-39424);
			titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
			loginLayout.addView(titleBar);
			
			// Sizes scale with zoomX; at 1.0, buttons are 100 px tall with 20 px gaps. The message
			// fills from under the title bar down to screen height - 240, leaving room for two
			// buttons and two gaps.
			float zoomX = Manager.getUiScaleX(this);
			int bH = Math.round(100 * zoomX);
			int pH = Math.round(20 * zoomX), pV = pH;
			int l = pH, t = TitleBarView.height + pV, r = Manager.getScreenWidth(this) - pH, b = Manager.getScreenHeight(this) - bH * 2 - pV * 2;
			
			TextView tView = new TextView(this);
			tView.setText("为了您的财产安全，请您登录之后再执行该操作。");
			tView.setWidth(r - l);
			tView.setHeight(b - t);
			tView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			tView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tView.setTextColor(-10066330);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * zoomX);
			tView.layout(l, t, r, b);
			loginLayout.addView(tView);
			// Each row starts where the previous one ended: the login button takes b..b+bH, and
			// the return button starts one gap lower.
			t = b;
			b = t + bH;
			
			XbLabelView loginBtn = new XbLabelView(WebAct.this);
			loginBtn.setOnClickListener(listener);
			loginBtn.setId(R.id.BTN_ID_TOLOGIN);
			loginBtn.roundCornerSize = 10;
			
			loginBtn.text = "立即登录";
			loginBtn.textSize = 46.0f * zoomX;
			loginBtn.textColor = 0xFFFFFFFF;
			loginBtn.optionText = null;
			loginBtn.bgColor = -3407852;
			loginBtn.textGravity = Gravity.CENTER;
			loginBtn.setBorder(0, 1, 1, 1, 1);
			loginBtn.padding = 0;
			loginBtn.setHilighted(-16750900);
			
			loginBtn.layout(l, t, r, b);
			loginLayout.addView(loginBtn);
			t = b + pV;
			b = t + bH;
			
			// The return button is a clone of the login button, so it keeps the size, corners and
			// highlight, and only the id, text and colour change.
			XbLabelView btn = loginBtn.clone();
			btn.setOnClickListener(listener);
			btn.setId(R.id.BTN_ID_CANCLE);
			
			btn.text = "返回";
			btn.bgColor = 0xFF33CC33;
			
			btn.layout(l, t, r, b);
			loginLayout.addView(btn);
		}
		contentViewType = CONTENT_VIEW_LOGIN;
		setContentView(loginLayout);
	}
	
	/**
	 * Shows the shipping form for the product set by the script's buyGoods; isVIP picks the VIP
	 * price.
	 */
	private void ShowOrderLayout(final boolean isVIP)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Tapping the form background only hides the soft keyboard. The submit button is
				// the other view with this listener, and it runs the checks below.
				if (v == orderLayout)Manager.hideImm(WebAct.this);
				else
				{
					String name = nameEdit.getText().toString();
					String address = addressEdit.getText().toString();
					String mdn = mdnEdit.getText().toString();
					String postcode = postcodeEdit.getText().toString();
					String errText = null;
					
					// Checks run in order and stop at the first failure: name not empty, name at
					// least 2 characters, address not empty, then a phone number accepted by
					// XbUtils.isMobileNO. The postcode is taken as typed.
					if (name == null || "".equals(name))errText = "请填写姓名";
					else
					{
						if (name.length() < 2)errText = "请填写正确的姓名";
						else
						{
							if (address == null || "".equals(address))errText = "请填写收货地址";
							else
							{
								if (!XbUtils.isMobileNO(mdn))errText = "请填写正确的手机号";
							}
						}
					}
					if (errText != null)Toast.makeText(WebAct.this, errText, Toast.LENGTH_SHORT).show();
					else
					{
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
						
						// Values are escaped with JSONObject.quote. The string is saved on the
						// identity, read back to prefill the form next time, and passed to the
						// payment as the order address.
						String addr = "{name:" + JSONObject.quote(name) + ",addr:" + JSONObject.quote(address) + ",mdn:" + JSONObject.quote(mdn) + ",postcode:" + JSONObject.quote(postcode) + "}";
						Manager.getIdentify().setShippingAddress(addr);
						// Trade type 2 with memberId -1 marks a goods order; product.id and the
						// address go with it.
						PayUtils.PayByAlipay(WebAct.this, Manager.getIdentify().getUid(), product.subject, product.subject, isVIP?product.vipPrice : product.price, 2,new AlipayHandler(WebAct.this)
						{
							@Override
							public void onStartOutTrade()
							{
								showProgressDialog(null,R.string.recharge_getouttrade);
							}

							@Override
							public void onSignOK(String out_trade_no, String subject, String total_fee)
							{
								// Message text is markup with white filler text used as spacing
								// around the lines.
								String text = "<p><font color=\"#ffffff\">空格</font>"+subject+"购买成功！</p>请等待发货\n客服电话：400-000-0000<font color=\"#ffffff\">空格</font>QQ：12345678";
								webView.msgBox.showMessageBox("支付成功", text, "我知道了", null, null, null, false, false);
							}

							@Override
							public void onSignError(String message)
							{
								webView.msgBox.showMessageBox("支付失败","<font color=\"#cc6666\">"+message+"</font>", "我知道了", null, null, null, false, false);
							}

							@Override
							public void onPayError(String message)
							{
								webView.msgBox.showMessageBox("支付异常","<font color=\"#cc6666\">"+message+"</font>", "确定", null, null, null, false, false);
							}

							@Override
							public void onEndOutTrade()
							{
								dismissProgressDialog();
							}

							@Override
							public void onOutTradeNoLogin()
							{
								ShowOuttradeLoginInfo();
							}
						}, -1, product.id, addr);
					}
				}
			}
		};
		if (orderLayout == null)
		{
			orderLayout = new XbLayout(WebAct.this);
			orderLayout.setBackgroundColor(-657931);
			orderLayout.setScrollContainer(true);
			orderLayout.setOnClickListener(listener);
			orderLayout.setVerticalScrollBarEnabled(true);
			
			TitleBarView titleBar = new TitleBarView(this, new TitleBarView.TitleBarListener()
			{
				@Override
				public void onTitleBarClicked(int index)
				{
					// 0 closes the activity, 1 is ignored, anything else returns to the web page
					if (index == TitleBarView.ACTION_BACK)
					{
						finish();
					}
					else if (index != TitleBarView.ACTION_OPTION){
						contentViewType = CONTENT_VIEW_NORMAL;
						setContentView(webView);
					}
				}
			});
			titleBar.title = "信息确认";
			titleBar.setBackgroundColor(-39424);
			titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
			orderLayout.addView(titleBar);
			
			float zoomX = Manager.getUiScaleX(this);
			// At zoomX 1.0 with title height T, the rows are: name T+20..T+120, address
			// T+120..T+420 (three rows tall), phone to T+520, postcode to T+620, tip to T+700,
			// then submit at T+740..T+840.
			int bH = Math.round(100 * zoomX);
			int pH = Math.round(20 * zoomX), pV = pH;
			int l = pH, t = TitleBarView.height + pV, r = Manager.getScreenWidth(this) - pH;
			
			int bodyPadding = Math.round(20 * zoomX);
			
			XbLabelView nameBtn = new XbLabelView(WebAct.this);
			nameBtn.text = "姓名";
			nameBtn.textSize = 46.0f * zoomX;
			nameBtn.textColor = -10066330;
			nameBtn.optionText = "*";
			nameBtn.optionTextSize = 36.0f * zoomX;
			nameBtn.optionTextColor = 0xFFFF0000;
			nameBtn.bgColor = 0xFFFFFFFF;
			nameBtn.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
			nameBtn.setBorder(0xFF888888, 1, 1, 1, 0);
			nameBtn.padding = bodyPadding;
			
			nameBtn.layout(l, t, r, t+bH);
			orderLayout.addView(nameBtn);
			
			// Each edit field starts after its label: the left padding plus twice bodyPadding plus
			// the measured label text width. Every field ends bodyPadding short of the right edge.
			l = l + bodyPadding * 2;
			l += Math.round(nameBtn.getTextWidth());
			int editR = r - bodyPadding;
			nameEdit = new EditText(WebAct.this);
			nameEdit.setWidth(editR-l);
			nameEdit.setHeight(bH);
			nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * zoomX);
			nameEdit.setTextColor(0xFF5ABBF6);
			nameEdit.setHint("请填写真实姓名");
			nameEdit.setSingleLine();
			nameEdit.setGravity(Gravity.CENTER_VERTICAL);
			nameEdit.setBackgroundResource(0);
			nameEdit.layout(l, t, editR, t+bH);
			orderLayout.addView(nameEdit);
			
			t = t+bH;
			// Later labels are clones of the name label, so they share its style and the "*"
			// marker; the postcode label clears the marker.
			XbLabelView addrBtn = nameBtn.clone();
			addrBtn.text = "地址";
			addrBtn.layout(pH, t, r, t+bH*3);
			orderLayout.addView(addrBtn);
			
			l = pH + bodyPadding*2;
			l += Math.round(addrBtn.getTextWidth());
			addressEdit = new EditText(WebAct.this);
			addressEdit.setWidth(editR-l);
			addressEdit.setHeight(bH);
			addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * zoomX);
			addressEdit.setTextColor(0xFF5ABBF6);
			addressEdit.setHint("请输入收货人详细地址");
			addressEdit.setMaxLines(5);
			addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			addressEdit.setGravity(Gravity.CENTER_VERTICAL);
			addressEdit.setBackgroundResource(0);
			addressEdit.layout(l, t, editR, t+bH*3);
			orderLayout.addView(addressEdit);
			
			t = t+bH*3;
			XbLabelView mdnBtn = addrBtn.clone();
			mdnBtn.text = "手机";
			mdnBtn.layout(pH, t, r, t+bH);
			orderLayout.addView(mdnBtn);
			
			l = pH + bodyPadding*2;
			l += Math.round(mdnBtn.getTextWidth());
			mdnEdit = new EditText(WebAct.this);
			mdnEdit.setWidth(editR-l);
			mdnEdit.setHeight(bH);
			mdnEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * zoomX);
			mdnEdit.setTextColor(0xFF5ABBF6);
			mdnEdit.setHint("您的常用手机号");
			mdnEdit.setSingleLine();
			mdnEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			mdnEdit.setGravity(Gravity.CENTER_VERTICAL);
			mdnEdit.setBackgroundResource(0);
			mdnEdit.layout(l, t, editR, t+bH);
			orderLayout.addView(mdnEdit);
			
			t = t+bH;
			XbLabelView codeBtn = addrBtn.clone();
			codeBtn.text = "邮编";
			codeBtn.optionText = null;
			codeBtn.setBorder(0xFF888888, 1, 1, 1, 1);
			codeBtn.layout(pH, t, r, t+bH);
			orderLayout.addView(codeBtn);
			
			l = pH + bodyPadding*2;
			l += Math.round(codeBtn.getTextWidth());
			postcodeEdit = new EditText(WebAct.this);
			postcodeEdit.setWidth(editR-l);
			postcodeEdit.setHeight(bH);
			postcodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46.0f * zoomX);
			postcodeEdit.setTextColor(0xFF5ABBF6);
			postcodeEdit.setHint("请填写正确的邮政编码");
			postcodeEdit.setSingleLine();
			postcodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			postcodeEdit.setGravity(Gravity.CENTER_VERTICAL);
			postcodeEdit.setBackgroundResource(0);
			postcodeEdit.layout(l, t, editR, t+bH);
			orderLayout.addView(postcodeEdit);
			
			t = t+bH;
			XbLabelView tipsView = new XbLabelView(WebAct.this);
			tipsView.text = "请输入完整后点击『提交订单』按钮";
			tipsView.textSize = 46 * 0.8f * zoomX;
			tipsView.textColor = 0xFFFF0000;
			tipsView.textGravity = Gravity.CENTER;
			tipsView.padding = bodyPadding;
			
			// The tip row is 0.8 of a row tall; the cast truncates, and two gaps follow it before
			// the submit button.
			int tipsBottom = (int)(t+bH*0.8f);
			tipsView.layout(pH, t, r, tipsBottom);
			orderLayout.addView(tipsView);
			t = tipsBottom+(2*pV);
			
			// Submit is cloned from the name label, so it keeps the text size and padding before
			// being restyled as a button.
			XbLabelView regBtn = nameBtn.clone();
			regBtn.setOnClickListener(listener);
			regBtn.roundCornerSize = 10;
			
			regBtn.text = "提交订单";
			regBtn.textColor = 0xFFFFFFFF;
			regBtn.optionText = null;
			regBtn.bgColor = -3407852;
			regBtn.textGravity = Gravity.CENTER;
			regBtn.setBorder(0, 1, 1, 1, 1);
			regBtn.padding = 0;
			regBtn.setHilighted(-16750900);
			
			regBtn.layout(pH, t, r, t+bH);
			orderLayout.addView(regBtn);
		}
		// Runs on every show, not only on first build, so the fields reflect the latest saved
		// address. A parse error is printed and leaves the fields as they were.
		if (Manager.getIdentify().shippingAddress != null){
			try{
				JSONObject obj = new JSONObject(Manager.getIdentify().shippingAddress);
				if (obj.has("name"))nameEdit.setText(obj.getString("name"));
				if (obj.has("addr"))addressEdit.setText(obj.getString("addr"));
				if (obj.has("mdn"))mdnEdit.setText(obj.getString("mdn"));
				if (obj.has("postcode"))postcodeEdit.setText(obj.getString("postcode"));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		contentViewType = CONTENT_VIEW_ORDER;
		setContentView(orderLayout);
	}
	
	/**
	 * Created in a field initializer while the activity is being constructed, so the handler uses
	 * that thread's looper; that is why script calls post here.
	 */
	private final ActionHandler actionHandler = new ActionHandler(this);
	
	/**
	 * Static with a weak reference, so queued messages do not keep a closed activity alive; a
	 * message whose activity is already gone is dropped.
	 */
	public static class ActionHandler extends Handler
	{
		static final int MSG_WHAT_PAY = 1;
		static final int MSG_WHAT_TOREG = 2;
		private final WeakReference<WebAct> ref;
		ActionHandler(WebAct act)
		{
			ref = new WeakReference<WebAct>(act);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			WebAct act = ref.get();
			if (act != null)
			{
				// MSG_WHAT_PAY unpacks the PayInfo and runs the payment on this thread.
				// MSG_WHAT_TOREG opens RegAct with its extra set to false and finishes this page.
				if (msg.what == MSG_WHAT_PAY){
					final WebAct.PayInfo info = (WebAct.PayInfo)msg.obj;
					act.pay(info.subject,info.body,info.price,info.outtradeType,info.memberId,info.goodsId,info.succeedTitle,info.failedTitle);
				}
				else if (msg.what == MSG_WHAT_TOREG)
				{
					final Intent intent = new Intent(act, RegAct.class);
					intent.putExtra("com.qm.park.activity.RegAct_TOACCOUNTMANAGERACT",false);
					act.startActivity(intent);
					act.finish();
				}
				super.handleMessage(msg);
			}
		}
	}
}
