/*
 * Draws a string one character at a time, starting a new row on '\n' or when the next character
 * would pass textShowWidth. getTextHeight runs the same wrapping without drawing, so it predicts
 * the height onDraw uses. textShowWidth is built from setWidth, which adds to it, and setPadding,
 * which subtracts the left and right padding from its current value. Color, typeface and size are
 * fixed at construction.
 */
package com.qm.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.qm.common.Manager;

public class XbTextView extends View {

	public String text;

	public final int textColor = 0xffaaaaaa;
	/**
	 * Both the font size and the height of each row.
	 */
	public final float textSize ;
	public final Typeface textTypeface = Typeface.DEFAULT;

	private int paddingLeft, paddingRight, paddingTop,
			paddingBottom;

	public XbTextView(Activity act) {
		super(act.getApplicationContext());
		textSize = 40*Manager.getUiScaleX(act);
	}

	public XbTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 40*Manager.getUiScaleX(null);
	}

	public XbTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = 40*Manager.getUiScaleX(null);
	}

	

	/**
	 * One Paint is reconfigured in each method before it measures or draws.
	 */
	private final Paint paint = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(textTypeface);
		paint.setAntiAlias(true);

		if (text != null) {
			int rowLabel = 0;

			final char textCharArray[] = text.toCharArray();

			float x = 0;
			float charWidth;

			// draw char by char, wrapping on '\n' or when the line is full
			for (int i = 0; i < textCharArray.length; i++) {

				charWidth = paint.measureText(textCharArray, i, 1);
				if (textCharArray[i] == '\n') {
					rowLabel++;
					x = 0;
				} else {
					// x > 0 keeps at least one character on each row, even one wider than the
					// width. Example: width 100, x 90, character 20 wide gives 10 < 20, so it
					// wraps.
					if (x > 0 && textShowWidth - x < charWidth) {
						rowLabel++;
						x = 0;
					}
					// Baseline is the row times textSize plus paddingTop minus the ascent; the
					// ascent is negative, so the glyph top sits at the row top.
					canvas.drawText(textCharArray, i, 1, paddingLeft + x, rowLabel * ( textSize)
							+ paddingTop - paint.getFontMetrics().ascent, paint);
					x += charWidth;

				}
			}
		}
	}

	private float textShowWidth;

	public void setWidth(int layoutWidth) {
		
		textShowWidth +=layoutWidth;// 获得文字显示的最大宽度
	}

	
	@Override
	public void setPadding(int left, int top, int right, int bottom) {

		this.paddingLeft = left;
		this.paddingRight = right;
		this.paddingTop = top;
		this.paddingBottom = bottom;

		textShowWidth = textShowWidth - this.paddingLeft - this.paddingRight;
	}


	public float getTextWidth() {
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(textTypeface);
		
		
		// Measures the whole string as a single line, ignoring wrapping and '\n'.
		return paint.measureText(this.text);
	}

	public int getTextHeight() {
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTypeface(textTypeface);
		paint.setAntiAlias(true);

		int height = 0;

		if (text == null)
			height = paddingTop + paddingBottom;
		else {

			int rowLabel = 0;
			
			final char textCharArray[] = text.toCharArray();

			float x = 0;
			float charWidth;

			for (int i = 0; i < textCharArray.length; i++) {

				charWidth = paint.measureText(textCharArray, i, 1);
				if (textCharArray[i] == '\n') {
					rowLabel++;
					x = 0;
				} else {
					if (x > 0 && textShowWidth - x < charWidth) {
						rowLabel++;
						x = 0;
					}
					x += charWidth;

				}
			}

			// Rows are wrap count plus one; three rows at size 40 with 5 top and 5 bottom padding
			// give 130.
			height = (int) ((rowLabel + 1) * (textSize ) + paddingBottom + paddingTop);

		}
		return height;
	}


}
