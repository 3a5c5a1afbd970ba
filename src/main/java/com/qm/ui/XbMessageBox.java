/*
 * Shows one shared dialog-like message box drawn inside a semi-transparent full-screen mask that
 * is added to a caller-supplied ViewGroup. build creates the instance once, sizing every dimension
 * from the UI scale and screen size of that first activity. setup lazily creates the child views
 * and records the parent. showMessageBox sets text and colors, positions every child by absolute
 * layout calls, and only then adds the mask to the parent. dismiss, onClick and onKeyDown remove
 * it again, and the host must forward back-key events to onKeyDown.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.park.activity.LoginAct;
import com.fennovo.qmpark.R;

public class XbMessageBox implements OnClickListener{

	final private static int BASE_BTN_TEXTSIZE = 40;
	final private static int BASE_MSG_TEXTSIZE = 36;
	final private static int BASE_BUTTON_HEIGHT = 80;
	final private static int BASE_BUTTON_WIDTH = 230;
	final private static int BASE_BUTTON_PADDING = 18;
	final private static int MSG_PANEL_WIDTH = 600;
	final private static int MSG_TITLE_HEIGHT = 65;
	
	/**
	 * These sizes are computed once in the constructor, so a later build with a different activity
	 * keeps the first activity's scale and screen size.
	 */
	private final int btnPadding;
	private final int btnHeight;
	private final int btnWidth;
	private final int titleHeight;
	//
	private final int panelWidth;
	//按比基准图片ui放大
	private final float uiScaleX;
	//
	private final int screenWidth;
	private final int screenHeight;
	//
	private static XbMessageBox instance;
	//
	private Context context;
	
	/**
	 * Recorded by setup, but the mask is only added to it when showMessageBox runs.
	 */
	private ViewGroup mainLayout;
	//类似android的AlertDialog而写
	private XbLayout backMaskView;//背景透明色
		private XbLabelView msgPanel;//消息面板
		private XbLabelView msgTitleView;
		private TextView msgTextView;
		private XbLabelView btn1;//
		private XbLabelView btn2;//
	//
	private boolean dismissOnOutside = false;
	private boolean dismissOnBackKey = true;
	private boolean isLandscape = false;
	
	
	/**
	 * At scale 1 the panel is 600 wide, with 18 px padding, 80×230 buttons and a 65 px title.
	 */
	private XbMessageBox(Activity act){
		uiScaleX = Manager.getUiScaleX(act);
		panelWidth = Math.round(MSG_PANEL_WIDTH * uiScaleX);
		btnPadding = Math.round(BASE_BUTTON_PADDING * uiScaleX);
		btnHeight = Math.round(BASE_BUTTON_HEIGHT * uiScaleX);
		btnWidth = Math.round(BASE_BUTTON_WIDTH * uiScaleX);
		titleHeight = Math.round(MSG_TITLE_HEIGHT * uiScaleX);
		
		screenWidth = Manager.getScreenWidth(act);
		screenHeight = Manager.getScreenHeight(act);
	};
	
	public static XbMessageBox build(ViewGroup l, Activity act){
		return build(l, act, false);
    	
    }
	
	public static XbMessageBox build(ViewGroup l, Activity act, boolean isLandscape){
    	if(instance==null){
    		instance = new XbMessageBox(act);
    	}
    	// Set before setup so the first mask layout uses the right orientation; in landscape,
    	// width and height are swapped.
    	instance.isLandscape = isLandscape;
    	instance.setup(l, act);
    	return instance;
    	
    }
	
	public static void release(){
    	if(instance!=null){
    		instance.setup(null, null);
    	}
    }
	
	/**
	 * Same binding rules as the loading bar: a null layout detaches the mask, a null activity also
	 * drops the instance, and views are created only once.
	 */
	private void setup(ViewGroup l, Activity act){
    	if(l==null){//隐藏并解绑
    		if(mainLayout!=null){
    			//从原布局中移除自定义背景
        		mainLayout.removeView(backMaskView);
                mainLayout = null;
    		}
    		//
    		if(act==null){
    			//回收
    			instance = null;
    		}
    	}else{//绑定
    		context = act.getApplicationContext();
    		if(backMaskView==null){
    			backMaskView = new XbLayout(context);
    			backMaskView.setOnClickListener(this);
    			backMaskView.holdTouchEvent = true;
    	        backMaskView.setBackgroundColor(0x80000000);
    	        if(isLandscape)
    	        	backMaskView.layout(0, 0, Manager.getScreenHeight(act), Manager.getScreenWidth(act));
    	        else
    	        	backMaskView.layout(0, 0, Manager.getScreenWidth(act), Manager.getScreenHeight(act));
    	        
    	        backMaskView.setId(R.id.ID_BACKVIEW);
                //
                msgPanel = new XbLabelView(context);
                msgPanel.holdTouchEvent = true;
                msgPanel.bgColor = 0xffffffff;
                msgPanel.roundCornerSize = 10f;
                backMaskView.addView(msgPanel);
                //标题
                msgTitleView = new XbLabelView(context);
                msgTitleView.textColor = 0xff333333;
                msgTitleView.textSize = 40*Manager.getUiScaleX(act);
                msgTitleView.textGravity = Gravity.CENTER;
                msgTitleView.setBorder(0xff333333, 2, 0, 0, 0, 1);
                backMaskView.addView(msgTitleView);
                //
                msgTextView = new TextView(context);
                msgTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    			msgTextView.setTextColor(0xff333333);
    			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MSG_TEXTSIZE*Manager.getUiScaleX(act));
    			backMaskView.addView(msgTextView);
    			//左按钮
	            btn1 = new XbLabelView(context);
	            btn1.setId(R.id.ID_MSGBOX_BTN1);
                btn1.bgColor = 0xffcc0014;
                btn1.roundCornerSize = 10f;
                btn1.textGravity = Gravity.CENTER;
                btn1.textSize = BASE_BTN_TEXTSIZE*Manager.getUiScaleX(act);
                btn1.textColor = 0xffffffff;
                btn1.setHilighted(0xff0066cc);
                
                backMaskView.addView(btn1);
	            //右按钮
	            btn2 = btn1.clone();
	            btn2.setId(R.id.ID_MSGBOX_BTN2);
                backMaskView.addView(btn2);
    		}
    		// A view can have only one parent, so the mask is taken from the old layout before the
    		// new one is recorded.
    		if(!l.equals(mainLayout)){//绑定了其他父级，要重绑
    			if(mainLayout!=null){
    				//view只能由一个父级，要从原布局中移除自定义MessageBox
        			mainLayout.removeView(backMaskView);
    			}
    			mainLayout = l;
    		}
    	}
	}
	
	/**
	 * Uses the default colors, with the same red background on both buttons.
	 */
	public void showMessageBox(String msgTitle, CharSequence message, String left, String right, OnClickListener leftClick, OnClickListener rightClick, boolean dismissOnOutside, boolean dismissOnBackKey){
		showMessageBox(msgTitle, message, left, right, leftClick, rightClick, dismissOnOutside, dismissOnBackKey, 0xffcc0014, 0xff0066cc, 0xff333333);
	}
	
	public void showMessageBox(String msgTitle, CharSequence message, String left, String right, OnClickListener leftClick, OnClickListener rightClick, boolean dismissOnOutside, boolean dismissOnBackKey, int btnColorN, int btnColorPress, int lineColor){
		showMessageBox(msgTitle, message, left, right, leftClick, rightClick, dismissOnOutside, dismissOnBackKey, btnColorN, btnColorN, btnColorPress, lineColor);
	}
	
	/**
	 * Does nothing unless build has bound a parent.
	 */
	public void showMessageBox(String msgTitle, CharSequence message, String left, String right, OnClickListener leftClick, OnClickListener rightClick, boolean dismissOnOutside, boolean dismissOnBackKey, int btnColor1, int btnColor2, int btnColorPress, int lineColor){
		//先绑定父级别
		if(null!=mainLayout){
			btn1.bgColor = btnColor1;
			btn1.setHilighted(btnColorPress);
			btn2.bgColor = btnColor2;
			btn2.setHilighted(btnColorPress);
			msgTitleView.setBorder(lineColor, 2, 0, 0, 0, 1);
			
			this.dismissOnOutside = dismissOnOutside;
			this.dismissOnBackKey = dismissOnBackKey;
			
			// Despite its name, this is true when a title was given, and it decides whether the
			// title row is laid out.
			boolean isTitleEmpty = !(null==msgTitle||"".equals(msgTitle));
			
			// Text that starts with '<' is rendered as HTML, and anything else is shown as plain
			// text.
			if(message.charAt(0) == '<'){
				msgTextView.setText(Html.fromHtml(message.toString()));
			}else{
				msgTextView.setText(message);
			}
			if(isLandscape)
				backMaskView.layout(0, 0, screenHeight, screenWidth);
			else
				backMaskView.layout(0, 0, screenWidth, screenHeight);
			
			//测文本高度，文本的内边距是BASE_BUTTON_PADDING
			msgTextView.measure(View.MeasureSpec.makeMeasureSpec(Math.round(panelWidth - btnPadding*2), View.MeasureSpec.AT_MOST), 0);
			final int msgHeight = msgTextView.getMeasuredHeight();
			// Example at scale 1 with a 100 px message, a title and buttons: 100 + 90 + 80 + 65 =
			// 335. On a 1080×1920 portrait screen the panel sits at left 240 and top (1920-335)/2
			// = 792.
			final int panelHeight = msgHeight + (btnPadding*5) + ((left==null&&right==null)?0:btnHeight) + (isTitleEmpty?titleHeight:0);
			//ui总高度以字体高度基准，调整panel大小
			final int panelTop,panelLeft;
			
			if(isLandscape){
				panelLeft = Math.round((screenHeight-panelWidth)/2);
				panelTop = Math.round((screenWidth-panelHeight)/2);
			}else{
				panelLeft = Math.round((screenWidth-panelWidth)/2);
				panelTop = Math.round((screenHeight-panelHeight)/2);
			}
			//先layout背景，再layout控件
			msgPanel.layout(panelLeft, panelTop, panelLeft+panelWidth, panelTop+panelHeight);
			// Running top edge of the next child.
			int iSuperTop = panelTop;
			if(isTitleEmpty){
				msgTitleView.text = msgTitle;
				msgTitleView.setVisibility(View.VISIBLE);
				msgTitleView.layout(panelLeft+btnPadding, iSuperTop, panelLeft+panelWidth-btnPadding, iSuperTop+titleHeight);
				iSuperTop += titleHeight;
			}else{
				msgTitleView.text = null;
				msgTitleView.setVisibility(View.GONE);
				// With no title, an extra padding takes the title's place at the top.
				iSuperTop += btnPadding;
			}
			msgTitleView.invalidate();
			iSuperTop += btnPadding;
			
			msgTextView.layout(panelLeft+btnPadding, iSuperTop, panelLeft+panelWidth-btnPadding, iSuperTop+msgHeight);
			iSuperTop += msgHeight;
			//
			final boolean showLeft = left!=null;
			final boolean showRight = right!=null;
			//右按钮横坐标，左按钮显示时紧随其后
			int rightBtnX = panelLeft + btnPadding;
			//居左
			if(showLeft||showRight){
				// Two paddings separate the message from the button row, and the panel height
				// leaves the remaining paddings below the buttons.
				iSuperTop += btnPadding*2;
			}
			if(showLeft){
				
				final int leftBtnX;
				// Centers the button pair on the screen, e.g. 1080 wide with both buttons gives
				// (1080-230-248)/2 = 301 for the left one and 301+230+18 = 549 for the right.
				if(isLandscape)leftBtnX = (screenHeight - btnWidth - (showRight?(btnWidth + btnPadding):0) )/2;
				else leftBtnX = (screenWidth - btnWidth - (showRight?(btnWidth + btnPadding):0) )/2;
				
				btn1.text = left;
				btn1.layout(leftBtnX, iSuperTop, leftBtnX+btnWidth, iSuperTop+btnHeight);
				// The right button follows the left one; if only the right button shows, it keeps
				// the panel's left inset.
				rightBtnX = leftBtnX + btnWidth + btnPadding;
				btn1.invalidate();
				// A null listener falls back to this object, which dismisses the box. A supplied
				// listener replaces that, so it must call dismiss itself.
				if(leftClick!=null){
					btn1.setOnClickListener(leftClick);
				}else{
					btn1.setOnClickListener(this);
				}
				btn1.setVisibility(View.VISIBLE);
				
			}else{
				btn1.setVisibility(View.GONE);
			}
			//居右
			if(showRight){
				if(rightClick!=null){
					btn2.setOnClickListener(rightClick);
				}else{
					btn2.setOnClickListener(this);
				}
				btn2.setVisibility(View.VISIBLE);

				btn2.text = right;
				btn2.layout(rightBtnX, iSuperTop, rightBtnX+btnWidth, iSuperTop+btnHeight);
				btn2.invalidate();
			}else{
				btn2.setVisibility(View.GONE);
			}
			
			// Adds the mask only when it is not already a child here, so showing again while
			// visible just updates it in place.
			if(!mainLayout.equals(backMaskView.getParent()))
				mainLayout.addView(backMaskView);
		}
	}
	
	public void dismiss(){
		if(mainLayout!=null){
			mainLayout.removeView(backMaskView);
		}
	}
	
	public boolean isShowing(){
		return mainLayout!=null && mainLayout.equals(backMaskView.getParent());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tap on the mask closes the box only when dismissOnOutside is set; either button id
		// always closes it.
		if((id==R.id.ID_BACKVIEW && dismissOnOutside) || id==R.id.ID_MSGBOX_BTN1 || id==R.id.ID_MSGBOX_BTN2){
			dismiss();
		}
	}
	
	/**
	 * While the box is showing, a back press is reported as handled even if dismissOnBackKey is
	 * off, so the host does not also act on it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean isDone = false;
		if(keyCode==KeyEvent.KEYCODE_BACK&&mainLayout!=null&&mainLayout.equals(backMaskView.getParent())){
			if(dismissOnBackKey){
				dismiss();
			}
			isDone = true;
		}
		return isDone;
	}
	/**
	 * Cancel uses the default listener and just closes the box; the confirm button closes it and
	 * then opens the login screen.
	 */
	public void showToLogin(final Activity act,String info){
		this.showMessageBox("登录提示", info, "取消", "立即登录", null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				LoginAct.startLoginAct(act);
			}
		}, true, true, 0xffaaaaaa, 0xff18b4ed, 0xffcccccc, 0xff18b4ed);
	}
	
	/**
	 * Like the other showToLogin, but it starts login for a result so the outcome returns to act's
	 * onActivityResult with requestCode.
	 */
	public void showToLogin(final Activity act,String info,final int requestCode,final String fromActivity){
		this.showMessageBox("登录提示", info, "取消", "立即登录", null, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(act,LoginAct.class);
				intent.putExtra("com.qm.park.activity.INTENT_FROMACTIVITY",fromActivity);
				act.startActivityForResult(intent, requestCode);
			}
		}, true, true, 0xffaaaaaa, 0xff18b4ed, 0xffcccccc, 0xff18b4ed);
	}
}
