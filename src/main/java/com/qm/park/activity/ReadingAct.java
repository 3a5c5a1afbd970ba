/*
 * Builds a ReadingController over the book held by the shared reader, adds back and optional
 * catalogue buttons into it, and opens the requested page. A static instance lets other screens
 * reach the live reader. It is set only after the book check passes and cleared in readCompleted
 * or onDestroy. The back key and the back button both leave through readCompleted, which stops
 * recording, sets the result, closes the controller and finishes towards the back cover or the
 * cover.
 */
package com.qm.park.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.page.BasePage;

import com.qm.common.AudioPlayManager;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.park.view.RecordManager;
import com.qm.reader.BookReader;
import com.qm.reader.MainMenuListener;
import com.qm.reader.ReadingController;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

/**
 * 奇米书阅读页：用 ReadingController 从 "com.qm.park.PAGE_ID" 指定的页开始逐页阅读当前页组，
 * 读完最后一页进入封底 BCViewAct；返回键和返回按钮回到封面。结果码为离开时的页码（涂画书画廊据此定位）。
 */
public class ReadingAct extends BaseActivity implements MainMenuListener, View.OnClickListener {
	public static final String EXTRA_PAGE_ID = "com.qm.park.PAGE_ID";
	/** readCompleted 的去向：回到封面、进入封底 */
	public static final int COMPLETED_TO_COVER = 0;
	public static final int COMPLETED_TO_BACKCOVER = 1;
	private static final int REQUEST_CATALOG = 1;
	private static final int BTN_SIZE = 80;

	/**
	 * Set only between a successful onCreate and readCompleted or onDestroy; callers of
	 * getInstance must expect null.
	 */
	private static ReadingAct instance = null;

	private Manager manager;
	private BookReader reader;
	private ReadingController controller;
	private RecordManager recordManager;

	public static ReadingAct getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = Manager.getInstance(getApplicationContext());
		reader = manager.getReader();
		Book book = reader.getBook();
		BasePage[] pages = book == null ? null : book.getPages();
		// A missing book, or one with no pages, ends the screen at once with a toast, before
		// instance and controller are set.
		if (pages == null || pages.length == 0) {
			Toast.makeText(this, R.string.orf_unkown_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		instance = this;
		// Keeps the display on while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 从封面直接进入时仍在封面组，改为当前页面所属的组（正文或游戏）
		if (reader.getGroupId() < 0)
			reader.onGroupChange(pages[0].getGroupId());
		controller = new ReadingController(this, manager);
		// Buttons are 80 base units scaled; e.g. uiScale 1.5 gives 120px, so back spans x 10..130
		// and the catalogue button x 140..260.
		int size = Math.round(BTN_SIZE * Manager.getUiScale(this));
		addMenuButton(R.id.BTN_ID_BACK, R.drawable.fc_img_back, 10, size);
		if (book.getSetup().hasPageThumb())
			addMenuButton(R.id.BTN_ID_CATALOG, R.drawable.reading_btn_catalog, 20 + size, size);
		setContentView(controller);
		// Recording is set up only in record read mode with copy info type 1. Otherwise
		// recordManager stays null and every later use of it is skipped.
		if (reader.getRead() == XingBookShelfBean.READMODE_RECORD && book.getCopyInfo().getType() == 1) {
			recordManager = new RecordManager(this, controller);
			recordManager.setBookId(reader.getBookId());
			recordManager.setRecordMode(true);
		}
		int pageId = getIntent().getIntExtra(EXTRA_PAGE_ID, 0);
		// Out-of-range page ids fall back to the first page.
		controller.showPage(pageId >= 0 && pageId < pages.length ? pageId : 0, false, 0);
	}

	/**
	 * Gives the button fixed bounds by calling layout directly, at top 10 and the given left edge,
	 * size pixels square, then adds it to the controller.
	 */
	private void addMenuButton(int id, int res, int left, int size) {
		ImageView btn = new ImageView(this);
		btn.setId(id);
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btn.setImageResource(res);
		btn.setOnClickListener(this);
		btn.layout(left, 10, left + size, 10 + size);
		controller.addView(btn);
	}

	public DisplayHelper getDisplayHelper() {
		return manager.getDisplayHelper(this);
	}

	public ReadingController getController() {
		return controller;
	}

	/**
	 * 结束阅读
	 * @param to COMPLETED_TO_COVER 回到封面，COMPLETED_TO_BACKCOVER 有封底时进入封底
	 */
	public void readCompleted(int to) {
		// Guards against a second call while the screen is already closing, so the controller is
		// not closed twice and no second screen is started.
		if (isFinishing())
			return;
		if (recordManager != null)
			recordManager.stopRecord();
		setResult(controller.getCurrentPage());
		controller.close();
		Book book = reader.getBook();
		if (instance == this)
			instance = null;
		// The back cover opens only when it was asked for and the book both declares and contains
		// one; otherwise the screen returns to the cover.
		if (to == COMPLETED_TO_BACKCOVER && book.getSetup().hasBackCover() && book.getBackPage() != null) {
			startActivity(new Intent(this, BCViewAct.class));
			finish();
			// The transition is set after finish so it applies to this exit: right-to-left towards
			// the back cover, left-to-right for the cover.
			overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
		} else {
			// Lets the cover screen prepare before it shows again, when it is still alive.
			if (FCViewAct.getInstance() != null)
				FCViewAct.getInstance().beforeBackFcView();
			finish();
			overridePendingTransition(R.anim.slidein_ltr, R.anim.slideout_ltr);
		}
	}

	@Override
	public void onMainMenuClicked(int event) {
		// Plays effect sound 0 for any menu event, including one that neither branch handles.
		AudioPlayManager.getInstance().playEffectSound(0);
		if (event == MENU_BACK) {
			readCompleted(COMPLETED_TO_COVER);
		} else if (event == MENU_CATALOG) {
			// Stops page audio before the catalogue opens; the chosen page comes back as the
			// result code.
			controller.stopFgAudio();
			Intent intent = new Intent(this, CoverFlowAct.class);
			intent.putExtra("current", controller.getCurrentPage());
			startActivityForResult(intent, REQUEST_CATALOG);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than the back button is treated as the catalogue button.
		onMainMenuClicked(v.getId() == R.id.BTN_ID_BACK ? MENU_BACK : MENU_CATALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 目录返回 -1 表示停留在当前页，否则为选中的页码
		if (requestCode == REQUEST_CATALOG && resultCode != -1)
			controller.showPage(resultCode, true, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			readCompleted(COMPLETED_TO_COVER);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (controller.getPageView() != null)
			controller.getPageView().layoutChange();
		if (recordManager != null)
			recordManager.layoutChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Background sound and the controller resume here and pause again in onPause.
		AudioPlayManager.getInstance().startBgSound();
		controller.resume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioPlayManager.getInstance().pauseBgSound();
		if (recordManager != null)
			recordManager.stopRecord();
		if (controller != null)
			controller.pause();
		// Reading state is written to the database on every pause.
		reader.saveTo(manager.getDatabaseHelper());
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, because a newer ReadingAct may already
		// have replaced it.
		if (instance == this)
			instance = null;
		if (controller != null)
			controller.close();
		super.onDestroy();
	}

	@Override
	public String getBasePageName() {
		return new StringBuilder("奇米书-阅读").toString();
	}
}
