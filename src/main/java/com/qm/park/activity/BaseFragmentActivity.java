/*
 * Concrete FragmentActivity base with the same setup as the auto-layout base: Calligraphy font,
 * AutoLayout sized from the device, no title bar, full screen, push, and a configuration reset. It
 * also provides keyboard hiding and one-shot animation flags for start and finish. Unlike the
 * other bases it is not abstract: getBasePageName has a default, and the animation codes are read
 * from BaseActivity. onCreate logs the page name before resetting the configuration. Window
 * features are requested in onCreate, so subclasses must set content only after super.onCreate.
 */
package com.qm.park.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fennovo.qmpark.R;
import com.umeng.message.PushAgent;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.config.AutoLayoutConifg;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * FragmentActivity的基类，提供通用的初始化操作和跳转动画。
 *
 */
public class BaseFragmentActivity extends FragmentActivity {
	
	//是否默认开场动画
	boolean defaultStartAni = true;
	//是否默认结束动画
	boolean defaultFinishAni = true;

	/**
	 * Attach to a view so that tapping it hides the soft keyboard.
	 */
	public final View.OnClickListener closeKeyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeKeyboard(v);
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// Lets Calligraphy apply the default font, which is set later in onCreate, to inflated
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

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

		Third_UM.allowPush(this);
		//友盟推送：统计应用启动
		PushAgent.getInstance(this).onAppStart();

		//打印页面名称
		String pageName = getBasePageName();
		// The default name is an empty, non-null string, so the null branch is reached only if a
		// subclass returns null.
		if (pageName != null) {
			Log.w("++++++pageName+++++++", pageName);
		}else {
			Log.w("++++++pageName+++++++", "没有设定,为null");
		}

		//重置为默认配置，使字体大小不受系统设置影响
		Resources res = getResources();
		Configuration config = new Configuration();      
		config.setToDefaults();   
		res.updateConfiguration(config,res.getDisplayMetrics() );
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Blank transition by default; after the aniType overload clears the flag, this only
		// restores it for the next launch.
		if(defaultStartAni)overridePendingTransition(0, 0);
		else defaultStartAni = true;
	}
	
	//支持通过一个int类型的整数来指明跳转动画的类型
	public void startActivityForResult(Intent intent, int requestCode, int aniType){
		defaultStartAni = false;
		// overridePendingTransition is called after the start so that it applies to this launch.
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
		// finish(int) clears this flag and applies its own pair after this call.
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
		// The codes come from BaseActivity, so their values must stay in step with it. Example:
		// BaseActivity.ANITYPE_ZOOM_OUT (5) selects zoom_enter/zoom_exit; unknown codes mean no
		// animation.
		if(aniType == BaseActivity.ANITYPE_HYPERSPACE_ENTER){
			overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
		}
		else if(aniType == BaseActivity.ANITYPE_HYPERSPACE_QUIT){
			overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out_back);
		}
		else if(aniType == BaseActivity.ANITYPE_SLIDE_LTOR){
			overridePendingTransition(R.anim.slide_ltr_in, R.anim.slide_ltr_out);
		}
		else if(aniType == BaseActivity.ANITYPE_SLIDE_RTOL){
			overridePendingTransition(R.anim.slide_rtl_in, R.anim.slide_rtl_out);
		}
		else if(aniType == BaseActivity.ANITYPE_ZOOM_OUT){
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
		else if(aniType == BaseActivity.ANITYPE_ZOOM_IN){
			overridePendingTransition(R.anim.zoom_in_enter, R.anim.zoom_in_exit);
		}
		else{
			overridePendingTransition(0, 0);
		}
	}
	
    public String getSimplePageName() {
        return getBasePageName();
    }
	
	/**
	 * Subclasses override this to name the page for logging.
	 */
	public String getBasePageName() {
		return "";
	}
	
	/**
	 * Uses the given view's window token to hide the soft keyboard.
	 */
	public void closeKeyboard(View v){
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
