package com.qm.park.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded-rectangle backgrounds. Corner radii are design values times the UI scale, truncated by
 * the int cast.
 */
public class ParkUIUtils {
	private static final int BASE_TELLSTORY_ICON_RADIUS = 30;
	private static final int BASE_TELLSTORYLISTBTN_RADIU = 20;
	private static final int BASE_TELLSTORYSERIES_ICON_RADIUS = 25;

	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static GradientDrawable getTellStoryIconBg(float scale) {
		// The stroke is 0px wide with a zero-alpha colour, so only the fill shows. This applies to
		// every helper below.
		GradientDrawable bookIconBg = getGradientDrawable(0, 0xffffff,
                (int) (BASE_TELLSTORY_ICON_RADIUS * scale), 0xffcccccc);
		return bookIconBg;
	}

	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static GradientDrawable getTellStoryIconStateBg(float scale) {
		// 30 / 2 is integer division, giving 15 before scaling, e.g. scale 1.5 gives 22.
		GradientDrawable bookIconStateBg = getGradientDrawable(0, 0xffffff,
                (int) ((BASE_TELLSTORY_ICON_RADIUS / 2) * scale), 0x66000000);
		return bookIconStateBg;
	}

	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static GradientDrawable getTellStoryIconProgressBg(float scale) {
		// Alpha 0x4C is about 30% black.
		GradientDrawable bookIconProgressBg = getGradientDrawable(0, 0xffffff,
                (int) (BASE_TELLSTORY_ICON_RADIUS * scale), 0x4C000000);
		return bookIconProgressBg;
	}

	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static GradientDrawable getBlueBtnBg(float scale) {
		// 20 times the scale, truncated, e.g. scale 0.9 gives 18.
		GradientDrawable blueBtnBg = getGradientDrawable(0, 0xffffff,
                (int) (BASE_TELLSTORYLISTBTN_RADIU * scale), 0xff58b2ff);
		return blueBtnBg;
	}
	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static GradientDrawable getGreenBtnBg(float scale) {
		GradientDrawable greenBtnBg = getGradientDrawable(0, 0xffffff,
                (int) (BASE_TELLSTORYLISTBTN_RADIU * scale), 0xff54e123);
		return greenBtnBg;
	}
	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static Drawable getGrayBtnBg(float scale) {
		GradientDrawable grayBtnBg = getGradientDrawable(0, 0xffffff,
                (int) (BASE_TELLSTORYLISTBTN_RADIU * scale), 0xffcccccc);
		return grayBtnBg;
	}

	/**
	 * 
	 * @param scale
	 *            : current UI Scale;
	 * @return GradientDrawable
	 */
	public static GradientDrawable getTellStorySeriesImgBg(float scale) {
		GradientDrawable tellStorySeriesImgBg = getGradientDrawable(0,
                0xffffff, (int) (BASE_TELLSTORYSERIES_ICON_RADIUS * scale),
                0xffcccccc);
		return tellStorySeriesImgBg;
	}

	/**
	 * @param strokeWidth
	 *  expressed in pixels
	 */
	public static GradientDrawable getGradientDrawable(int strokeWidth,
                                                       int strokeColor, int roundRadius, int fillColor) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		// One radius for all four corners.
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		return gd;
	}

	/**
	 * 
	 * @param strokeWidth
	 *  expressed in pixels
	 * @param roundRadius
	 *            array of 8 values, the 4 pairs of X and Y radii for the four
	 *            corners
	 */
	public static GradientDrawable getGradientDrawable(int strokeWidth,
                                                       int strokeColor, float[] roundRadius, int fillColor) {
		GradientDrawable gd = new GradientDrawable();
		gd.setGradientType(GradientDrawable.RECTANGLE);
		gd.setColor(fillColor);
		gd.setCornerRadii(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		return gd;
	}

	/**
	 * 
	 * @param strokeWidth
	 *  expressed in pixels
	 */
	public static GradientDrawable getGradientDrawable(int strokeWidth,
                                                       int strokeColor, int roundRadius, GradientDrawable.Orientation orientation,
                                                       int[] colors) {
		// The colours run along the given orientation; no solid fill is set.
		GradientDrawable gd = new GradientDrawable(orientation, colors);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		return gd;
	}
}
