/*
 * Base activity that adds a right-hand filter drawer around the layout and keeps screen
 * transitions off unless a caller asks for one. On create it enables push through Third_UM, resets
 * the resource configuration to defaults, reports app start to PushAgent and logs the subclass's
 * page name. setContentView(View) puts the given view inside a DrawerLayout. openDl loads a
 * FilterBean into the drawer list and saves the starting selections in selectedIds. resetFilter
 * restores those saved selections, and closeDl saves the new ones and calls the registered
 * SidebarCallback. openDl must run before resetFilter or closeDl, which read filter and adapter.
 */
package com.qm.park.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.park.adapter.FilterItemAdapter;
import com.qm.park.bean.FilterBean;
import com.qm.park.bean.FilterItemBean;
import com.fennovo.qmpark.R;
import com.umeng.message.PushAgent;
import com.alrevel.client.third.Third_UM;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {
	
	
	/**
	 * Animation type codes accepted by the aniType overloads; setOverridePendingTransition maps
	 * each to an enter/exit pair, and any other value gives no animation.
	 */
	public static final int ANITYPE_HYPERSPACE_ENTER = 0x01;//缩放进入
	public static final int ANITYPE_HYPERSPACE_QUIT = 0x02;//缩放退出
	public static final int ANITYPE_SLIDE_LTOR = 0x03;//从左向右
	public static final int ANITYPE_SLIDE_RTOL = 0x04;//从右向左
	public static final int ANITYPE_ZOOM_OUT = 0x05;//缩小
	public static final int ANITYPE_ZOOM_IN = 0x06;//放大
	
	/**
	 * The name logged in onCreate and returned by getSimplePageName; a null return is allowed and
	 * is logged as a placeholder message.
	 */
	public abstract String getBasePageName();
	
	//是否默认开场动画
	boolean defaultStartAni = true;
	//是否默认结束动画
	boolean defaultFinishAni = true;
	
	/**
	 * Null until setContentView(View) has run; the drawer methods below use it.
	 */
	public DrawerLayout drawerLayout ;
	private RelativeLayout leftSidebar;
	private RelativeLayout rightSidebar;
	private FrameLayout frameLayout;
	private ListView drawerListRight;
	/**
	 * Filter data passed to the latest successful openDl; resetFilter and closeDl read its items,
	 * so both need openDl to have run first.
	 */
	private FilterBean filter;
	private FilterItemAdapter adapter;
	//开启关闭筛选面板的回调
	public interface SidebarCallback{
		void leftSidebar();
		/**
		 * Called by closeDl after the right drawer closes, once the current selections have been
		 * saved into selectedIds.
		 */
		void rightSidebar();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
	public void setContentView(View view) {
		// The layout is inflated without a parent because it becomes the activity's root at the
		// end of this method, and the caller's view goes inside its content frame.
		drawerLayout = (DrawerLayout) getLayoutInflater().
				inflate(R.layout.filter_drawer_layout, null);
		
		// This listener only logs drawer state, slide offset and open/close events; it changes no
		// fields.
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
				Log.i("drawer", "drawer的状态：" + newState);				
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				Log.i("drawer", slideOffset + "");
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				Log.i("drawer", "抽屉被完全打开了！");
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				Log.i("drawer", "抽屉被完全关闭了！");
			}
		});
		
		leftSidebar = (RelativeLayout) drawerLayout.findViewById(R.id.main_left_drawer);
		rightSidebar = (RelativeLayout) drawerLayout.findViewById(R.id.main_right_drawer);
		frameLayout = (FrameLayout) drawerLayout.findViewById(R.id.main_content_frame);
		// The list that openDl fills with a FilterItemAdapter.
		drawerListRight = (ListView) rightSidebar.findViewById(R.id.main_right_drawer_lv);
		
		LinearLayout btns = (LinearLayout) rightSidebar.findViewById(R.id.main_right_drawer_btns);
		TextView leftBtn = (TextView) btns.findViewById(R.id.main_right_drawer_left_btn);
		TextView rightBtn = (TextView) btns.findViewById(R.id.main_right_drawer_right_btn);

		//重置按钮
		leftBtn.setBackgroundColor(0xFFFEEEE7);
		// setTextSize(float) takes scaled-pixel units.
		leftBtn.setTextSize(30.0f);
		leftBtn.setTextColor(0xFF8C6239);
		leftBtn.setText("重置");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset button restores the selections saved at the last openDl or closeDl
				// snapshot.
				resetFilter();
			}
		});

		//完成按钮
		rightBtn.setBackgroundColor(0xFFFB9F28);
		rightBtn.setTextSize(30.0f);
		rightBtn.setTextColor(0xFFFFFFFF);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The done button closes the drawer and, through closeDl, saves the selections and
				// notifies the callback.
				closeDl();
			}
		});
		
		//内容区
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		// The removal just above is needed because addView throws if the view already has a
		// parent.
		frameLayout.addView(view);	
		
		//设置当前的DrawerLayout为「内容区」
		super.setContentView(drawerLayout);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// With the flag set (the default), the launch gets a blank transition. When an aniType
		// overload has cleared the flag, this branch only restores it for the next call, so each
		// custom animation applies to one launch.
		if(defaultStartAni)overridePendingTransition(0, 0);
		else defaultStartAni = true;
	}
	
	//支持通过一个int类型的整数来指明跳转动画的类型
	public void startActivityForResult(Intent intent, int requestCode, int aniType){
		defaultStartAni = false;
		startActivityForResult(intent, requestCode);
		// Runs after the start call because overridePendingTransition only affects a transition
		// started just before it. For example, startActivity(intent, ANITYPE_SLIDE_RTOL) ends by
		// applying the slide_rtl pair.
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
		// Same one-shot flag as for starting: default finishes have no animation, and finish(int)
		// clears the flag so that its own animation is applied afterwards.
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
		// Example: ANITYPE_ZOOM_IN (6) selects zoom_in_enter/zoom_in_exit, while an unknown code
		// such as 0 falls to the last branch and turns the animation off.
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
	
    public String getSimplePageName() {
        return getBasePageName();
    }
    
    /**
     * A null bean only shows a toast and leaves the drawer closed. A new adapter is built on every
     * call. selectedIds is filled only when it is null or empty, so later opens keep the snapshot
     * that closeDl last stored.
     */
    public void openDl(FilterBean bean){
		if(bean == null){
			Toast.makeText(getApplicationContext(), "筛选数据不存在", Toast.LENGTH_SHORT).show();
		}else{
			filter = bean;
			if(selectedIds==null || selectedIds.size() < 1){
				selectedIds = new ArrayList<>();
				for(FilterItemBean i : filter.getFilterItems()){
					// Each selected id is stored as a string at the same index as its filter item;
					// resetFilter depends on that order.
					selectedIds.add(String.valueOf(i.getSelectedId()));
				}
			}
			
			adapter = new FilterItemAdapter(this);
			adapter.setData(filter);
			drawerListRight.setAdapter(adapter);
			
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}
    
    public void resetFilter(){
    	// Selections are restored only when the snapshot and the item list have the same length.
    	// For example, a snapshot of ["2","0"] over two items sets item 0 to 2 and item 1 to 0.
    	// With a length mismatch the items are left as they are, but the adapter is still
    	// refreshed.
    	if(selectedIds.size() == filter.getFilterItems().size()){
    		int loop = 0;
    		for(FilterItemBean i : filter.getFilterItems()){
    			i.setSelectedId(Integer.parseInt(selectedIds.get(loop)));
    			loop++;
    		}
    	}
    	adapter.setData(filter);
    }
    
    /**
     * Shared by openDl, resetFilter and closeDl as the last confirmed selection per filter item.
     */
    private ArrayList<String> selectedIds;
    
    public void closeDl(){
		// Does nothing unless the right drawer is at least partly visible.
		if(drawerLayout.isDrawerVisible(Gravity.RIGHT)){
			drawerLayout.closeDrawer(Gravity.RIGHT);
			// The new snapshot is taken only when a callback is registered. Without one, the
			// drawer closes but a later reset returns to the older snapshot.
			if (callback != null) {
    			selectedIds = new ArrayList<>();
    			for(FilterItemBean i : filter.getFilterItems()){
    				selectedIds.add(String.valueOf(i.getSelectedId()));
    			}
				callback.rightSidebar();
			}
		}
	}
    
    /**
     * Passing null makes closeDl only close the drawer.
     */
    public void setSidebarCallback(SidebarCallback callback) {
    	this.callback = callback;
    }
    
    private SidebarCallback callback;
}
