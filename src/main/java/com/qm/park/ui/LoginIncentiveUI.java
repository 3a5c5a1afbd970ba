/*
 * Builds a modal reward card over the current screen: a dimmed full-screen overlay holding a
 * centered rounded red panel with a title image, three text lines and two buttons, every size
 * being a base pixel constant multiplied by uiScale. show is the entry point: it constructs the
 * overlay, attaches it to the given layout, optionally replaces the first and third lines, and
 * fills the second line with an icon, the amount and its unit. Either button detaches the overlay
 * from its parent; the right one first calls XbResourceType.startXingbiAct with the stored
 * Activity.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.XbResourceType;
import com.fennovo.qmpark.R;

/**
 * 登录后播星币礼包
 */
public class LoginIncentiveUI extends RelativeLayout{
	
	/**
	 * Base dimensions are pixels at uiScale 1; each use multiplies and truncates with (int), so at
	 * uiScale 1.5 the card becomes 1062 by 885 pixels.
	 */
	private static final int BASE_CONTENT_WIDTH=708;
	private static final int BASE_CONTENT_HEIGHT=590;
	private static final int BASE_BTN_WIDTH=295;
	private static final int BASE_BTN_HEIGHT=92;
	private static final int BASE_BTN_RADIUS=15;
	private static final int BASE_BGCOLOR_RADIUS=20;
	private static final int BASE_ICON_WIDTH=84;
	private static final int BASE_ICON_HEIGHT=88;
	private static final int BASE_TITLEBG_WIDTH=529;
	private static final int BASE_TITLEBG_HEIGHT=104;
	private static final int BASE_TEXT_LINE1_TEXTSIZE=39;//第一行文字大小
	private static final int BASE_TEXT_LINE2_TEXTSIZE2=40;//第二行文字大小
	private static final int BASE_TEXT_LINE3_TEXTSIZE=31;//第三行文字大小
	private static final int BASE_BTN_TEXTSIZE=36;//按钮文字大小
	
	/**
	 * Top offsets are measured from the card's top edge, not the screen, because every child is
	 * added to the card with these as its topMargin.
	 */
	private static final int BASE_BTN_TOP = 440;//按钮距离顶部的边距
	private static final int BASE_TEXT_LINE1_TOP = 150;//第一行文字距离顶部的边距
	private static final int BASE_TEXT_LINE2_TOP = 208;//第二行文字距离顶部的边距
	private static final int BASE_TEXT_LINE3_TOP = 344;//第三行文字距离顶部的边距
	private static final int BASE_BGCOLOR_TOP = 34;
	
	private static final int COLOR_BG=0xFFD83437;
	private static final int COLOR_TEXT_DEFAULT=0xAAFFFFFF;
	private static final int COLOR_TEXT_HIGHLIGHT=0xFFF7ED28;
	private static final int COLOR_BTN_BG=0xFFFFA550;
	private static final int COLOR_TEXT_HIGHLIGHT2=0xFFFCFF26;
	private static final int COLOR_BTN_TEXT=0xFFFFFFFF;
	
	/**
	 * Kept only so the right button can hand the Activity to startXingbiAct; all views are built
	 * from the application context instead.
	 */
	private final Activity act;
	
	
	private final TextView titleView;
	private final TextView tv1;
	private final TextView tv2;
	private final TextView tv3;
	private final Button btnLeft;
	private final Button btnRight;
	
	@SuppressLint("NewApi")
	public LoginIncentiveUI(Activity act,float uiScale) {
		super(act.getApplicationContext());
		this.act = act;
		Context ctx = act.getApplicationContext();
		// -1 is MATCH_PARENT, so the overlay covers its whole parent and its half-transparent
		// black background dims everything beneath it.
		LayoutParams rllp = new LayoutParams(-1, -1);
		setLayoutParams(rllp);
		setBackgroundColor(0x7F000000);
		
		
		//拦截点击，不做处理
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The card consumes every touch that reaches it, so a tap on its empty area reaches
		// neither the overlay's listener nor anything below; the buttons still get their own
		// touches first because they are children of the card.
		RelativeLayout person =new RelativeLayout(ctx);
		person.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		LayoutParams lp;
		lp=new LayoutParams((int)(BASE_CONTENT_WIDTH*uiScale), (int)(BASE_CONTENT_HEIGHT*uiScale));
		lp.addRule(CENTER_IN_PARENT);
		person.setLayoutParams(lp);
		addView(person);
		
		View bgColor =new View(ctx);
		// The red fill starts BASE_BGCOLOR_TOP below the card's top, leaving a transparent strip
		// where the title image, added last and therefore drawn on top, sticks out above the red
		// panel.
		GradientDrawable gd = ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00FFFFFF, (int)(BASE_BGCOLOR_RADIUS*uiScale), COLOR_BG);
		// setBackground exists only from API 16; older devices use the deprecated
		// setBackgroundDrawable, which is why the NewApi lint check is suppressed on the
		// constructor.
		if(Build.VERSION.SDK_INT>=16)
			bgColor.setBackground(gd);
		else
			bgColor.setBackgroundDrawable(gd);
		lp = new LayoutParams(-1, -1);
		lp.topMargin = (int)(BASE_BGCOLOR_TOP*uiScale);
		bgColor.setLayoutParams(lp);
		person.addView(bgColor);
		
	
	    tv1 =new TextView(ctx);
		tv1.setTextColor(COLOR_TEXT_DEFAULT);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXT_LINE1_TEXTSIZE*uiScale);
		tv1.setText("欢迎回来，您今天可以领取");
		tv1.setGravity(Gravity.CENTER);
		// -2 is WRAP_CONTENT height; full width plus CENTER gravity centers the text horizontally
		// within the card.
		lp=new LayoutParams(-1, -2);
		lp.topMargin = (int)(BASE_TEXT_LINE1_TOP*uiScale);
		tv1.setLayoutParams(lp);
		person.addView(tv1);
		
		// No text or color is set here: show fills this line with a spannable whose spans supply
		// the colors.
		tv2 = new TextView(ctx);
		tv2.setGravity(Gravity.CENTER);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXT_LINE2_TEXTSIZE2*uiScale);
		lp = new LayoutParams(-1, -2);
		lp.topMargin = (int)(BASE_TEXT_LINE2_TOP*uiScale);
		tv2.setLayoutParams(lp);
		person.addView(tv2);
		
		tv3 = new TextView(ctx);
		tv3.setTextColor(COLOR_TEXT_DEFAULT);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXT_LINE3_TEXTSIZE*uiScale);
		tv3.setText("第一天登录10金币，第二天登录可获得20金币\n连续登录5天，每天可获得50金币~");
		tv3.setGravity(Gravity.CENTER);
		lp=new LayoutParams(-1, -2);
		lp.topMargin = (int)(BASE_TEXT_LINE3_TOP*uiScale);
		tv3.setLayoutParams(lp);
		person.addView(tv3);
		
		// marginlr is one scaled 39-pixel inset used on both sides, so the buttons mirror each
		// other: the left one uses leftMargin from the default left edge, the right one is aligned
		// to the parent's right with rightMargin.
		int width=(int)(BASE_BTN_WIDTH*uiScale),height = (int)(BASE_BTN_HEIGHT*uiScale), margint=(int)(BASE_BTN_TOP*uiScale),marginlr=(int)(39*uiScale);
		//两个按钮共用同一个背景
		gd = ParkUIUtils.getGradientDrawable(Color.TRANSPARENT, 0x00FFFFFF, (int)(BASE_BTN_RADIUS*uiScale), COLOR_BTN_BG);
		btnLeft = new Button(act.getApplicationContext());
		btnLeft.setPadding(0, 0, 0, 0);
		if(Build.VERSION.SDK_INT>=16)
			btnLeft.setBackground(gd);
		else
			btnLeft.setBackgroundDrawable(gd);
		btnLeft.setTextColor(COLOR_BTN_TEXT);
		btnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE*uiScale);
		btnLeft.setText("确定");
		lp = new LayoutParams(width, height);
		lp.topMargin = margint;
		lp.leftMargin=marginlr;
		btnLeft.setLayoutParams(lp);
		person.addView(btnLeft);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides the overlay and then detaches it from the layout show added it to,
				// dropping the whole card at once.
				LoginIncentiveUI.this.setVisibility(View.GONE);
				((ViewGroup) LoginIncentiveUI.this.getParent()).removeView(LoginIncentiveUI.this);
			}
		});
		btnRight = new Button(act.getApplicationContext());
		btnRight.setPadding(0, 0, 0, 0);
		if(Build.VERSION.SDK_INT>=16)
			btnRight.setBackground(gd);
		else
			btnRight.setBackgroundDrawable(gd);
		btnRight.setTextColor(COLOR_BTN_TEXT);
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE*uiScale);
		btnRight.setText("更多金币>");
		lp = new LayoutParams(width, height);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.topMargin = margint;
		lp.rightMargin=marginlr;
		btnRight.setLayoutParams(lp);
		person.addView(btnRight);
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts the other screen with the stored Activity before removing the overlay, so
				// the card is already gone when the user comes back.
				XbResourceType.startXingbiAct(LoginIncentiveUI.this.act);
				((ViewGroup) LoginIncentiveUI.this.getParent()).removeView(LoginIncentiveUI.this);
			}
		});
		
		//标题文字背景
		titleView = new TextView(ctx);
		titleView.setBackgroundResource(R.drawable.park_loginincentive_title);
		titleView.setGravity(Gravity.CENTER);
		// The title background is narrower than the card (529 against 708 base pixels), so
		// CENTER_HORIZONTAL leaves equal gaps; with no top margin it sits at the card's top over
		// the transparent strip.
		LayoutParams rllp2 = new LayoutParams((int)(BASE_TITLEBG_WIDTH*uiScale),(int)(BASE_TITLEBG_HEIGHT*uiScale));
		rllp2.addRule(CENTER_HORIZONTAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,70*uiScale);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleView.setLayoutParams(rllp2);
		person.addView(titleView);
	}
	
	
	/**
	 * 创建该视图并加入父视图，设置显示的文字
	 * @param act,所在的Activity
	 * @param layout,父视图
	 * @param uiScale,适合设备屏幕的放大系数
	 * @param line1Text,第一行文字，为null时使用默认文字
	 * @param num,可领取的数量
	 * @param unit,数量的单位
	 * @param line3Text,第三行文字，为null时使用默认文字
	 */
	public static void show(Activity act,RelativeLayout layout,float uiScale,String line1Text,int num,String unit,String line3Text){
		
		// Attached before the texts are filled in; the setText calls below update the views
		// already on screen.
		LoginIncentiveUI incentiveUI = new LoginIncentiveUI(act,uiScale);
		layout.addView(incentiveUI);
		
		//具体条目
		SpannableStringBuilder spSb = new SpannableStringBuilder();
		// Offsets trace the builder: "[icon]" spans 0 to 6; with num 50 the number span " 50" runs
		// 6 to 9, and for a two-character unit the unit span, which includes the two spaces, runs
		// 9 to 13.
		int spStart = spSb.length();
		// Only a placeholder for the ImageSpan; if the drawable cannot be loaded the span is
		// skipped and the literal "[icon]" text stays visible.
		spSb.append("[icon]");
		int spEnd = spSb.length();
		int spStart2 = spSb.length();
		spSb.append(" ");
		//value
		spSb.append(String.valueOf(num));
		int spEnd2 = spSb.length();
		spSb.append("  ");
		spSb.append(unit);
		int spEnd3 = spSb.length();
		
		// A null line1Text or line3Text keeps the constructor's default wording.
		if(line1Text!=null){
			incentiveUI.tv1.setText(line1Text);
		}
		if(line3Text!=null){
			incentiveUI.tv3.setText(line3Text);
		}
		//icon
		Drawable del = ContextCompat.getDrawable(act.getApplicationContext(), R.drawable.park_xinggolds);
		if(del!=null){
			// Bounds must be set before the ImageSpan draws the drawable; they fix the icon at the
			// scaled 84 by 88 size, resting on the text baseline.
			del.setBounds(0, 0, (int)(BASE_ICON_WIDTH*uiScale), (int)(BASE_ICON_HEIGHT*uiScale));
			spSb.setSpan(new ImageSpan(del, ImageSpan.ALIGN_BASELINE), spStart, spEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		spSb.setSpan(new ForegroundColorSpan(COLOR_TEXT_HIGHLIGHT), spStart2, spEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The number and its leading space are drawn at 1.8 times the line's 40-pixel base size in
		// the first highlight color, while the unit gets the second highlight color.
		spSb.setSpan(new RelativeSizeSpan(1.8f), spStart2, spEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spSb.setSpan(new ForegroundColorSpan(COLOR_TEXT_HIGHLIGHT2), spEnd2, spEnd3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		incentiveUI.tv2.setText(spSb);
		
	}

	
}
