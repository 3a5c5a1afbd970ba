/*
 * Modal colour chooser. Its inner view paints a hue ring faded to white towards the middle and a
 * centre circle showing the candidate colour. That colour starts as initialColor and follows the
 * finger across the ring. The listener hears only the colour confirmed in the centre, after which
 * the dialog dismisses itself.
 */
package com.qm.paint.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色对话框：色环的角度为色相，半径为饱和度；点击中间的圆确认
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	private final int initialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择颜色，点击中间确认");
		setContentView(new ColorPickerView(getContext()));
	}

	private class ColorPickerView extends View {
		private final float radius, centerRadius;
		private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ColorPickerView(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			// Sizes are fixed in dp: radius 110dp and centre 34dp, e.g. 220px and 68px at density
			// 2.
			radius = 110 * density;
			centerRadius = 34 * density;
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				// Seven stops at 0, 60, ... 360 degrees, so the sweep starts and ends on the same
				// hue and has no seam.
				hues[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
			}
			ringPaint.setShader(new SweepGradient(0, 0, hues, null));
			// White stays solid out to the centre circle's edge, then fades to transparent at the
			// rim. This makes the ring paler towards the middle, matching the lower saturation
			// picked there.
			whitePaint.setShader(new RadialGradient(0, 0, radius, new int[] { Color.WHITE, Color.WHITE, 0x00ffffff },
					new float[] { 0, centerRadius / radius, 1 }, Shader.TileMode.CLAMP));
			centerPaint.setColor(initialColor);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Always a square of the disc's diameter, whatever the parent offers.
			setMeasuredDimension((int) (radius * 2), (int) (radius * 2));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Moves the origin to the disc centre, where both shaders were built.
			canvas.translate(radius, radius);
			canvas.drawCircle(0, 0, radius, ringPaint);
			canvas.drawCircle(0, 0, radius, whitePaint);
			canvas.drawCircle(0, 0, centerRadius, centerPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - radius, y = event.getY() - radius;
			double d = Math.sqrt(x * x + y * y);
			if (d <= centerRadius) {
				// Only a release inside the centre confirms, so dragging from the ring across the
				// centre does not close the dialog.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listener.colorChanged(centerPaint.getColor());
					dismiss();
				}
			} else if (d <= radius) {
				// With screen y pointing down, atan2 measures clockwise, the same way the
				// SweepGradient runs, so the hue matches the colour under the finger. Negative
				// angles are shifted by 360.
				float hue = (float) Math.toDegrees(Math.atan2(y, x));
				// Saturation rises linearly from 0 at the centre's edge to 1 at the rim; e.g.
				// radius 220, centre 68 and distance 144 give (144-68)/152 = 0.5.
				float sat = (float) ((d - centerRadius) / (radius - centerRadius));
				centerPaint.setColor(Color.HSVToColor(new float[] { hue < 0 ? hue + 360 : hue, sat, 1 }));
				invalidate();
			}
			// Touches outside the disc are consumed but change nothing.
			return true;
		}
	}
}
