/*
 * Draws a horizontal divider with optional centered text, where two line segments run from the
 * insets to just short of the text on each side. The drawing bounds come from onLayout, or from
 * setSize before layout. setLineData sets the line color and side insets, and getTextWidth
 * measures the text with the same paint settings onDraw uses.
 */
package com.qm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;

public class XbSLineView extends View{
	
	private static final int DEFAULT_TEXTSIZE = 16;
	//
	public String text = null;
	public int textColor = 0xffffffff;
	public float textSize = DEFAULT_TEXTSIZE;
	public final int gravity = Gravity.CENTER ;
	public final Typeface textTypeface = Typeface.DEFAULT;
	public int padding = 0;
	public final Bitmap icon = null;
	//显示资源
	private final RectF rect;
	public Paint paint = null;
	//bg-线与颜色
	private int lineColor = 0xff888888;
	private float linePLeft;
	private float linePRight;
	private final float lineStroke = 1f;
	
	public XbSLineView(Context context){
		super(context);
		paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        rect = new RectF();
	}
	
	//左右mask
	public void setLineData(int color,float left,float right){
		this.lineColor = color;
		this.linePLeft = left;
		this.linePRight = right;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// Without text, the right rule alone spans the width between the insets.
		float textLeft = linePLeft + padding;
		// With no text, the left line runs from linePLeft to linePLeft and so has zero length.
		float textRight = linePLeft - padding;
		if( text!=null && !"".equals(text)){
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(textTypeface);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			
			float textWidth = paint.measureText(text);
			// Example: width 400, text 100 wide, padding 10 gives (400-100-10)/2 = 145. The text
			// spans 145 to 245, the left line ends at 135 and the right line starts at 255.
			textLeft = (rect.right-textWidth-(icon==null?0:icon.getWidth())-padding)/2;
			// The ascent is negative, so this baseline centers the glyph box vertically.
			float textTop = (rect.bottom - fontMetrics.descent - fontMetrics.ascent)/2;
			canvas.drawText(text, textLeft, textTop ,paint);
			
			textRight = textLeft + textWidth;
		}
		//
		float iconLeft = -1;
		if( icon!=null ){
			//居中
			float iconTop = (rect.bottom-icon.getHeight())/2;
			iconLeft -= (icon.getWidth()-padding);
			paint.setTypeface(Typeface.DEFAULT);
			canvas.drawBitmap(icon, iconLeft, iconTop, null);
		}
		
		paint.setStrokeWidth(lineStroke);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStyle(Paint.Style.FILL);
		// Centers the one-pixel line vertically, truncated to whole pixels.
		int top = (int) ((rect.bottom-lineStroke)/2);
		canvas.drawLine(linePLeft, top, textLeft-padding, top, paint);//文字左侧画线
		canvas.drawLine(textRight+padding, top, rect.right-linePRight, top, paint);//文字右侧画线
		
    }
	
	/**
	 * Lets a caller set the drawing bounds before layout; onLayout overwrites them.
	 */
	public void setSize(int width,int height){
		rect.right=width;
		rect.bottom=height;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		this.rect.right=right-left;
		this.rect.bottom=bottom-top;
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * Applies the same color, size and typeface as onDraw so the width matches what is drawn.
	 */
	public float getTextWidth(){
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(textTypeface);
		
		return paint.measureText(text);
	}
	
	
}
