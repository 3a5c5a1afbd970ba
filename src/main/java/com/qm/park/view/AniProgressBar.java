/*
 * Rounded bar that animates its fill over 800 ms from the value now drawn to a clamped target.
 * setPercent starts the animator, and onDraw paints the background and then the filled part.
 */
package com.qm.park.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆角进度条，设置百分比后以动画填充到该位置（超过100按100显示）
 */
public class AniProgressBar extends View {

	private final float cornerRadius;
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float shown = 0;
	private ValueAnimator animator;

	public AniProgressBar(Context context, int cornerRadius, int bgColor, int fgColor) {
		super(context);
		this.cornerRadius = cornerRadius;
		bgPaint.setColor(bgColor);
		fgPaint.setColor(fgColor);
	}

	public void setPercent(int percent) {
		// Clamps to 0..100, so 150 animates to a full bar and -5 to an empty one.
		float target = Math.max(0, Math.min(100, percent));
		if (animator != null) {
			animator.cancel();
		}
		// Starting from shown rather than the old target lets a call made mid-animation continue
		// from the visible position without a jump.
		animator = ValueAnimator.ofFloat(shown, target);
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				shown = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);
		if (shown > 0) {
			rect.right = getWidth() * shown / 100f;
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fgPaint);
		}
	}
}
