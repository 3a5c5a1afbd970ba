/*
 * Hosts a shared HomeView menu inside a new RelativeLayout with an audio-playing animation
 * overlay, and turns the menu's function codes into activity launches. The activity passes itself
 * as the view's listener, and it starts the view's animation on resume and stops it on pause.
 */
package com.qm.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.audio.activity.XingAudioMainActivity;
import com.qm.cinema.activity.XingVideoMainActivity;
import com.qm.common.Manager;
import com.qm.huiben.activity.HuibenMainActivity;
import com.qm.paint.PaintGameAct;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.ui.HomeView;
import com.qm.xingbook.activity.XingBookMainActivity;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class MyLeyuanActivity extends BaseActivity implements HomeView.FunctionListener{
	
	private HomeView mainView;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view comes from getInstance, so it may still be attached to a layout from an earlier
		// activity.
		mainView = HomeView.getInstance(this, this);

		// A view can have only one parent, and adding it to mainLayout while it still has one
		// would throw, so it is detached first.
		ViewParent vp = mainView.getParent();
		if(vp!=null){
			((ViewGroup)vp).removeView(mainView);
		}
		
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.addView(mainView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// The overlay is added after mainView, so it draws on top of the menu.
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
		
		setContentView(mainLayout);
	}

	@Override
	public void onFunctionSelected(int tag) {
		// Only cases that set intent reach the shared launch and zoom transition below; the audio
		// cases start through startCurActivity with their own code instead.
		Intent intent = null;
		switch(tag){
		case 10://音文
			XingAudioMainActivity.startCurActivity(this, 80);
			break;
		case 11://动漫
			intent = new Intent(this, XingVideoMainActivity.class);
			break;
		case 12://美工
			intent = new Intent(this, PaintGameAct.class);
			break;
		case 13://汇本
			intent = new Intent(this, HuibenMainActivity.class);
			break;
		case 14://相册
			Toast.makeText(this, "暂时不支持我的相册功能", Toast.LENGTH_SHORT).show();
			break;
		case 15://听安
			XingAudioMainActivity.startCurActivity(this, 64);
			break;
		case 17://书
			intent = new Intent(this, XingBookMainActivity.class);
			break;
		case R.id.FUNCTION_TO_PARENT://返回
			finish();
			break;
		}
		if(intent!=null){
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
		}
	}
	
	@Override
	public void onResume() {
		// The head area is refreshed, and when music is in the Playing state the windmill view is
		// set to paused, before animation restarts.
		mainView.refreshHead();
		if(TingRetriever.getInstance()!=null &&
			TingRetriever.getInstance().mState == MusicService.State.Playing)
			mainView.setWindmillViewPause(true);
		mainView.setAnimating(true);
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	
	@Override
	public void onPause() {
		// Animation stops before the activity leaves the foreground and starts again in onResume.
		mainView.setAnimating(false);
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	
	@Override
	public String getBasePageName() {
		return "学习乐园-儿童";
	}
}
