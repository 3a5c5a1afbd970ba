/*
 * Abstract AutoLayoutActivity base that sets up fonts, screen scaling, the window and push before
 * each subclass screen. It also provides keyboard hiding and the same one-shot animation control
 * for start and finish as BaseActivity. attachBaseContext wraps the context for Calligraphy.
 * onCreate sets the default font, initialises AutoLayout from the device size, and requests no
 * title bar and full screen. Because these window features are requested in onCreate, subclasses
 * must call setContentView only after super.onCreate. It then enables push, resets the
 * configuration, reports app start and logs the page name.
 */
package com.qm.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fennovo.qmpark.R;
import com.umeng.message.PushAgent;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.autolayout.config.AutoLayoutConifg;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity的基类，主要提供通用的初始化操作。
 * 
 */
public abstract class BaseAutoLayoutActivity extends AutoLayoutActivity {
	
	/**
	 * These codes have the same values as BaseActivity's, but this class compares against its own
	 * copies.
	 */
	public static final int ANITYPE_HYPERSPACE_ENTER = 0x01;//缩放进入
	public static final int ANITYPE_HYPERSPACE_QUIT = 0x02;//缩放退出
	public static final int ANITYPE_SLIDE_LTOR = 0x03;//从左向右
	public static final int ANITYPE_SLIDE_RTOL = 0x04;//从右向左
	public static final int ANITYPE_ZOOM_OUT = 0x05;//缩小
	public static final int ANITYPE_ZOOM_IN = 0x06;//放大
	
	public abstract String getBasePageName();
	
	//是否默认开场动画
	boolean defaultStartAni = true;
	//是否默认结束动画
	boolean defaultFinishAni = true;

	/**
	 * Attach to any view so that tapping it hides the soft keyboard for that view's window.
	 */
	public final View.OnClickListener closeKeyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeKeyboard(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置默认字体
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/MicrosoftYaHei.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);
		
		//按设备尺寸初始化自动布局
		AutoLayoutConifg.getInstance().useDeviceSize().init(this);

		//去除标题栏；也可以在主题中设置NoTitleBar属性
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏；也可以在主题中设置fullScreen属性，使各Activity都实现全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Push setup and configuration reset run after the window flags, and before the subclass
		// inflates its layout.
		Third_UM.allowPush(this);
		//重置为默认配置，使字体大小不受系统设置影响
		Resources res = getResources();
		Configuration config = new Configuration();      
		config.setToDefaults();   
		res.updateConfiguration(config,res.getDisplayMetrics() );

		//友盟推送：统计应用启动
		PushAgent.getInstance(this).onAppStart();
		//打印页面名称
		String pageName = getBasePageName();
		// Guards against passing a null message to Log.w.
		if (pageName != null) {
			Log.w("++++++pageName+++++++", pageName);
		}else {
			Log.w("++++++pageName+++++++", "没有设定,为null");
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the context before onCreate lets Calligraphy replace fonts when views are
		// inflated, using the default set in onCreate.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Hides the keyboard using the window token of the given view; flag 0 means no extra hide
	 * conditions.
	 */
	public void closeKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Default launches get no animation; when startActivityForResult(intent, code, aniType)
		// has cleared the flag, this only restores it, leaving the animation to that overload.
		if(defaultStartAni)overridePendingTransition(0, 0);
		else defaultStartAni = true;
	}
	
	//支持通过一个int类型的整数来指明跳转动画的类型
	public void startActivityForResult(Intent intent, int requestCode, int aniType){
		defaultStartAni = false;
		// The chosen pair is applied after the start call because overridePendingTransition only
		// affects a transition that has just been started.
		startActivityForResult(intent, requestCode);
		setOverridePendingTransition(aniType);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if(defaultStartAni)overridePendingTransition(0, 0);
		else defaultStartAni = true;
	}
	
	//支持通过一个int类型的整数来指明跳转动画的类型
	public void startActivity(Intent intent, int aniType){
		defaultStartAni = false;
		startActivity(intent);
		setOverridePendingTransition(aniType);
	}
	
	@Override
	public void finish() {
		super.finish();
		// finish(int) clears this flag so that its own animation, applied after this call, is the
		// one used.
		if(defaultFinishAni)overridePendingTransition(0, 0);
		else defaultFinishAni = true;
	}
	//支持通过一个int类型的整数来指明关闭动画的类型
	public void finish(int aniType){
		defaultFinishAni = false;
		finish();
		setOverridePendingTransition(aniType);
	}
	
	//设置跳转动画
	private void setOverridePendingTransition(int aniType){
		// Example: ANITYPE_SLIDE_LTOR (3) selects slide_ltr_in/slide_ltr_out; any unlisted code
		// means no animation.
		if(aniType == ANITYPE_HYPERSPACE_ENTER){
			overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
		}
		else if(aniType == ANITYPE_HYPERSPACE_QUIT){
			overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out_back);
		}
		else if(aniType == ANITYPE_SLIDE_LTOR){
			overridePendingTransition(R.anim.slide_ltr_in, R.anim.slide_ltr_out);
		}
		else if(aniType == ANITYPE_SLIDE_RTOL){
			overridePendingTransition(R.anim.slide_rtl_in, R.anim.slide_rtl_out);
		}
		else if(aniType == ANITYPE_ZOOM_OUT){
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		else if(aniType == ANITYPE_ZOOM_IN){
			overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
		}
		else{
			overridePendingTransition(0, 0);
		}
	}
	
    /**
     * Returns the same value as getBasePageName.
     */
    public String getSimplePageName() {
        return getBasePageName();
    }
}
