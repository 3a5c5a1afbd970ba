/*
 * Builds a version screen in code with absolute pixel positions: a title bar, a centered logo, a
 * label showing the app name and installed versionName, and two tappable rows. Each element's top
 * comes from the bottom of the one above plus a padding scaled by Manager.getUiScaleX. onClick
 * routes by view id: the check row opens UpdateAct and the score row opens the store page for this
 * package. onResume and onPause report page entry and exit through Third_UM.statistics, and Back
 * finishes the activity.
 */
package com.qm.park.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

/**
 * 版本信息
 */
public class VersionAct extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 主Layout
		XbLayout mainLayout = new XbLayout(this);
		mainLayout.setBackgroundColor(Color.rgb(245, 245, 245));
		
		// 标题栏
		TitleBarView titlebar = new TitleBarView(this, null);
		titlebar.title = "软件版本";
		titlebar.bgColor = Color.rgb(204, 0, 20);
		titlebar.layout(0, 0, Manager.getScreenWidth(this),TitleBarView.height);
		mainLayout.addView(titlebar);
		
		// 得到按钮的X轴缩放比例
		float scaleX = Manager.getUiScaleX(this);
		// 得到按钮单元格的高度
		int rowHeight = Math.round(100 * scaleX);
		// 得到按钮单元格的左右间隔
		int padLeftRight = Math.round(20 * scaleX);
		// 得到按钮单元格的上下间隔
		int padUpDown = Math.round(20 * scaleX);
		
		// Logo图
		Bitmap iconBmp = Manager.decodeBitmap(getResources(), R.drawable.main_logo);
		
		ImageView iconImg = new ImageView(this);
		iconImg.setImageBitmap(iconBmp);
		
		int iconTop = TitleBarView.height + padUpDown;
		
		// The logo is centered horizontally; for example, a 1080 px screen and a 300 px bitmap
		// give left (1080 - 300) / 2 = 390.
		int iconLeft = Math.round((Manager.getScreenWidth(this) - iconBmp.getWidth()) / 2f);
		
		int iconRight = iconLeft + iconBmp.getWidth();
		int iconBottom = iconTop + iconBmp.getHeight();
		
		iconImg.layout(iconLeft, iconTop, iconRight, iconBottom);
		mainLayout.addView(iconImg);
		
		int exitRight = Manager.getScreenWidth(this) - padLeftRight;
		int textPadding = Math.round(20 * scaleX);
		
		StringBuilder verString = new StringBuilder();
		verString.append("奇米乐园 ");
		
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			// Produces text such as "奇米乐园 v" followed by versionName; if the package lookup fails,
			// the fallback text is appended instead.
			verString.append('v').append(pi.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			verString.append("- 未能检测到版本号");
		}
		
		int exitTop = iconBottom + padUpDown;
		int exitLeft = padLeftRight;
		int exitBottom = exitTop + rowHeight;
		
		// This label only shows the version text; it gets no click listener and no id.
		XbLabelView exitBtn = new XbLabelView(this);
		exitBtn.text = verString.toString();
		exitBtn.textSize = 46 * scaleX;
		exitBtn.textColor = Color.rgb(102, 102, 102);
		exitBtn.bgColor = Color.rgb(245, 245, 245);
		exitBtn.textGravity = Gravity.CENTER;
		
		
		exitBtn.layout(exitLeft, exitTop, exitRight, exitBottom);
		
		mainLayout.addView(exitBtn);

		int checkBtnLeft = exitLeft;
		// Each row starts one rowHeight plus one padding below the top of the row above it.
		int checkBtnTop = exitTop + rowHeight + padUpDown;
		int checkBtnRight = exitRight;
		int checkBtnBottom = checkBtnTop + rowHeight;
		
		XbLabelView checkBtn = new XbLabelView(this);
		checkBtn.setOnClickListener(this);
		checkBtn.setId(R.id.BTN_ID_CHECK);
		checkBtn.text = "软件更新";
		checkBtn.textSize = exitBtn.textSize;
		checkBtn.textColor = Color.rgb(102, 102, 102);
		checkBtn.optionText = "立即检测";
		checkBtn.optionTextColor = Color.rgb(90, 187, 246);
		checkBtn.optionTextSize = 36 * scaleX;
		checkBtn.bgColor = Color.WHITE;
		checkBtn.roundCornerSize = 10;
		checkBtn.textGravity = Gravity.START | Gravity.CENTER_VERTICAL;
		checkBtn.setArrow(-6645094, Math.round(26 * scaleX), Math.round(48 * scaleX), 1);
		checkBtn.setBorder(Color.GRAY, 1 , 1, 1, 1);
		checkBtn.padding = textPadding;
		checkBtn.setHilighted(Color.rgb(213, 213, 213));
		
		checkBtn.layout(checkBtnLeft, checkBtnTop, checkBtnRight, checkBtnBottom);
		
		mainLayout.addView(checkBtn);
		
		
		int gotoScoreTop = checkBtnTop + rowHeight + padUpDown;
		int gotoScoreLeft = checkBtnLeft;
		
		// Built from a clone of checkBtn; the listener, id, text and optionText are then set on
		// the copy, because onClick tells the rows apart by id.
		XbLabelView gotoScoreBtn = checkBtn.clone();
		gotoScoreBtn.setOnClickListener(this);
		gotoScoreBtn.setId(R.id.BTN_ID_SCORE);
		gotoScoreBtn.text = "去评分";
		gotoScoreBtn.optionText = "查看";
		
		int gotoScoreRight = checkBtnRight;
		int gotoScoreBottom = gotoScoreTop + rowHeight;
		
		gotoScoreBtn.layout(gotoScoreLeft, gotoScoreTop, gotoScoreRight, gotoScoreBottom);
		mainLayout.addView(gotoScoreBtn);
		
		// The layout is attached only after every child has been positioned.
		setContentView(mainLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The final argument is false on resume and true on pause, marking page entry and exit.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this, getSimplePageName(), false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,this, getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName() {
		StringBuilder base = new StringBuilder();
		base.append("软件版本");
		return base.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; any other key returns false without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.BTN_ID_CHECK:{
			// Opens the update-check screen.
			Intent it = new Intent(this,UpdateAct.class);
			this.startActivity(it);
			break;
		}
		case R.id.BTN_ID_SCORE:{
			// 跳转到APP详细界面
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {  
				this.startActivity(intent);
			} catch (ActivityNotFoundException e) {  
				Toast.makeText(this, "没有安装有效的应用商店哦~", Toast.LENGTH_SHORT).show();  
			}
			break;
		}
		}
	}
}
