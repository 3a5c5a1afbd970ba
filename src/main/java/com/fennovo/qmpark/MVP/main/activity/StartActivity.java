/*
 * Sets up a splash screen with no title bar. It loads a background, a logo and a title image into
 * its views through CommonFun and shows a fixed info string. onCreate does all of the setup, then
 * creates a StartPresenterImpl with the activity as its StartView. The back key is swallowed, and
 * onResume and onPause call Third_UM.statistics with true and false. The progress, run and button
 * callbacks have empty bodies.
 */
package com.fennovo.qmpark.MVP.main.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.qmpark.MVP.main.presenter.StartPresenter;
import com.fennovo.qmpark.MVP.main.presenter.StartPresenterImpl;
import com.fennovo.qmpark.MVP.main.view.StartView;
import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.alrevel.client.activity.CustomBaseActivity;
import com.alrevel.client.third.Third_UM;

/**
 * 启动页
 */
public class StartActivity extends CustomBaseActivity implements Runnable, StartView
{

	private final boolean hasUisetup = false;
	private RelativeLayout mainLayout;

	private ImageView iv_bg;
	private ImageView iv_icon;
	private ImageView iv_title;
	private TextView  lbl_info;

	private StartPresenter thisPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android throws once content has been added
		// to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		Resources res = getResources();

		this.mainLayout = (RelativeLayout) findViewById(R.id.act_start_layout_main);
		this.iv_bg = (ImageView) mainLayout.findViewById(R.id.act_start_iv_bg);
		// Passing -1 as the fallback means a failed decode leaves the view as the layout defined
		// it, with no error image.
		CommonFun.setImageViewByBitmap(res, R.drawable.start_bg, iv_bg, -1);

		this.iv_icon = (ImageView) mainLayout.findViewById(R.id.act_start_iv_icon);
		CommonFun.setImageViewByBitmap(res, R.drawable.main_logo, iv_icon, -1);

		this.iv_title = (ImageView) mainLayout.findViewById(R.id.act_start_iv_title);
		CommonFun.setImageViewByBitmap(res, R.drawable.start_title, iv_title, -1);

		this.lbl_info = (TextView) mainLayout.findViewById(R.id.act_start_lbl_title);
		String infoStr = "我是奇米乐园版权信息";
		this.lbl_info.setText(infoStr);
		// The presenter keeps this activity as its StartView, so progress calls from it land on
		// the methods below.
		thisPresenter = new StartPresenterImpl(this);

	}

	private static final StartActivity instance = null;

	/**
	 * CommonFun.reInitDisplay falls back to this when it is given a null activity.
	 */
	public static Activity getInstance()
	{
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void run()
	{
	}

	@Override
	public void showProgress()
	{
	}

	@Override
	public void hideProgress()
	{
	}

	public void onBtnLockClick()
	{
	}

	public void onBtnUnLockClick()
	{
	}

	public void onBtnLeftClick()
	{
	}

	public void onBtnClick(View v)
	{
	}

	@Override
	public String getBasePageName()
	{
		return "闪屏";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes back presses, so the splash cannot be dismissed with that
			// key; every other key goes to the base class.
			return true;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This is paired with the false call in onPause, so each visible period of the page is
		// bracketed by one call of each.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
