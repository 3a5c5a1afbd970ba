/*
 * Shows a screen holding only a red title bar on a light grey background. The back key finishes
 * it, and `onResume` and `onPause` report the page to `Third_UM` with opposite flags.
 */
package com.qm.park.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qm.common.Manager;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLayout;
import com.alrevel.client.third.Third_UM;

public class BaohuAct extends BaseActivity implements View.OnClickListener
{

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        XbLayout mLayout = new XbLayout(this);
        mLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        mLayout.setScrollContainer(true);
        mLayout.setVerticalScrollBarEnabled(true);		
        
        TitleBarView titleBar = new TitleBarView(this, null);
        titleBar.title = "儿童保护";
        titleBar.setBackgroundColor(0xffcc0014);
        // The title bar is laid out by hand across the full screen width at the shared title
        // height.
        titleBar.layout(0, 0, Manager.getScreenWidth(this), TitleBarView.height);
        mLayout.addView(titleBar);
        
        setContentView(mLayout);
    }
    
    @Override
	protected void onResume()
	{
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean ret = false;
		switch(event.getKeyCode())
		{
			// Back closes the screen and consumes the key; all other keys return false.
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				ret = true;
				break;
		}
		return ret;
	}
	
	public String getBasePageName() {
		return new StringBuilder("保护页面").toString();
	}

	@Override
	public void onClick(View v) {
	}

}
