/*
 * Shows a horizontal row made of a fixed label followed by a rounded, bordered text view that
 * holds the current filter's text. Every size is a base value multiplied by uiScale. setData
 * stores the filter and calls refreshView. refreshView hides the row when there is no filter or
 * the filter has zero items, and otherwise shows the filter's string.
 */
package com.qm.park.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.park.bean.FilterBean;
import com.qm.park.ui.ParkUIUtils;

public class FilterShowLineUI extends LinearLayout{

	private final TextView filterView;
	private FilterBean filter;

	private final static int BASE_TAG_PADDINGV=32,BASE_TAG_TEXTSIZE=35,BASE_MARGINH=23;
	private final static int BASE_FILTER_PADDINGH=30,BASE_FILTER_PADDINGV=13,BASE_FILTER_TEXTSIZE=28,BASE_FILTER_HEIGHT=56,BASE_SPACINGH=28;
	
	@SuppressLint("NewApi")
	public FilterShowLineUI(Activity act,float uiScale) {
		super(act.getApplicationContext());
		final Context context=act.getApplicationContext();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		int tmp0=(int)(BASE_TAG_PADDINGV*uiScale);
		TextView tmp=new TextView(context);
		tmp.setPadding(0, tmp0,0,tmp0);
		tmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TAG_TEXTSIZE*uiScale);
		tmp.setTextColor(0xff333333);
		tmp.setText("筛选");
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=(int)(BASE_MARGINH*uiScale);
		tmp.setLayoutParams(lp);
		addView(tmp);
		filterView=new TextView(context);
		tmp0=(int)(BASE_FILTER_PADDINGH*uiScale);
		// Corner radius is two thirds of the scaled base height, so with uiScale 1.5 it is
		// 56*1.5*2/3 = 56 px.
		final int radious=(int)(BASE_FILTER_HEIGHT*uiScale*2/3);
		// The scaled stroke width is clamped to at least 2 px, so with uiScale 0.5 the result of 1
		// becomes 2.
		int strokeW=(int)(2*uiScale);
		strokeW=strokeW<2?2:strokeW;
		// setBackground only exists from API 16, so older releases go through
		// setBackgroundDrawable with the same drawable.
		if(Build.VERSION.SDK_INT>=16)
			filterView.setBackground(ParkUIUtils
					.getGradientDrawable(strokeW, 0xff999999, radious, 0x00ffffff));
		else
			filterView.setBackgroundDrawable(ParkUIUtils
					.getGradientDrawable(strokeW, 0xff999999, radious, 0x00ffffff));
		
		filterView.setPadding(tmp0,(int)(BASE_FILTER_PADDINGV*uiScale),
				tmp0,(int)(BASE_FILTER_PADDINGV*uiScale));
		filterView.setTextColor(0xff666666);
		filterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_FILTER_TEXTSIZE*uiScale);
		
		lp=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin=(int)(BASE_SPACINGH*uiScale);
		filterView.setLayoutParams(lp);
		addView(filterView);
	}

	public void setData(FilterBean filter){
		this.filter = filter;
		refreshView();
	}
	
	/**
	 * Returns true only when a visible row gets text that does not equal the text it already
	 * shows. When the row is hidden it always returns false.
	 */
	public boolean refreshView(){
		boolean res=false;
		if(filter == null || filter.getItemSize() == 0){
			setVisibility(GONE);
		}else{
			setVisibility(VISIBLE);
			String newStr=filter.getString();
			if(!newStr.equals(filterView.getText())){
				res=true;
			}
			filterView.setText(newStr);
		}
		return res;
	}
}
