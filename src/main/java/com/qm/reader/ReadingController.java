/*
 * Shows one page of the reader's current page group at a time, replacing the page view on each
 * turn and reporting the new page to BookReader so the bookmark follows. Horizontal flings, prev
 * and next all go through showPage, and moving past the last page hands over to ReadingAct.
 * Touches reach the children first; a child that disallows interception turns off fling detection
 * for that gesture. Measure and layout keep each child's existing size and position.
 */
package com.qm.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import cn.tallenix.xbook.page.BasePage;

import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.park.activity.ReadingAct;
import com.qm.ui.item.BaseItemView;
import com.qm.ui.item.PlayableItemInterface;
import com.qm.ui.page.ImagePageView;
import com.fennovo.qmpark.R;

/**
 * 阅读控制器：一次显示当前页组（book.getPages()）的一页，左右滑动或 prev/next 翻页，翻过最后一页时结束阅读并进入封底。
 * 子视图（页面、录音按钮）都自己定位，本视图只保持它们的位置。
 */
@SuppressLint("ViewConstructor")
public class ReadingController extends ViewGroup {
	public static final int DIRECTION_NEXT = 1;
	public static final int DIRECTION_PREV = 2;

	private final Activity act;
	private final Manager manager;
	private final BookReader reader;
	private final GestureDetector detector;
	private ImagePageView pageView;
	/**
	 * -1 before the first page is shown, so next then opens page 0.
	 */
	private int currentPage = -1;
	private boolean disallowFling;

	public ReadingController(Activity act, Manager manager) {
		super(act);
		this.act = act;
		this.manager = manager;
		this.reader = manager.getReader();
		detector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling turns the page only if it travels past the threshold horizontally and is
				// more horizontal than vertical; a leftward (negative) velocity means next.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < DisplayHelper.TOUCH_RULE_LANDSCAPE[6]
						|| Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				if (velocityX < 0)
					next();
				else
					prev();
				return true;
			}
		});
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public ImagePageView getPageView() {
		return pageView;
	}

	/** 阅读设置（自动翻页等）保存在阅读器中 */
	public BookReader getReadSetting() {
		return reader;
	}

	public void next() {
		// At the last page, next ends reading toward the back cover instead, and only when the
		// host is a ReadingAct.
		if (currentPage + 1 < reader.getBook().getPages().length)
			showPage(currentPage + 1, true, DIRECTION_NEXT);
		else if (act instanceof ReadingAct)
			((ReadingAct) act).readCompleted(ReadingAct.COMPLETED_TO_BACKCOVER);
	}

	public void prev() {
		if (currentPage > 0)
			showPage(currentPage - 1, true, DIRECTION_PREV);
	}

	/**
	 * 显示页组中的第 pageId 页
	 * @param anim 是否有翻页动画
	 * @param direction DIRECTION_NEXT/DIRECTION_PREV，其它值按页码前后判断
	 */
	public void showPage(int pageId, boolean anim, int direction) {
		BasePage[] pages = reader.getBook().getPages();
		if (pageId < 0 || pageId >= pages.length)
			return;
		// Any other direction is inferred: a target at or after the current page counts as next,
		// so reread, passing 0, gets next.
		if (direction != DIRECTION_NEXT && direction != DIRECTION_PREV)
			direction = pageId >= currentPage ? DIRECTION_NEXT : DIRECTION_PREV;
		ImagePageView old = pageView;
		// The old page gets beforeLeave before the new view is built, so it can stop its media
		// first.
		if (old != null)
			old.beforeLeave();
		BasePage page = pages[pageId];
		// The screen orientation is set from the new page before its view is created.
		DisplayHelper.changeScreenOrientation(act, page.getScrDirection(), reader.getBook().getSetup().getScreenOrient());
		ImagePageView view = new ImagePageView(act, page, manager, this);
		view.refresh(page);
		view.beforeEnter();
		// Index 0 puts the new view beneath the old one until the old one is removed.
		addView(view, 0);
		if (old != null) {
			old.afterLeave();
			old.unload();
			removeView(old);
		}
		if (anim)
			view.startAnimation(AnimationUtils.loadAnimation(act, direction == DIRECTION_NEXT ? R.anim.slidein_rtl : R.anim.slidein_ltr));
		pageView = view;
		// currentPage and the bookmark change before afterEnter, so code run on entry sees the new
		// page.
		currentPage = pageId;
		reader.onPageChange(pageId);
		view.afterEnter();
	}

	/** 停止当前页正在播放的音频视频 */
	public void stopFgAudio() {
		if (pageView != null) {
			for (BaseItemView view : pageView.getViewList()) {
				if (view instanceof PlayableItemInterface)
					((PlayableItemInterface) view).itemMediaStop(false);
			}
		}
	}

	/** 重读当前页 */
	public void reread() {
		showPage(currentPage, false, 0);
	}

	public void pause() {
		if (pageView != null)
			pageView.pause();
	}

	public void resume() {
		if (pageView != null)
			pageView.resume();
	}

	/** 离开阅读：离开并卸载当前页 */
	public void close() {
		if (pageView != null) {
			// Runs the same leave sequence as a page turn, with no replacement page.
			pageView.beforeLeave();
			pageView.afterLeave();
			pageView.unload();
			removeView(pageView);
			pageView = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each new gesture turns fling detection back on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			disallowFling = false;
		super.dispatchTouchEvent(ev);
		if (!disallowFling)
			detector.onTouchEvent(ev);
		// Always claims the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		// A child that asks to keep the gesture switches off page flinging until the next
		// ACTION_DOWN.
		disallowFling = disallow;
		super.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured exactly at its current size, since children place and size
			// themselves.
			child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is laid out where it already is.
			child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
		}
	}
}
