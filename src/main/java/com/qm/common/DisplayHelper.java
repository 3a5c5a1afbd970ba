/*
 * Holds the screen geometry used by the reader. The constructor records the long and short screen
 * sides and the status bar height, and resetOrientation picks the usable area for landscape or
 * portrait. setBookInfo supplies the book's design size, and both paths end in computeScale, which
 * fits the book into the usable area and centres it. The static fields scr, displayWidth and
 * TOUCH_RULE_LANDSCAPE are shared globals, rewritten by every constructor call and orientation
 * change. The static hide-level masks drive needHideItem.
 */
package com.qm.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.page.BasePage;

/**
 * 显示参数：屏幕尺寸、可用区域及书籍设计尺寸到屏幕的缩放。
 * 方向取 BasePage 的屏幕方向值：1 横屏，2 竖屏，其它值保持当前方向。
 */
public class DisplayHelper {

	/** 屏幕分辨率 "宽x高"，签到时上报 */
	public static String scr = null;
	/** 当前方向下的屏幕宽度 */
	public static int displayWidth = 0;
	/** 横屏翻页判定，[6] 为翻页所需的最小横向滑动距离 */
	public static final int[] TOUCH_RULE_LANDSCAPE = new int[7];

	private static final int ORIENT_LANDSCAPE = 1;
	private static final int ORIENT_PORTRAIT = 2;

	/** 目录隐藏级别（按位），及强制隐藏的级别 */
	private static int hideLevels = 0;
	private static int forceHideLevels = 0;

	/**
	 * Sides are stored without orientation so resetOrientation can rebuild width and height for
	 * either orientation without the original arguments.
	 */
	private final int longSide, shortSide, barHeight;
	private boolean landscape;
	private int usableWidth, usableHeight;
	private int bookWidth, bookHeight;
	private float scale = 1f;
	private int offsetX, offsetY;

	public DisplayHelper(int width, int height, int barHeight, int densityDpi, float density, int orientation) {
		longSide = Math.max(width, height);
		shortSide = Math.min(width, height);
		this.barHeight = barHeight;
		// The initial orientation comes from the raw dimensions; resetOrientation below only
		// overrides it for the values 1 or 2.
		landscape = width > height;
		scr = width + "x" + height;
		// Example: a 1920x1080 screen gives a 384-pixel swipe threshold, based on the long side
		// whatever the orientation.
		TOUCH_RULE_LANDSCAPE[6] = longSide / 5;
		resetOrientation(orientation);
	}

	/** 参数有效（已取得屏幕尺寸） */
	public boolean isRight() {
		return longSide > 0 && shortSide > 0;
	}

	public void resetOrientation(int orientation) {
		if (orientation == ORIENT_LANDSCAPE) {
			landscape = true;
		} else if (orientation == ORIENT_PORTRAIT) {
			landscape = false;
		}
		usableWidth = landscape ? longSide : shortSide;
		// The bar height is taken only from the height: long 1920, short 1080 and bar 120 in
		// portrait give 1080x1800.
		usableHeight = (landscape ? shortSide : longSide) - barHeight;
		displayWidth = usableWidth;
		computeScale();
	}

	/** 书籍设计尺寸，用于把书内坐标缩放并居中到可用区域 */
	public void setBookInfo(int bookWidth, int bookHeight, int screenOrient) {
		this.bookWidth = bookWidth;
		this.bookHeight = bookHeight;
		computeScale();
	}

	private void computeScale() {
		if (bookWidth > 0 && bookHeight > 0) {
			// Fits the whole book into the area: with usable 1080x1800 and book 768x1024, scale is
			// min(1.40625, 1.7578)=1.40625, offsetX is 0 and offsetY is (1800-1440)/2=180.
			scale = Math.min(usableWidth / (float) bookWidth, usableHeight / (float) bookHeight);
			offsetX = Math.round((usableWidth - bookWidth * scale) / 2);
			offsetY = Math.round((usableHeight - bookHeight * scale) / 2);
		} else {
			scale = 1f;
			offsetX = offsetY = 0;
		}
	}

	public int getUsableWidth() {
		return usableWidth;
	}

	public int getUsableHeight() {
		return usableHeight;
	}

	/** 书内坐标到屏幕像素的缩放比例 */
	public float getScale() {
		return scale;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public static void setImageAlpha(ImageView view, int alpha) {
		view.setImageAlpha(alpha);
	}

	public static void setHideLevels(int levels) {
		hideLevels = levels;
	}

	public static void setForceHideLevels(int levels) {
		forceHideLevels = levels;
	}

	/** 物品的隐藏级别与当前（或强制）隐藏级别有交集时不显示 */
	public static boolean needHideItem(BaseItem item) {
		// Both masks are combined, e.g. item level 4 with hideLevels 2 and forceHideLevels 4 gives
		// 4&6=4, so the item is hidden; an item with level 0 is never hidden.
		return (item.getHideLevel() & (hideLevels | forceHideLevels)) != 0;
	}

	/**
	 * 按页面方向（0 随书，1 横屏，2 竖屏，3 用户）设置界面方向；随书时取书籍设置（0 横，1 竖，2 均可）。
	 */
	public static void changeScreenOrientation(Activity act, int pageDirection, int bookOrient) {
		// Any other combination, including pageDirection 3 or a book value that matches neither
		// constant, leaves the orientation to the system.
		int requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (pageDirection == ORIENT_LANDSCAPE || (pageDirection == BasePage.SCREEN_ORIENTATION_WITHBOOK && bookOrient == Setup.SCREEN_ORIENT_LANDSCAPE)) {
			requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (pageDirection == ORIENT_PORTRAIT || (pageDirection == BasePage.SCREEN_ORIENTATION_WITHBOOK && bookOrient == Setup.SCREEN_ORIENT_PORTRAIT)) {
			requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		act.setRequestedOrientation(requested);
	}
}
