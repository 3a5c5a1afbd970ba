/*
 * Page picker that shows the current book's page thumbnails in a GalleryFlow and returns the
 * chosen page index as the activity result code. The starting index comes from the intent extra
 * "current", and the pages come from the reader's book in Manager. Selecting an item updates the
 * title and itemSelected. Clicking the already-selected item finishes with its index, or with -1
 * when it is the page the screen opened on. The back key and the back button also finish with -1.
 * Pause and resume send page statistics through Third_UM.
 */
package com.qm.park.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallenix.xbook.page.BasePage;

import com.qm.common.AudioPlayManager;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.park.adapter.PageThumbsAdapter;
import com.qm.ui.GalleryFlow;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

public class CoverFlowAct extends BaseActivity  
		implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener ,View.OnTouchListener{
	/**
	 * Index last reported by onItemSelected; a click confirms only when it matches this.
	 */
	private int itemSelected = 0;
	private BasePage[] pages;
	/**
	 * The page the screen was opened on. It stays fixed and serves as the reference for the -1
	 * result and the slide direction.
	 */
	private int currentChapter;
	private TextView titleView;
	private AudioPlayManager audioPlayManager;
	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}
	
    @Override
    public String getBasePageName() {
        return new StringBuilder("奇米书").append("-").append("阅读目录").toString();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coverflow);
		// Both indexes start from the same extra, so the first confirmed click on the opening page
		// returns -1.
		itemSelected = currentChapter = getIntent().getExtras().getInt("current");
		
		audioPlayManager = AudioPlayManager.getInstance();
		pages = Manager.getInstance(getApplicationContext()).getReader().getBook().getPages();
		GalleryFlow galleryFlow = (GalleryFlow) findViewById(R.id.gallery_flow);
		titleView = (TextView) findViewById(R.id.text_title);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnTouchListener(this);
		PageThumbsAdapter ca = new PageThumbsAdapter(this, pages);
		galleryFlow.setAdapter(ca);

		galleryFlow.setOnItemClickListener(this);
		galleryFlow.setOnItemSelectedListener(this);

		galleryFlow.setSelection(currentChapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View clickView, int pos,
			long id) {
		// pos indexes the same pages array that the thumbnail adapter was given.
		titleView.setText(pages[pos].getName());
		itemSelected = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View clickView, int pos,
			long id) {
		audioPlayManager.playEffectSound(0);
		
		// Clicks on items other than the selected one do nothing here.
		if(itemSelected==pos)
		{
			// Example: opened at 3, confirming 5 returns 5 and slides right-to-left; confirming 1
			// slides left-to-right; confirming 3 returns -1 and keeps the blank transition from
			// finish().
			setResult(currentChapter==pos?-1:pos);
			finish();
			if(pos>currentChapter)
				overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			else if(pos<currentChapter)
				overridePendingTransition(R.anim.slidein_ltr, R.anim.slideout_ltr);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and it returns -1. Any other key returns false, so it is
		// left to other handlers.
		int keyCode1=event.getKeyCode();
		if (keyCode1 == KeyEvent.KEYCODE_BACK)
		{
			setResult(-1);
			finish();
			return true;
		}
		else
			return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press dims the button to alpha 100; release restores 255, plays the click sound and
		// finishes with -1. Returning true consumes every event, so the view receives the whole
		// gesture.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			DisplayHelper.setImageAlpha((ImageView)v,100);
			break;
		case MotionEvent.ACTION_UP:
			DisplayHelper.setImageAlpha((ImageView)v,255);
			audioPlayManager.playEffectSound(0);
			
			setResult(-1);
			finish();
			break;
		default:
			DisplayHelper.setImageAlpha((ImageView)v,100);
			break;
		}
		return true;
	}

}
