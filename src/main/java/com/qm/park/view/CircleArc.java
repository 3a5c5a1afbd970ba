/*
 * Ring-shaped progress view. setPercent stores the value and invalidates; onDraw then draws the
 * full background ring, an arc for the percentage starting at the top, and the number centred
 * inside.
 */
package com.qm.park.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 环形进度：底环上按百分比画弧，中间显示百分比文字
 */
public class CircleArc extends View {

	private final int strokeWidth;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int percent = 0;

	public CircleArc(Context context, int strokeWidth, float textSize, int arcColor, int ringBgColor, int textColor) {
		super(context);
		this.strokeWidth = strokeWidth;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(ringBgColor);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(arcColor);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPercent(int percent) {
		// Negative values become 0, but values above 100 are kept, so the text can show them while
		// the arc stops at a full circle.
		this.percent = Math.max(0, percent);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke straddles the oval's edge, so shrinking the square by one stroke width keeps
		// the ring inside the view; for example, 200x300 with stroke 20 gives a 180 square at
		// (10,60).
		float size = Math.min(getWidth(), getHeight()) - strokeWidth;
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		canvas.drawArc(oval, -90, 360 * Math.min(percent, 100) / 100f, false, arcPaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offsetting the baseline by half of ascent plus descent centres the glyphs vertically on
		// the view's middle.
		canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
