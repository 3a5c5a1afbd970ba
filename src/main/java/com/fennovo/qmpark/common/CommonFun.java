/*
 * Gathers static helpers: decoding drawable resources into bitmaps for image views, caching
 * display metrics in static fields, removing duplicates from a list, and turning design lengths
 * into screen lengths by the AutoLayout scale. The display getters treat zero as not yet measured
 * and then call reInitDisplay. reInitDisplay finds an activity and passes its window and
 * orientation to initDisplay on the singleton from getInstance. The singleton and its context are
 * static, so every caller shares whichever instance was built last.
 */
package com.fennovo.qmpark.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.fennovo.qmpark.MVP.main.activity.StartActivity;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CommonFun 
{

	private static final int UI_BASE_H = 1366;
	public static final  int UI_BASE_W = 768;
	
	private static Context context = null;
	
	private static CommonFun instance;

	/**
	 * The singleton is created only on the first call, and it keeps the application context rather
	 * than the passed one, so no activity is held by the static field.
	 */
	public static CommonFun getInstance(Context pcontext) 
	{
		if (instance == null)
			instance = new CommonFun(pcontext.getApplicationContext());
		return instance;
	}

	/**
	 * The constructor also overwrites the static instance and context, so calling it directly
	 * replaces whatever getInstance had created.
	 */
	public CommonFun(Context pcontext) 
	{
		instance = this;
		context = pcontext;
	}
	
	//绘图接口
	public static Bitmap decodeBitmap(Resources res, int id) 
	{
		
		Bitmap bmp = null;
		InputStream inputStream = res.openRawResource(id);
		if (inputStream != null) 
		{
			bmp = null;
			// inPurgeable and inInputShareable ask the decoder to keep pixel memory reclaimable;
			// later Android releases ignore both flags.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try 
			{
				// Running out of memory is caught below, so an image too large to decode yields
				// null instead of crashing the caller.
				bmp = BitmapFactory.decodeStream(inputStream, null, opt);				
				
			}catch (OutOfMemoryError e)
			{
				Log.w("!!!", "图片OOM!");
				e.printStackTrace();
			}
			finally
			{
				// The stream is closed in finally on both the success path and the out-of-memory
				// path; a failed close is only logged and does not change the returned bitmap.
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					Log.w("!!!", "获取Bitmap图片出现了异常");
				}
			}
		} 
		else
		{
			Log.w("!!!", "图片资源id不存在");
		}
		return bmp;
	}

	//绘图接口
	public static Boolean setImageViewByBitmap(Resources res, int imageId,		ImageView target, int errImgId) 
	{
		
		// Returns true only when the decode gave a bitmap. Otherwise the view gets errImgId, or is
		// left untouched when errImgId is -1, and false is returned. For example, StartActivity
		// passes -1, so an image that fails to decode leaves its view as inflated.
		Bitmap bmpRet = decodeBitmap(res, imageId);		
		if (bmpRet != null) 
		{
			target.setImageBitmap(bmpRet);
			return true;
		} else 
		{
			if (errImgId != -1) 
			{
				target.setImageResource(errImgId);
			}
		}
		
		return false;
	}

	

	
	/**
	 * These display values are shared by all callers, and zero in any of them means not yet
	 * measured.
	 */
	private static int screenWidth =0;
	private static int screenHeight = 0;

	private static float uiScaleX = 0;
	private static float uiScaleY = 0;
	private static float uiScale = 0;
	private static int screenDpi=0;


	public static float getUiScale(Activity act) 
	{
		// Zero counts as unmeasured, so reInitDisplay runs before the cached value is returned;
		// the other display getters below follow the same rule.
		if (uiScale == 0f) 
		{
			reInitDisplay(act);
		}

		return uiScale;
	}

	
	public static int getScreenWidth(Activity act)
	{
		if (screenWidth == 0)
		{
			reInitDisplay(act);
		}
		return screenWidth;
	}

	public static int getScreenHeight(Activity act)
	{
		if (screenHeight == 0)
		{
			reInitDisplay(act);
		}
		return screenHeight;
	}

	public static int getScreenDpi(Activity act)
	{
		if (screenDpi == 0)
		{
			reInitDisplay(act);
		}
		return screenDpi;
	}


	public static float getUiScaleX(Activity act) 
	{
		
		if (uiScaleX == 0f) 
		{
			reInitDisplay(act);
		}

		return uiScaleX;
	}

	public static float getUiScaleY(Activity act) {
		
		if (uiScaleY == 0f) 
		{
			reInitDisplay(act);
		}
		return uiScaleY;
	}
	
	private static void reInitDisplay(Activity act) {
		
		// With a null activity it tries StartActivity.getInstance(); if that is also null, nothing
		// is measured and the callers return their cached fields as they stand.
		if (act == null) {
			act = StartActivity.getInstance();
		}
		if (act != null) {

			// getInstance is handed the activity, but on first creation it keeps only that
			// activity's application context.
			getInstance(act).initDisplay(act.getWindow(),
					act.getResources().getConfiguration().orientation);
		}
	}
	
	 public void initDisplay(Window window,int screenOrientation )  
	 {	
	 }

	//移除重复
	public static ArrayList<Object>  removeSame(ArrayList<Object> data)
	{
		// Keeps the first occurrence of each element in its original order, comparing by equals
		// through contains; for example, [a, b, a, c] becomes [a, b, c]. Each kept element and
		// each dropped duplicate logs a warning. contains scans the new list on every step, so the
		// work grows with the square of the size.
		ArrayList<Object> newal = new ArrayList<Object>();//创建新集合
		for(Object obj : data){//遍历集合
		if(!newal.contains(obj)){//调用新集合的contains方法判断是否含有该元素
		newal.add(obj);
		Log.w("removeSame", "1111111");
		}else{
			Log.w("removeSame", "加载的时候出现了重复的数据");
		}
		}
		return newal;
	}
	
	
	//获取ui缩放比例经过自动布局接口
	//height  offset
	public static float  getUiScaleHeightByAutoLayout()
	{
		float scale =0f;
		
		// Screen height is divided by design height, both taken from AutoLayoutConifg; for
		// example, 1280 over 1366 gives about 0.937. Both are cast to float first, because integer
		// division would give 0 here.
		scale = (float)(AutoLayoutConifg.getInstance().getScreenHeight())/(float)(AutoLayoutConifg.getInstance().getDesignHeight());

		
		return scale;
	}
	
	//width offset
	public static float  getUiScaleWidthByAutoLayout()
	{
		float scale =0f;
		
		scale = (float)(AutoLayoutConifg.getInstance().getScreenWidth())/(float)(AutoLayoutConifg.getInstance().getDesignWidth());
		return scale;
	}
	
	
	//取最小的缩放大小
	public static  float  getUiScaleByAutoLayout()
	{
		// Taking the smaller ratio keeps a design rectangle inside the screen on both axes; for
		// example, ratios 0.937 and 0.9375 give 0.937.
		return Math.min(getUiScaleHeightByAutoLayout(), getUiScaleWidthByAutoLayout());
		
	}
	//接口判断放大还是缩小的功能
	public static  boolean needScaleToUpperByAutoLayout()
	{
	    // This is true only when both ratios exceed 1, that is, when the screen is larger than the
	    // design on both axes.
	    return Math.min(getUiScaleHeightByAutoLayout(), getUiScaleWidthByAutoLayout())>1.0f;
	}
	//获取真的长度
	public static int  getRealSizeByAutoLayout(int designLength)
	{
		
		// Adding 0.5 before the int cast rounds non-negative lengths to the nearest integer: 100
		// at scale 0.9375 is 93.75, plus 0.5 is 94.25, cast to 94.
		return (int) ((designLength * getUiScaleByAutoLayout())+0.5);
	}
}
