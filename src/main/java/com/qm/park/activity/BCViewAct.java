/*
 * Shows the current book's back page full screen, with an inflated back button layered over an
 * `ImagePageView`. A static `instance` lets other screens reach the live activity, and
 * `toFCViewAct` is the single exit path. That path runs the page's leave hook, notifies
 * `FCViewAct`, clears `instance` and finishes. Touches go to the page view's touch listener, and
 * `performNavigateAction` lets the page jump into `ReadingAct`. Background sound follows
 * `onResume` and `onPause`.
 */
package com.qm.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.page.ImagePage;

import com.qm.common.AudioPlayManager;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.reader.BookReader;
import com.qm.ui.overclass.ActivityTouchListener;
import com.qm.ui.page.ImagePageView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class BCViewAct extends BaseActivity implements View.OnClickListener
{
	/**
	 * Set in `onCreate` and cleared in `toFCViewAct`; callers must handle null between those
	 * points.
	 */
	public static BCViewAct instance = null;
	public static BCViewAct getInstance(){
		return instance;
	}
	private BookReader reader;
	private Manager manager;
	AudioPlayManager audioPlayManager ;
	private ImagePage page;
	ImagePageView bcView; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the back page is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;
		//获取实例
		manager = Manager.getInstance(getApplicationContext());
		audioPlayManager = AudioPlayManager.getInstance(); 
		reader = manager.getReader();

		Book book = reader.getBook();
		page = (ImagePage) book.getBackPage();
		// Orientation is chosen from the page's own direction together with the book's setup.
		DisplayHelper.changeScreenOrientation(this , page.getScrDirection(),book.getSetup().getScreenOrient());

		RelativeLayout relative = new RelativeLayout(this);
		if(page != null)
		{
			bcView = new ImagePageView(this , page ,manager,null);
		// Refreshed and given its enter hook before being attached; the after-enter hook runs once
		// it is in the layout.
		bcView.refresh(1);
		bcView.beforeEnter();
		relative.addView(bcView);
		bcView.afterEnter();
		}

		// A throwaway parent supplies layout params without attaching. Because the overlay is
		// added after the page view, it is drawn on top at full size.
		RelativeLayout backlayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.bcback, 
				new RelativeLayout(this), false);
		RelativeLayout.LayoutParams params_setlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relative.addView(backlayout , params_setlayout);
		backlayout.findViewById(R.id.bcback_img_back).setOnClickListener(this);
		setContentView(relative);
		// The reader is told its current group and page only after the content view is in place.
		reader.onGroupChange(-2);
		reader.onPageChange(0);
	}

	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.bcback_img_back:
		{
			// Plays a click sound before leaving; unlike the back key, this path sets no custom
			// transition.
			audioPlayManager.playEffectSound(0); 
			toFCViewAct();
		}
		break;

		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean ret = false;
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK:
				toFCViewAct();
				overridePendingTransition(R.anim.hyperspace_in,
						R.anim.hyperspace_out_back);
				ret = true;
				break;
		}
		return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// An up event is passed to the listener as raw screen coordinates and consumed. Other
		// events clear the no-move state, add the drag view when not already moving, then redraw
		// it at the touch point.
		ActivityTouchListener mListener = bcView.getActivityTouchListener();
		if(mListener != null)
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				int x = (int)event.getRawX();
				int y = (int)event.getRawY();
				mListener.doUp(x, y, true);
				return true;
			}
			else
			{
				mListener.setNoMove(false);
				if(!mListener.getMovingState()) 
				{
					mListener.windownManagerAddView((int)event.getRawX(), (int)event.getRawY());
				}
				mListener.DrawView((int)event.getRawX(), (int)event.getRawY());
			}
		}
		// For non-up events, or when there is no listener, the page view's `actOnTouch` decides
		// whether the event is consumed.
		return bcView.actOnTouch();
	}

	/**
	 * Only action 17 is handled; any other id does nothing.
	 */
	public void performNavigateAction(int action_id, Object... param)
	{
		switch(action_id)
		{
			// back from the back cover to reading the given page
			case 17:
				{
					Intent intent = new Intent(this,ReadingAct.class);
					// `param[0]` must be an `Integer` page id, or the cast throws.
					intent.putExtra("com.qm.park.PAGE_ID", (Integer)param[0]);
					toFCViewAct();
					startActivityForResult(intent , 0);
					overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
				}
				break;
		}
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Restarts background sound and runs `FCViewAct`'s leave and completion steps whenever
		// this screen comes to the front.
		AudioPlayManager.getInstance().startBgSound();
		FCViewAct instance = FCViewAct.getInstance();
		if (instance != null)
		{
			instance.getFcView().afterLeave();
			instance.setMultIntelStudyComplete();
		}
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AudioPlayManager.getInstance().pauseBgSound();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName() {
		return new StringBuilder("奇米书-阅读封底").toString();
	}
	
	protected void onDestroy() {
		// Runs the page view's leave hook before the reference is dropped.
		bcView.afterLeave();
		bcView = null;
		super.onDestroy();
	};
	
	/**
	 * Order matters: the page's before-leave hook runs first, then `FCViewAct` is told it is being
	 * returned to, and the static reference is cleared before `finish`.
	 */
	public void toFCViewAct(){
		bcView.beforeLeave(); 
		if (FCViewAct.getInstance()!=null)
			FCViewAct.getInstance().beforeBackFcView();
		instance = null;
		finish();
	}
}
