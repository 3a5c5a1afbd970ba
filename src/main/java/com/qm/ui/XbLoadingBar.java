/*
 * Keeps one shared loading indicator, a vertical stack of an animated frame image over a message
 * line, and centers it in whichever RelativeLayout was last passed to build. build creates the
 * instance on first use, builds the views only once, and moves them between parents. release
 * detaches them and drops the instance. The show variants make the indicator visible and start the
 * frame animation, and hide reverses both. build must have run with a non-null layout before show
 * or hide, because those methods dereference the views that setup creates.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Manager;
import com.fennovo.qmpark.R;

public class XbLoadingBar{

	private static XbLoadingBar instance;
	
    /**
     * Application context taken from the last bound activity; it creates the views and resolves
     * string resources in show(int).
     */
    private Context context = null;
    
    /**
     * Built once and kept across rebinds, so only its parent changes between builds.
     */
    private LinearLayout loadingView = null;
    
    private RelativeLayout mainLayout = null;
    private RelativeLayout.LayoutParams mainParams;
    
    private ImageView aniView = null;
    private TextView msgView = null;
    
    private XbLoadingBar(){}
    
    /**
     * Reuses the single instance and rebinds it to the new layout on every call, so the last
     * caller's layout wins.
     */
    public static XbLoadingBar build(RelativeLayout l, Activity act){
    	if(instance==null){
    		instance = new XbLoadingBar();
    	}
    	instance.setup(l, act);
    	return instance;
    }
    
    /**
     * Passing null for both arguments detaches the views and clears the instance, so the next
     * build starts from a fresh object.
     */
    public static void release(){
    	if(instance!=null){
    		instance.setup(null, null);
    	}
    }
    
    /**
     * A null layout unbinds. A null activity as well also discards the instance. A non-null layout
     * creates the views if needed and moves them under that layout.
     */
    private void setup(RelativeLayout l, Activity act){
    	if(l==null){//隐藏并解绑
    		if(mainLayout!=null){
    			if(loadingView!=null){
                	mainLayout.removeView(loadingView);
                	//动感效果
                	AnimationDrawable drawable = (AnimationDrawable)aniView.getBackground();
                	if(drawable!=null && drawable.isRunning()){
                		drawable.stop();
                	}
                }
                mainLayout = null;
    		}
    		if(act==null){
    			instance = null;
    		}
    	}else{//绑定
    		context = act.getApplicationContext();
    		if(loadingView==null){
    			// Sizes below are scaled from a base design, e.g. scale 1.5 gives a 270 px square
    			// image and 52.5 px text.
    			float scale = Manager.getUiScale(act);
                loadingView = new LinearLayout(context);
                loadingView.setOrientation(LinearLayout.VERTICAL);
                loadingView.setGravity(Gravity.CENTER);
                //图像
                aniView = new ImageView(context);
                aniView.setBackgroundResource(R.drawable.loading_pb_drawable);
                LinearLayout.LayoutParams aniParams = new LinearLayout.LayoutParams((int)(180*scale),(int)(180*scale));
                loadingView.addView(aniView,aniParams);
                //文字提示
                msgView = new TextView(context);
                msgView.setTextColor(0xFF18B0FF);
                msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35*scale);
                LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                loadingView.addView(msgView,msgParams);
    		}
    		// On the first bind mainLayout is null, so equals is false and the view is always
    		// attached; rebinding to the same layout does nothing.
    		if(!l.equals(mainLayout)){//绑定了其他父级，要重绑
    			if(mainLayout!=null){
    				mainLayout.removeView(loadingView);
    				//停止动感效果
    				AnimationDrawable drawable = (AnimationDrawable)aniView.getBackground();
					if(drawable!=null && drawable.isRunning()){
						drawable.stop();
					}
    			}
    			mainLayout = l;
    			// Every newly attached indicator starts hidden until show is called.
    			loadingView.setVisibility(View.GONE);
    			if(mainParams==null){
                	mainParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                mainLayout.addView(loadingView,mainParams);
    		}
    	}
    }
    
    public void show(){
    	// Clears any text left by an earlier show(String) or show(int).
    	msgView.setText("");
    	if(loadingView.getVisibility()!=View.VISIBLE){
    		loadingView.setVisibility(View.VISIBLE);
    	}
    	//动感效果
    	AnimationDrawable drawable = (AnimationDrawable)aniView.getBackground();
    	// Starting only when not running avoids restarting the animation on repeated show calls.
    	if(!drawable.isRunning()){
    		drawable.start();
    	}
    }
    
    public void show(String msg){
    	if(msg!=null)
    		msgView.setText(msg);
    	else
    		msgView.setText("");
    	if(loadingView.getVisibility()!=View.VISIBLE){
    		loadingView.setVisibility(View.VISIBLE);
    	}
    	//动感效果
    	AnimationDrawable drawable = (AnimationDrawable)aniView.getBackground();
    	if(!drawable.isRunning()){
    		drawable.start();
    	}
    }
    
    /**
     * A resource id of zero or below skips the lookup and shows the built-in default text instead.
     */
    public void show(int msgRes){
    	String msg = null;
    	if(msgRes>0){
    		msg = context.getResources().getString(msgRes);
    	}
    	if(msg!=null)
    		msgView.setText(msg);
    	else
    		msgView.setText("拼命加载中···");
    	if(loadingView.getVisibility()!=View.VISIBLE){
    		loadingView.setVisibility(View.VISIBLE);
    	}
    	//动感效果
    	AnimationDrawable drawable = (AnimationDrawable)aniView.getBackground();
    	if(!drawable.isRunning()){
    		drawable.start();
    	}
    }
    
    /**
     * Hides the view and stops the frame animation; calling it while already hidden does nothing.
     */
    public void hide(){
    	if(loadingView.getVisibility()==View.VISIBLE){
    		loadingView.setVisibility(View.GONE);
    	}
    	//动感效果
    	AnimationDrawable drawable = (AnimationDrawable)aniView.getBackground();
    	if(drawable.isRunning()){
    		drawable.stop();
    	}
    }
}
