/*
 * Builds the bottom tab bar: a thin white top line above four equal cells, each with a centered
 * icon whose drawable follows its selected state. A tap or setSelectedIndex clears every icon's
 * selected flag, selects one, and calls the matching Callback method. The first cell starts
 * selected without any callback. setup creates the bar, pins it to the bottom of a RelativeLayout
 * at BASE_HEIGHT times scale, and returns it.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class HomeBottomUI extends AutoLinearLayout implements View.OnClickListener{
	private static final int BASE_HEIGHT = 97;
	private static final int BASE_ITEM_WIDTH = 55;
	private static final int BASE_ITEM_HEIGHT = 55;
	private static final int COLOR_BG = 0xe5f8f8f8;
	
	private final int realHeight;
	private final AutoRelativeLayout todayLayout,leyuanLayout,groupLayout,mineLayout;
	private final Callback callback;
	private final View todayView,leyuanView,groupView,mineView;
	
	public static interface Callback{
		public void onTodaySelected();
		public void onLeyuanSelected();
		public void onGroupSelected();
		public void onMineSelected();
	}

	public HomeBottomUI(Activity act, float scale, Callback callback) {
		// The bar and all its children are built on act's application context, not on the activity
		// itself.
		super(act.getApplicationContext());
		Context context=act.getApplicationContext();
		this.callback=callback;
		setOrientation(VERTICAL);
		
		View line=new View(context);
		line.setBackgroundColor(Color.WHITE);
		// The top line is 3 scaled units but never under 2 px: at scale 0.5 it computes 1 and is
		// raised to 2.
		int lineheight = (int)(scale * 3);
		if(lineheight < 2){
			lineheight = 2;
		}
		AutoLinearLayout.LayoutParams params=new AutoLinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineheight);
		line.setLayoutParams(params);
		
		addView(line);
		
		AutoLinearLayout contentLayout=new AutoLinearLayout(context);
		contentLayout.setBackgroundColor(COLOR_BG);
		contentLayout.setOrientation(HORIZONTAL);
		// With a weight sum of 4 and weight 1 per cell, each cell gets a quarter of the width
		// whatever its content.
		contentLayout.setWeightSum(4);
		contentLayout.setLayoutParams(new AutoLinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		addView(contentLayout);
		
		todayLayout=new AutoRelativeLayout(context);
		todayLayout.setOnClickListener(this);
		params=new AutoLinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.weight=1.0f;
		todayLayout.setLayoutParams(params);
		contentLayout.addView(todayLayout);
		
		leyuanLayout=new AutoRelativeLayout(context);
		leyuanLayout.setOnClickListener(this);
		// All four cells share one LayoutParams instance, and all icons later share rlparams, so
		// editing either object changes every cell.
		leyuanLayout.setLayoutParams(params);
		contentLayout.addView(leyuanLayout);
		
		groupLayout=new AutoRelativeLayout(context);
		groupLayout.setOnClickListener(this);
		groupLayout.setLayoutParams(params);
		contentLayout.addView(groupLayout);

		mineLayout=new AutoRelativeLayout(context);
		mineLayout.setOnClickListener(this);
		mineLayout.setLayoutParams(params);
		contentLayout.addView(mineLayout);
		
		realHeight=(int)(BASE_ITEM_HEIGHT*scale);
		AutoRelativeLayout.LayoutParams rlparams=new AutoRelativeLayout.LayoutParams((int)(BASE_ITEM_WIDTH*scale),realHeight);
		rlparams.addRule(AutoRelativeLayout.CENTER_IN_PARENT);
		
		todayView=new View(context);
		todayView.setBackgroundResource(R.drawable.park_bottom_today_selector);
		todayView.setLayoutParams(rlparams);
		// Only the first icon starts selected, and no callback runs for it.
		todayView.setSelected(true);
		todayLayout.addView(todayView);
		
		leyuanView=new View(context);
		leyuanView.setBackgroundResource(R.drawable.park_bottom_leyuan_selector);
		leyuanView.setLayoutParams(rlparams);
		leyuanLayout.addView(leyuanView);
		
		groupView=new View(context);
		groupView.setBackgroundResource(R.drawable.park_bottom_group_selector);
		groupView.setLayoutParams(rlparams);
		groupLayout.addView(groupView);
		
		mineView=new View(context);
		mineView.setBackgroundResource(R.drawable.park_bottom_mine_selector);
		mineView.setLayoutParams(rlparams);
		mineLayout.addView(mineView);
	}
	
	public static HomeBottomUI setup(Activity act,RelativeLayout parent,float scale,Callback callback){
		HomeBottomUI view=new HomeBottomUI(act,scale,callback);
		AutoRelativeLayout.LayoutParams params=new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(BASE_HEIGHT*scale));
		params.addRule(AutoRelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setLayoutParams(params);
		parent.addView(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clearing first leaves exactly one icon selected after a tap on any of the four cells.
		resetSelected();
		if(v.equals(todayLayout)){
			todayView.setSelected(true);
			callback.onTodaySelected();
		}else if(v.equals(leyuanLayout)){
			leyuanView.setSelected(true);
			callback.onLeyuanSelected();
		}else if(v.equals(groupLayout)){
			groupView.setSelected(true);
			callback.onGroupSelected();
		}else if(v.equals(mineLayout)){
			mineView.setSelected(true);
			callback.onMineSelected();
		}
	}
	
	/**
	 * Behaves like a tap chosen by index, 0 to 3 from left to right; any other index clears all
	 * four icons and calls nothing.
	 */
	public void setSelectedIndex(int index){
		resetSelected();
		switch (index) {
		case 0:
			todayView.setSelected(true);
			callback.onTodaySelected();
			break;
		case 1:
			leyuanView.setSelected(true);
			callback.onLeyuanSelected();
			break;
		case 2:
			groupView.setSelected(true);
			callback.onGroupSelected();
			break;
		case 3:
			mineView.setSelected(true);
			callback.onMineSelected();
			break;
		default:
			break;
		}
	}
	
	private void resetSelected(){
		todayView.setSelected(false);
		leyuanView.setSelected(false);
		groupView.setSelected(false);
		mineView.setSelected(false);
	}

	/**
	 * Returns the icon height, not the bar height: at scale 2 this is 110 px, while setup makes
	 * the bar 194 px tall.
	 */
	public int getRealHeight() {
		return realHeight;
	}
}
