/*
 * Tangent curve that maps 0, 0.5 and 1 to themselves. Its slope is π/2 at both ends and π/4 at the
 * midpoint.
 */
package com.qm.anima;

import android.view.animation.Interpolator;

/**
 * 先减速后加速：与 AccelerateDecelerateInterpolator 相反的曲线
 */
public class DecelerateAccelerateInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) (Math.tan((input * 2 - 1) / 4 * Math.PI) / 2.0f + 0.5f);
	}
}
