/*
 * Builds a scrolling membership page by hand, placing each view with absolute coordinates computed
 * from the screen width and a UI scale factor. It shows membership status and coin balance taken
 * from Manager.accountInfo, and offers two Alipay purchases, two coin exchanges and a card-number
 * activation row. Network calls run on ManagerInterface.threadPool and come back as Message codes
 * to UIHandler, which updates views on the main thread and clears isLoading after each message.
 * The activation controller's callback sends its results through the same handler, and refreshUI
 * works out labels and button states again from the shared account info whenever that data
 * changes.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.alipay.AlipayHandler;
import com.qm.alipay.PayUtils;
import com.qm.bean.AccountInfo;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.VIPActivateCtrl;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.ui.XbMessageBox;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/**
 * 会员信息
 */
public class VIPAct extends BaseActivity implements TitleBarView.TitleBarListener,View.OnClickListener {
	
	/**
	 * Enabled background of the exchange buttons, colour of the coin prices and colour of the
	 * card-number text; disabled buttons use grey 0xFF999999 instead.
	 */
	private static final int BTN_COLOR_EXCHANGE = 0xFF18B4ED;

	/**
	 * Message code for an account-info load; also passed to refreshUI from onCreate and after a
	 * successful load, where only WHAT_MEMBER_EXCHANGE changes refreshUI's behaviour.
	 */
	private static final int WHAT_MEMBER_GET_INFO	= 1;
	
	private static final int WHAT_MEMBER_BUY 		= 2;
	
	/**
	 * Posted by exchangeMember's worker with the server's ResponseMessage as obj, which may be
	 * null.
	 */
	private static final int WHAT_MEMBER_EXCHANGE 	= 3;

	/**
	 * 会员卡激活失败
	 */
	private static final int WHAT_MEMBER_ACTIVATE_FAILED 	= 4;
	
	/**
	 * 会员卡激活成功
	 */
	private static final int WHAT_MEMBER_ACTIVATE_SUCCESS 	= 5;

	/**
	 * 会员卡激活，未登录
	 */
	private static final int WHAT_MEMBER_ACTIVATE_UNLOGIN 	= 6;

	/**
	 * Carries the dialog text in obj; the handler ignores the message unless obj is a String.
	 */
	private static final int WHAT_MEMBER_SHOW_PROGRESSDIALOG = 7;

	private static final int WHAT_MEMBER_DISMISS_PROGRESSDIALOG = 8;
	
	/**
	 * Request code given to every login prompt; onActivityResult reloads account info only when
	 * this code comes back together with RESULTCODE_NEEDREFRESH.
	 */
	private static final int REQUESTCODE_REFRESH_VIPINFO 	= 2001;
	
	/**
	 * Result code compared in onActivityResult against the result of a REQUESTCODE_REFRESH_VIPINFO
	 * request.
	 */
	public static final int RESULTCODE_NEEDREFRESH 			= 1;
	
	private XbLayout 		mainLayout;
	
	/**
	 * Row whose option text shows the membership state; written by refreshUI and by the
	 * activation-success branch of UIHandler.
	 */
	private XbLabelView 	vipInfo;
	
	/**
	 * Row whose option text shows the current coin balance, rewritten on each refreshUI.
	 */
	private XbLabelView 	exchangeLabel;
	
	/**
	 * Kept as a field so refreshUI can switch its clickability, text and colour at the 10000-coin
	 * threshold.
	 */
	private XbLabelView 	exchange12MonthBtn;
	
	/**
	 * Same as the 12-month button but switched at the 1000-coin threshold.
	 */
	private XbLabelView 	exchange1MonthBtn;
	
	/**
	 * Set when a load or exchange starts and cleared by UIHandler after any message; while true, a
	 * back tap on the title bar does not finish the activity.
	 */
	private boolean			isLoading = false;

	/**
	 * Single message box shared by every prompt; built lazily by getMessageBox.
	 */
	private XbMessageBox mBox = null;

	/**
	 * Dialog used only by the card-activation flow, built lazily in showProgressDialog;
	 * loadAccountInfo uses its own local dialog instead.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Each method here only posts a message to uiHandler, so dialogs and views are touched in
	 * handleMessage on the main thread, whatever thread VIPActivateCtrl calls from.
	 */
	final VIPActivateCtrl.Callback vipActivateCtrl = new VIPActivateCtrl.Callback() {

		@Override
		public void netError() {
			// A fixed network-failure text is sent as the obj of the failure message, which the
			// handler shows in the message box.
			StringBuilder sb = new StringBuilder(64);
			sb.append("连接服务器失败，请稍候再试~");
			uiHandler.obtainMessage(WHAT_MEMBER_ACTIVATE_FAILED,
					sb.toString()).sendToTarget();
		}

		@Override
		public void exchangeSuccess() {
			uiHandler.sendEmptyMessage(WHAT_MEMBER_ACTIVATE_SUCCESS);
		}

		@Override
		public void exchangeFailed(String msg) {
			StringBuilder sb = new StringBuilder(64);
			// A null or empty server message is replaced by a generic activation-failure text, so
			// the dialog never shows an empty body.
			sb.append(msg == null || "".equals(msg) ? "会员卡激活失败！" : msg);
			uiHandler.obtainMessage(WHAT_MEMBER_ACTIVATE_FAILED,
					sb.toString()).sendToTarget();
		}

		@Override
		public void dealUnlogin() {
			uiHandler.sendEmptyMessage(WHAT_MEMBER_ACTIVATE_UNLOGIN);
		}

		@Override
		public void showProgressDialog(String message) {
			uiHandler.obtainMessage(WHAT_MEMBER_SHOW_PROGRESSDIALOG,
					message).sendToTarget();
		}

		@Override
		public void dismissProgressDialog() {
			uiHandler.sendEmptyMessage(WHAT_MEMBER_DISMISS_PROGRESSDIALOG);
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Screen size in pixels; every absolute layout coordinate below comes from these and
        // UI_SCALEX.
        int width = Manager.getScreenWidth(this);
        int height = Manager.getScreenHeight(this);
        
        mainLayout = new XbLayout(this);
        mainLayout.setBackgroundColor(0xFFEBEBEB);
        mainLayout.setScrollContainer(true);
        mainLayout.setVerticalScrollBarEnabled(true);
        
       //标题
        TitleBarView tbv = new TitleBarView(this, this);
        tbv.title = "奇米会员";
        tbv.optionText = "刷新";
        tbv.setBackgroundColor(0xFFFECD06);
        // Title bar sits at the top with the fixed TitleBarView.height; the scroll view starts
        // right under it.
        tbv.layout(0, 0, width, TitleBarView.height);
        mainLayout.addView(tbv);
        
        //内容
        XbLayout contentLayout = new XbLayout(this);
        contentLayout.setBackgroundColor(0xFFEBEBEB);
        contentLayout.inScrollView = true;
        
        ScrollView sv = new ScrollView(this);
        sv.setBackgroundColor(0xFFEBEBEB);
        sv.setScrollContainer(true);
        FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT);
        sv.setLayoutParams(sp);
        // Scroll view spans from the bottom of the title bar to the full screen height.
        sv.layout(0, TitleBarView.height, width, height);
        sv.addView(contentLayout);
        // Any touch on the scroll area hides the soft keyboard; returning false leaves the event
        // to the scroll view so scrolling still works.
        sv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Manager.hideImm(VIPAct.this);
				return false;
			}
		});
        mainLayout.addView(sv);
        
        // Design sizes are multiplied by this scale and rounded; with scale 1.5 a 200 row becomes
        // 300 px and a 78 button becomes 117 px.
        final float UI_SCALEX = Manager.getUiScaleX(this);
        
        int vipHeight = Math.round(200*UI_SCALEX);
        int exchangeBtnWidth = Math.round(226*UI_SCALEX);
        int exchangeBtnHeight = Math.round(78*UI_SCALEX);
        // These four are placeholders; each button row below recomputes them from that row's
        // bottom edge.
        int exchangeBtnRight = 0;
        int exchangeBtnLeft = 0;
        int exchangeBtnBottom = 0;
        int exchangeBtnTop = 0;
        
        int exchangePadding = Math.round(40*UI_SCALEX);
        int exchangeLeft = Math.round(16*UI_SCALEX);
        // Cards are inset by exchangeLeft on both sides of the screen.
        int exchangeRight = width - exchangeLeft;
        
        // Running bottom edge of the last placed row: each row adds its height first, then lays
        // out from exchangeTop minus that height to exchangeTop.
        int exchangeTop = 0;
        
        ImageView priceView = null;
        ImageView priceNoteView = null;
        
        Bitmap priceBitmap = null;
        Bitmap priceNoteBitmap = null;
        
        Resources res = getResources();
        final float TEXT_SIZE = 40*UI_SCALEX;
        
        //会员
        vipInfo = new XbLabelView(this);
        vipInfo.bgColor = 0xFFFFFFFF;
        vipInfo.text = "我的会员";
        vipInfo.textColor = 0xFF656565;
        vipInfo.textSize = TEXT_SIZE;
        vipInfo.optionText = "我还不是会员";
        vipInfo.optionTextSize = TEXT_SIZE;
        vipInfo.optionTextColor = 0xFFFF992A;
        vipInfo.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        vipInfo.padding = exchangePadding;
        // With scale 1 the info row covers 0 to 166, the buy label 166 to 296 and the first card
        // 296 to 496.
        exchangeTop+=Math.round(166*UI_SCALEX);
        vipInfo.layout(0, exchangeTop-Math.round(166*UI_SCALEX), width, exchangeTop);
        contentLayout.addView(vipInfo);
        
        //在线购买 TEXT_SIZE
        XbLabelView buyLabel = new XbLabelView(this);
        buyLabel.text = "在线购买";
        buyLabel.textColor = 0xFF656565;
        buyLabel.textSize = TEXT_SIZE;
        buyLabel.padding = vipInfo.padding;
        buyLabel.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        exchangeTop+=Math.round(130*UI_SCALEX);
        buyLabel.layout(0, exchangeTop-Math.round(130*UI_SCALEX), width, exchangeTop);
        contentLayout.addView(buyLabel);
        
        
        //1年 按钮背景
        XbLabelView exchange12MonthBg = new XbLabelView(this);
        exchange12MonthBg.bgColor = 0xFFFFFFFF;
        exchange12MonthBg.icon = Manager.decodeBitmap(res, R.drawable.vip_12);
        exchange12MonthBg.roundCornerSize = 30;
        exchange12MonthBg.roundCornerType = 1;
        exchange12MonthBg.padding = exchangePadding;
        exchangeTop+=vipHeight;
        exchange12MonthBg.layout(exchangeLeft, exchangeTop-vipHeight, exchangeRight, exchangeTop);
        contentLayout.addView(exchange12MonthBg);
        
        //1年 购买按钮
        exchangeBtnWidth = Math.round(226*UI_SCALEX);
        exchangeBtnHeight = Math.round(78*UI_SCALEX);
        // Button's right edge sits a further 16 scaled px inside the card's right edge; with width
        // 1080 and scale 1 that is 1048, and the left edge is 1048 - 226 = 822.
        exchangeBtnRight = width 
        		- exchangeLeft - Math.round(16*UI_SCALEX); 
        exchangeBtnLeft = exchangeBtnRight - exchangeBtnWidth;
        // Centres the button vertically in the card: with card bottom 496, (200 - 78) / 2 = 61
        // gives bottom 435 and top 357.
        exchangeBtnBottom = exchangeTop - (vipHeight-exchangeBtnHeight)/2;
        exchangeBtnTop = exchangeBtnBottom - exchangeBtnHeight;
        
        XbLabelView view = new XbLabelView(this);
        // onClick maps this id to buyMember with the yearly flag set.
        view.setId(R.id.BTN_ID_BUY_12);
        view.setOnClickListener(this);
        view.bgColor = 0xFFFF992A;
        view.text = "立即购买";
        view.textColor = 0xFFFFFFFF;
        view.textSize = TEXT_SIZE;
        view.roundCornerSize = 30;
        view.setHilighted(0xFF0066CC);
        view.layout(exchangeBtnLeft, exchangeBtnTop, 
        		exchangeBtnRight, exchangeBtnBottom);
        contentLayout.addView(view);

		priceView = new ImageView(this);
		priceBitmap = Manager.decodeBitmap(res, R.drawable.vip_price_12);
		priceView.setImageBitmap(priceBitmap);
		// Centres the price image between the point exchangeLeft + padding + icon width and the
		// button's left edge; for example (822 + 16 + 40 + 200 - 300) / 2 = 389 for a 200 px icon
		// and a 300 px price image.
		int imageLeft = (exchangeBtnLeft+exchangeLeft+exchangePadding
				+exchange12MonthBg.icon.getWidth()
				-priceBitmap.getWidth())/2;
		int imageBottom = exchangeTop-(vipHeight-priceBitmap.getHeight())/2;
		priceView.layout(imageLeft, imageBottom-priceBitmap.getHeight(),
				imageLeft+priceBitmap.getWidth(), imageBottom);
		contentLayout.addView(priceView);

		priceNoteView = new ImageView(this);
		priceNoteBitmap = Manager.decodeBitmap(res, R.drawable.vip_price_note_12);
		priceNoteView.setImageBitmap(priceNoteBitmap);
		imageLeft = exchangeLeft + Math.round(12*UI_SCALEX);
		// The note image's top edge is 24 scaled px above the card's top, so it reaches up into
		// the row above.
		imageBottom = exchangeTop - vipHeight - Math.round(24*UI_SCALEX);
		priceNoteView.layout(imageLeft, imageBottom,
				imageLeft+priceNoteBitmap.getWidth(), imageBottom+priceNoteBitmap.getHeight());
		contentLayout.addView(priceNoteView);

        //1个月 按钮背景
        XbLabelView exchange1MonthBg = exchange12MonthBg.clone();
        exchange1MonthBg.icon = Manager.decodeBitmap(res, R.drawable.vip_1);
        exchange1MonthBg.roundCornerType = 2;
        exchange1MonthBg.setBorder(0xFFEBEBEB, Math.round(2*UI_SCALEX), 
                0, 4, 0, 0);
        exchangeTop+=vipHeight;
        exchange1MonthBg.layout(exchangeLeft, exchangeTop-vipHeight, exchangeRight, exchangeTop);
        contentLayout.addView(exchange1MonthBg);
        
        //1个月 购买按钮 
        exchangeBtnBottom = exchangeTop - (vipHeight-exchangeBtnHeight)/2;
        exchangeBtnTop = exchangeBtnBottom - exchangeBtnHeight;
        // The clone gets its own id and listener so onClick routes it to the monthly purchase; the
        // button columns stay the same, and only the vertical position is recomputed.
        view = view.clone();
        view.setId(R.id.BTN_ID_BUY_1);
        view.setOnClickListener(this);
        view.text = "立即购买";
        view.layout(exchangeBtnLeft, exchangeBtnTop, 
        		exchangeBtnRight, exchangeBtnBottom);
        contentLayout.addView(view);

		priceView = new ImageView(this);
		priceBitmap = Manager.decodeBitmap(res, R.drawable.vip_price_1);
		priceView.setImageBitmap(priceBitmap);
		imageLeft = (exchangeBtnLeft+exchangeLeft+exchangePadding
				+exchange1MonthBg.icon.getWidth()
				-priceBitmap.getWidth())/2;
		imageBottom = exchangeTop-(vipHeight-priceBitmap.getHeight())/2;
		priceView.layout(imageLeft, imageBottom-priceBitmap.getHeight(),
				imageLeft+priceBitmap.getWidth(), imageBottom);
		contentLayout.addView(priceView);

		priceNoteView = new ImageView(this);
		priceNoteBitmap = Manager.decodeBitmap(res, R.drawable.vip_price_note_1);
		priceNoteView.setImageBitmap(priceNoteBitmap);
		imageLeft = exchangeLeft + Math.round(12*UI_SCALEX);
		imageBottom = exchangeTop - vipHeight - Math.round(24*UI_SCALEX);
		priceNoteView.layout(imageLeft, imageBottom,
				imageLeft+priceNoteBitmap.getWidth(),
				imageBottom+priceNoteBitmap.getHeight());
		contentLayout.addView(priceNoteView);


		//米币兑换 TEXT_SIZE
        exchangeLabel = new XbLabelView(this);
        exchangeLabel.text = "米币兑换";
        exchangeLabel.textColor = 0xFF656565;
        exchangeLabel.textSize = TEXT_SIZE;
        // Placeholder text; the refreshUI call at the end of onCreate writes the real balance.
        exchangeLabel.optionText = "可用米币： 0";
        exchangeLabel.optionTextColor = 0xFF5ABBF6;
        exchangeLabel.optionTextSize = 32*UI_SCALEX;
        exchangeLabel.padding = vipInfo.padding;
        exchangeLabel.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        exchangeTop+=Math.round(130*UI_SCALEX);
        exchangeLabel.layout(0, exchangeTop-Math.round(130*UI_SCALEX), width, exchangeTop);
        contentLayout.addView(exchangeLabel);


        //1年 按钮背景
        exchange12MonthBg = new XbLabelView(this);
        exchange12MonthBg.bgColor = 0xFFFFFFFF;
        exchange12MonthBg.icon = Manager.decodeBitmap(res, R.drawable.vip_12);
        exchange12MonthBg.text = "10000米币";
        exchange12MonthBg.textColor = BTN_COLOR_EXCHANGE;
        exchange12MonthBg.textSize = TEXT_SIZE;
        exchange12MonthBg.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
        exchange12MonthBg.roundCornerSize = 30;
        exchange12MonthBg.roundCornerType = 1;
        exchange12MonthBg.padding = exchangePadding;
        exchangeTop+=vipHeight;
        exchange12MonthBg.layout(exchangeLeft, exchangeTop-vipHeight, exchangeRight, exchangeTop);
        contentLayout.addView(exchange12MonthBg);
        
        //1年 兑换按钮
        exchangeBtnWidth = Math.round(226*UI_SCALEX);
        exchangeBtnHeight = Math.round(78*UI_SCALEX);
        exchangeBtnRight = width 
        		- exchangeLeft - Math.round(16*UI_SCALEX); 
        exchangeBtnLeft = exchangeBtnRight - exchangeBtnWidth;
        exchangeBtnBottom = exchangeTop - (vipHeight-exchangeBtnHeight)/2;
        exchangeBtnTop = exchangeBtnBottom - exchangeBtnHeight;
        
        // Field kept so refreshUI can enable or disable it; its listener routes to
        // exchangeMember(1).
        exchange12MonthBtn = new XbLabelView(this);
        exchange12MonthBtn.setId(R.id.BTN_ID_EXCHANGE_12);
        exchange12MonthBtn.setOnClickListener(this);
        exchange12MonthBtn.bgColor = BTN_COLOR_EXCHANGE;
        exchange12MonthBtn.text = "立即兑换";
        exchange12MonthBtn.textColor = 0xFFFFFFFF;
        exchange12MonthBtn.textSize = TEXT_SIZE;
        exchange12MonthBtn.roundCornerSize = 30;
        exchange12MonthBtn.setHilighted(0xFF0066CC);
        exchange12MonthBtn.layout(exchangeBtnLeft, exchangeBtnTop, 
        		exchangeBtnRight, exchangeBtnBottom);
        contentLayout.addView(exchange12MonthBtn);
        
        //1个月 按钮背景
        exchange1MonthBg = exchange12MonthBg.clone();
        exchange1MonthBg.icon = Manager.decodeBitmap(res, R.drawable.vip_1);
        exchange1MonthBg.text = "1000米币";
        exchange1MonthBg.roundCornerType = 2;
        exchange1MonthBg.setBorder(0xFFEBEBEB, Math.round(2*UI_SCALEX), 
                0, 4, 0, 0);
        exchangeTop+=vipHeight;
        exchange1MonthBg.layout(exchangeLeft, exchangeTop-vipHeight, exchangeRight, exchangeTop);
        contentLayout.addView(exchange1MonthBg);
        
        //1个月 兑换按钮 
        exchangeBtnBottom = exchangeTop - (vipHeight-exchangeBtnHeight)/2;
        exchangeBtnTop = exchangeBtnBottom - exchangeBtnHeight;
        
        // Cloned from the 12-month exchange button so it shares its look; onClick maps its id to
        // exchangeMember(0).
        exchange1MonthBtn = exchange12MonthBtn.clone();
        exchange1MonthBtn.setId(R.id.BTN_ID_EXCHANGE_1);
        exchange1MonthBtn.setOnClickListener(this);
        exchange1MonthBtn.text = "立即兑换";
        exchange1MonthBtn.layout(exchangeBtnLeft, exchangeBtnTop, 
        		exchangeBtnRight, exchangeBtnBottom);
        contentLayout.addView(exchange1MonthBtn);

		//会员卡激活 TEXT_SIZE
		XbLabelView exchangeCardLabel = new XbLabelView(this);
		exchangeCardLabel.text = "会员卡激活";
		exchangeCardLabel.textColor = 0xFF656565;
		exchangeCardLabel.textSize = TEXT_SIZE;
		exchangeCardLabel.padding = vipInfo.padding;
		exchangeCardLabel.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
		exchangeTop+=Math.round(130*UI_SCALEX);
		exchangeCardLabel.layout(0, exchangeTop-Math.round(130*UI_SCALEX), width, exchangeTop);
		contentLayout.addView(exchangeCardLabel);


		//会员卡激活 背景
		XbLabelView exchangeCardBg = new XbLabelView(this);
		exchangeCardBg.bgColor = 0xFFFFFFFF;
		exchangeCardBg.textColor = BTN_COLOR_EXCHANGE;
		exchangeCardBg.textSize = TEXT_SIZE;
		exchangeCardBg.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
		exchangeCardBg.roundCornerSize = 30;
		exchangeCardBg.roundCornerType = 0;
		exchangeCardBg.padding = exchangePadding;
		exchangeTop+=vipHeight;
		exchangeCardBg.layout(exchangeLeft, exchangeTop-vipHeight, exchangeRight, exchangeTop);
		contentLayout.addView(exchangeCardBg);

		//激活按钮
		exchangeBtnWidth = Math.round(226*UI_SCALEX);
		exchangeBtnHeight = Math.round(78*UI_SCALEX);
		exchangeBtnRight = width
				- exchangeLeft - Math.round(16*UI_SCALEX);
		exchangeBtnLeft = exchangeBtnRight - exchangeBtnWidth;
		exchangeBtnBottom = exchangeTop - (vipHeight-exchangeBtnHeight)/2;
		exchangeBtnTop = exchangeBtnBottom - exchangeBtnHeight;

		// Cloned from the exchange button for its look; it gets no listener from this activity and
		// onClick has no case for its id, but it is handed to VIPActivateCtrl with the input
		// field.
		XbLabelView exchangeCardBtn = exchange12MonthBtn.clone();
		exchangeCardBtn.setId(R.id.BTN_ID_ACTIVATE);
		exchangeCardBtn.text = "立即激活";
		exchangeCardBtn.layout(exchangeBtnLeft, exchangeBtnTop,
				exchangeBtnRight, exchangeBtnBottom);
		contentLayout.addView(exchangeCardBtn);

		EditText etMemberCard = new EditText(this);
		// Numeric input type, so the soft keyboard offers digits for the card number.
		etMemberCard.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMemberCard.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		etMemberCard.setTextColor(BTN_COLOR_EXCHANGE);
		etMemberCard.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		etMemberCard.setBackgroundColor(0xFFf0f0f0);
		etMemberCard.setHint("请输入会员卡号");
		etMemberCard.setHintTextColor(0xFFCCCCCC);
		// Field runs from 16 scaled px inside the card to 16 scaled px before the button, and
		// reaches 16/4 scaled px above and below the button (4 px at scale 1).
		etMemberCard.layout(exchangeLeft + Math.round(16 * UI_SCALEX),
				exchangeBtnTop - Math.round(16 * UI_SCALEX)/4,
				exchangeBtnLeft - Math.round(16 * UI_SCALEX),
				exchangeBtnBottom + Math.round(16 * UI_SCALEX)/4);
		contentLayout.addView(etMemberCard);

		// The controller is not stored; its results reach this activity only through
		// vipActivateCtrl.
		new VIPActivateCtrl(this, etMemberCard, exchangeCardBtn, vipActivateCtrl);

		// After the controller is set up, the activate button starts out non-clickable and grey.
		exchangeCardBtn.setClickable(false);
		exchangeCardBtn.bgColor = 0xFF999999;
		exchangeCardBtn.invalidate();
        
        // Content height is the last card's bottom plus one label height of space, so the last
        // card can scroll fully into view.
        contentLayout.layout(0, 0, width, exchangeTop+Math.round(130*UI_SCALEX));
        
        setContentView(mainLayout);
        
        // Fills the labels and buttons right away from the cached account info, without any
        // network call.
        refreshUI(WHAT_MEMBER_GET_INFO);
	}
	
	/**
	 * Reads Manager.accountInfo rather than any response object, so callers must make sure that
	 * shared data is current before calling; what only matters when it is WHAT_MEMBER_EXCHANGE.
	 */
	public void refreshUI(final int what){
		AccountInfo info = Manager.accountInfo;
		
		final int STRING_BUILDER_CAPACITY = 64;
		StringBuilder sb = new StringBuilder(STRING_BUILDER_CAPACITY);
		
		//我的会员
		if(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS)){
			// A userState of 0 is shown as not logged in, even for an identity that counts as a
			// member.
			if (info.userState == 0) {
				vipInfo.optionText = "未登录";
			}else {
				// A positive memberOverdue is formatted as the expiry date; zero or less asks the
				// user to refresh.
				if(info.memberOverdue>0){
					vipInfo.optionText = sb.delete(0, sb.length())
							.append("有效期至").append(StringUtil.toDateString(info.memberOverdue))
							.toString();
				}else{
					vipInfo.optionText = "* 请刷新会员信息 *";
				}
			}
		}else{
			vipInfo.optionText = "我还不是会员";
		}
		vipInfo.invalidate();
		
		//米币兑换会员
		boolean clickable = info.balance>=1000;
		// State changes only when clickability differs; setOnClickListener made both buttons
		// clickable, so with a balance of 5000 the first call leaves the monthly one enabled and
		// turns the yearly one grey with a not-enough-coins label.
		if(clickable!=exchange1MonthBtn.isClickable()){
			exchange1MonthBtn.setClickable(clickable);
			exchange1MonthBtn.text = clickable?"立即兑换":"米币不足";
			exchange1MonthBtn.bgColor = clickable?BTN_COLOR_EXCHANGE:0xFF999999;
			exchange1MonthBtn.invalidate();
		}
		
		clickable = info.balance>=10000;
		if(clickable!=exchange12MonthBtn.isClickable()){
			exchange12MonthBtn.setClickable(clickable);
			exchange12MonthBtn.text = clickable?"立即兑换":"米币不足";
			exchange12MonthBtn.bgColor = clickable?BTN_COLOR_EXCHANGE:0xFF999999;
			exchange12MonthBtn.invalidate();
		}
		
		sb.delete(0, sb.length()).append("可用米币： ").append(info.balance);
		exchangeLabel.optionText = sb.toString();
		exchangeLabel.invalidate();
		
		// Only after a successful coin exchange: confirm with the new expiry, update the info row
		// and set the global refresh flag.
		if(what==WHAT_MEMBER_EXCHANGE){
			XbMessageBox mb = getMessageBox();
			
			sb.delete(0, sb.length()).append("米币兑换会员成功，您的会员有效期至")
							.append(StringUtil.toDateString(info.memberOverdue));
			
			mb.showMessageBox("米币兑换会员", sb.toString(), 
					"我知道了", null, null, null, true, true);
			
			vipInfo.optionText = sb.delete(0, sb.length()).append("有效期至")
					.append(StringUtil.toDateString(info.memberOverdue)).toString();
			Manager.needRefreshAccountInfo = true;
		}
	}
	/**
	 * Lazily builds one message box over mainLayout and reuses it for every prompt.
	 */
	private XbMessageBox getMessageBox(){
		if (mBox == null) mBox = XbMessageBox.build(mainLayout, this);
		return mBox;
	}

	/**
	 * etype is 1 for the 12-month exchange and 0 for the monthly one, as chosen in onClick; the
	 * box shown here has no button and is not cancelable until the handler shows the result.
	 */
	private void exchangeMember(final int etype){
		isLoading = true;
		XbMessageBox mb = getMessageBox();
		
		mb.showMessageBox("兑换会员", "正在兑换会员...", null, null, null, null, false, false);
		
		// The service call runs on the shared pool; its response, possibly null, is handled by
		// UIHandler under WHAT_MEMBER_EXCHANGE.
		ManagerInterface.threadPool.execute(new Runnable(){

			@Override
			public void run() {
				ResponseMessage msg = XingBookService.getInstance().xingbiExchangeMember(etype);
				uiHandler.obtainMessage(WHAT_MEMBER_EXCHANGE, msg).sendToTarget();
			}
			
		});
	}
	
	@Override
	public void onTitleBarClicked(int which) {
		// which 1 is the refresh option; any other tap closes the page unless a load or exchange
		// is in progress.
		if(which==1){
			loadAccountInfo();
		}else if(!isLoading){
			finish();
		}
	}
	
	/**
	 * Uses a local non-cancelable dialog, separate from the progressDialog field used by card
	 * activation.
	 */
	private void loadAccountInfo(){
		isLoading = true;
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载会员信息...");
		progressDialog.show();
		
		ManagerInterface.threadPool.execute(new Runnable(){

			@Override
			public void run() {
				ResponseMessage msg = XingBookService.getInstance().getAccountInfo();
				progressDialog.dismiss();
				uiHandler.obtainMessage(WHAT_MEMBER_GET_INFO, msg).sendToTarget();
			}
			
		});
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * in memory.
	 */
	private static class UIHandler extends Handler {
		
		private final WeakReference<VIPAct> ref;
		
		UIHandler(VIPAct act){
			ref = new WeakReference<VIPAct>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VIPAct act = ref.get();
			// the activity may already have been collected
			if (act == null) {
				return;
			}
			if (msg.what == WHAT_MEMBER_GET_INFO) {
				ResponseMessage rm = (ResponseMessage) msg.obj;
				boolean hasError = true;
				// Success needs a non-null response, status 200, result 0 and a non-null obj; the
				// obj itself is not read, since refreshUI reads Manager.accountInfo.
				if(rm!=null&&rm.getStatusCode()==200&&rm.getResult()==0){
					Object obj = rm.getObj();
					if(obj!=null){
						hasError = false;
						Manager.needRefreshAccountInfo = true;
						act.refreshUI(WHAT_MEMBER_GET_INFO);
					}
				}
				if(hasError){
					Toast.makeText(act, 
							"由于网络原因未能加载会员信息，请稍后再试！", 
							Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == WHAT_MEMBER_EXCHANGE){
				ResponseMessage rm = (ResponseMessage) msg.obj;
				if(rm!=null&&rm.getStatusCode()==200){
					if(rm.getResult() == 0){
						act.refreshUI(WHAT_MEMBER_EXCHANGE);
					}else if(rm.getResult()==2004){
						XbMessageBox mb = act.getMessageBox();
						mb.showToLogin(act, "登录后才能兑换会员哦~", REQUESTCODE_REFRESH_VIPINFO, 
								"com.qm.park.activity.VIPAct");
					}else{
						// Any other result code shows the server message and the code in
						// parentheses.
						XbMessageBox mb = act.getMessageBox();
						StringBuilder sb = new StringBuilder(64);
						sb.append("兑换出错啦~ message:")
							.append(rm.getMessage())
							.append("(").append(rm.getResult()).append(")");
						mb.showMessageBox("兑换会员", sb.toString(), 
								"我知道了", null, null, null, true, true);
					}
				}else{
					XbMessageBox mb = act.getMessageBox();
					mb.showMessageBox("兑换会员", 
							"由于网络原因未能成功兑换会员，请稍后再试！", 
							"我知道了", null, null, null, true, true);
				}
			}else if(msg.what == WHAT_MEMBER_ACTIVATE_FAILED){
				XbMessageBox mb = act.getMessageBox();
				mb.showMessageBox("会员卡激活",
						(String)msg.obj,
						"我知道了", null, null, null, true, true);
			}else if(msg.what == WHAT_MEMBER_ACTIVATE_SUCCESS){
				// The new expiry comes from the shared account info, not from the message.
				AccountInfo info = Manager.accountInfo;
				
				XbMessageBox mb = act.getMessageBox();
				StringBuilder sb = new StringBuilder(64);
				sb.append("会员卡激活成功，您的会员有效期至");
				sb.append(StringUtil.toDateString(info.memberOverdue));

				mb.showMessageBox("会员卡激活", sb.toString(),
						"我知道了", null, null, null, true, true);

				act.vipInfo.optionText = sb.delete(0, sb.length()).append("有效期至")
						.append(StringUtil.toDateString(info.memberOverdue)).toString();
				act.vipInfo.invalidate();

				Manager.needRefreshAccountInfo = true;
			} else if (msg.what == WHAT_MEMBER_ACTIVATE_UNLOGIN) {
				XbMessageBox mb = act.getMessageBox();
				mb.showToLogin(act, "为保证您的财产安全，会员卡激活需登录后使用~", REQUESTCODE_REFRESH_VIPINFO,
						"com.qm.park.activity.VIPAct");
			} else if (msg.what == WHAT_MEMBER_SHOW_PROGRESSDIALOG) {
				// instanceof is already false for null, so only String payloads open the dialog.
				if (msg.obj != null && msg.obj instanceof String) {
					act.showProgressDialog((String) msg.obj);
				}
			} else if (msg.what == WHAT_MEMBER_DISMISS_PROGRESSDIALOG) {
				act.dismissProgressDialog();
			}
			// Cleared after every message kind, including the activation progress messages.
			act.isLoading = false;
		}
		
	}

	/**
	 * Built during construction on the main thread, so the no-argument Handler uses the main
	 * looper and handleMessage runs there.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	public void onClick(View view) {
		// Hides the keyboard before any action so it does not cover the dialogs that follow.
		Manager.hideImm(VIPAct.this);
		switch (view.getId()) {
		case R.id.BTN_ID_EXCHANGE_12:
			exchangeMember(1);
			break;
		case R.id.BTN_ID_EXCHANGE_1:
			exchangeMember(0);
			break;
		case R.id.BTN_ID_BUY_12:
			// An existing membership makes the purchase a renewal, which changes the dialog titles
			// in buyMember.
			buyMember(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS), true);
			break;
		case R.id.BTN_ID_BUY_1:
			buyMember(Manager.getIdentify().isSuchMember(Constant.MEMBERIDS), false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a login started from this page that returns RESULTCODE_NEEDREFRESH causes a reload.
		if (requestCode == REQUESTCODE_REFRESH_VIPINFO
				&& resultCode == RESULTCODE_NEEDREFRESH) {
			loadAccountInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An existing message box is replaced by a new one on resume; if none has been built yet,
		// getMessageBox builds it on first use.
		if (mBox != null) mBox = XbMessageBox.build(mainLayout, this);
		// Page statistics call with false on resume; onPause makes the matching call with true.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}



	@Override
	public String getBasePageName() {
		StringBuilder sb = new StringBuilder();
		sb.append("奇米会员");
		return sb.toString();
	}
	
	/**
	 * Outside an Activity context, startActivity needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void startVIPAct(Context ctx){
		Intent it = new Intent(ctx, VIPAct.class);
    	if(!(ctx instanceof Activity)){
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	ctx.startActivity(it);
	}

	/**
	 * Yearly purchase passes 240.0 and integer 1, monthly passes 28.0 and integer 3; isRenewal
	 * only changes titles, so both paths send the same amounts.
	 */
	private void buyMember(final boolean isRenewal, boolean isYear){
		String subject = isRenewal ? "续费会员" : "购买会员";
		String body = isYear ? "奇米乐园12个月会员" : "奇米乐园1个月会员";
		PayUtils.PayByAlipay(VIPAct.this, Manager.getIdentify().getUid(),
                subject, body, isYear ? 240.0F : 28.0F,
				isYear ? 1 : 3, new AlipayHandler(this){

            @Override
            public void onStartOutTrade() {
                XbMessageBox mb = getMessageBox();
                mb.showMessageBox(isRenewal ? "续费会员" : "购买会员", getString(R.string.recharge_getouttrade),
                        null, null, null, null, false, false);
            }

            @Override
            public void onSignOK(String resultStatus, String memo, String result) {
                final XbMessageBox mb = getMessageBox();
                mb.showMessageBox(isRenewal ? "续费成功" : "购买成功", memo, "我知道了",
                        null,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mb.dismiss();
                                loadAccountInfo();
                            }
                        },
                        null, false, false);
            }

            @Override
            public void onSignError(String result) {
                XbMessageBox mb = getMessageBox();
                mb.showMessageBox(isRenewal ? "续费失败" : "购买失败", result, "我知道了",
                        null, null, null, false, false);
            }

            @Override
            public void onPayError(String msg) {
                XbMessageBox mb = getMessageBox();
                mb.showMessageBox("支付失败", msg, "我知道了", null,
                        null, null, false, false);
            }

            @Override
            public void onEndOutTrade() {
                XbMessageBox mb = getMessageBox();
                mb.dismiss();
            }

            @Override
            public void onOutTradeNoLogin() {
                XbMessageBox mb = getMessageBox();
                mb.showToLogin(VIPAct.this, "登录后才能购买会员哦~", REQUESTCODE_REFRESH_VIPINFO,
                        "com.qm.park.activity.VIPAct");
            }

        }, 2, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The message box gets the first chance at key events such as back; the activity only
		// handles keys it does not consume.
		if (getMessageBox().onKeyDown(keyCode, event))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the activation dialog before the window goes away.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Reuses one dialog, updating only its message when it is already showing, so repeated show
	 * requests never stack dialogs.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog was created or none is showing, so onDestroy can call it
	 * unconditionally.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
