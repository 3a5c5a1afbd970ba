/*
 * Stores the screen density in a static field; it stays 1 until init runs with a Context.
 */
package com.qm.anima;

import android.content.Context;

/**
 * 动画辅助：记录屏幕密度，供书内动画把设计尺寸换算成像素
 */
public class AnimationHelper {

	private static float density = 1f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
