/*
 * Shows an album's description under a title bar named after the album, with both values taken
 * from intent extras. Text beginning with "<" is rendered as HTML and other text as plain text.
 * Resume and pause send page statistics.
 */
package com.qm.cinema.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.park.activity.BaseActivity;
import com.qm.ui.TitleBarView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class XingVideoBriefAct extends BaseActivity {
	public static final String INTENT_BRIEF = "com.qm.cinema.brief";
	public static final String INTENT_NAME = "com.qm.cinema.name";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xingcinema_layout_brief);
		final TitleBarView titleBar = new TitleBarView(this, null);
		// A missing name extra yields the literal "null" in the title through string
		// concatenation.
		titleBar.title = "『"+getIntent().getStringExtra(INTENT_NAME)+"』简介";
		titleBar.bgColor = 0xFFFECD06;
		titleBar.setLayoutParams(new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height));
		ViewGroup vg = (ViewGroup) findViewById(R.id.xingcinema_brief_rl_title);
		vg.addView(titleBar);
		
		final float scale = Manager.getUiScale(this);
		// Padding scales from 20; e.g. scale 1.5 gives 30 px on each side.
		final int space = Math.round(scale*20);
		final TextView brief = (TextView) findViewById(R.id.xingcinema_brief_tv_brief);
		brief.setPadding(space, space, space, space);
		brief.setTextColor(0xFF666666);
		// Size is 46 × scale in raw pixels; scale 1.5 gives 69 px.
		brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23*2*scale);
		String text = getIntent().getStringExtra(INTENT_BRIEF);
		// Requires the INTENT_BRIEF extra, since startsWith is called on its value directly.
		if(text.startsWith("<")){
			brief.setText(Html.fromHtml(text));
		}else{
			brief.setText(text);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause: false on resume, true on pause.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this, getSimplePageName(), false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this, getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName() {
		return new StringBuilder("奇米影院-专辑简介").toString();
	}
}
