/*
 * Draws one line of text centred vertically and scrolls it sideways when it is wider than the
 * view. onDraw measures the title on each pass and calls setNeedMarquee. When that flag turns on,
 * it starts a background thread running run(). That thread shifts titleOffset left and posts
 * redraws until the flag turns off, which happens when the text fits, the title is empty or the
 * view is detached. The offset is read by onDraw and written under the instance lock.
 */
package com.qm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

@SuppressLint("ViewConstructor")
public class MarqueeTextView extends View implements Runnable
{
	private static final String TAG = MarqueeTextView.class.getSimpleName();
	private int height = 0;
	private int width = 0;
	private float mTextWidth;
	private String title;
	/**
	 * Static, so every instance shares it; only the first constructor creates it, which is why
	 * onDraw sets size and colour on each pass.
	 */
	private static Paint paint = null;
	/**
	 * Monitor for the scroll thread's timed waits; setNeedMarquee(false) notifies it so a pause
	 * ends early.
	 */
	private final Object syncObj = new Object();
	private float textsize = 20.0f;
	private int textcolor = 0xffffffff; // 不透明白色
	public final boolean useMarquee = true;
	private boolean needMarquee = false;
	// 水平位移
	private int titleOffset = 0;
	// 文本间隔空格的尺寸
	private float addWidth;
	private int gravity = Gravity.CENTER_VERTICAL | Gravity.START;

	public MarqueeTextView(Context context)
	{
		super(context);

		if (paint == null)
		{
			paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// 绘制白色字体
			paint.setColor(0xffffffff);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		width = right - left;
		height = bottom - top;

		super.onLayout(changed, left, top, right, bottom);
	}

	protected void onDraw(Canvas canvas)
	{
		paint.setTextSize(textsize);
		paint.setColor(textcolor);
		if (title != null && !"".equals(title))
		{
			mTextWidth = paint.measureText(title);

			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centres the baseline, since ascent is negative: height 60, ascent -18, descent 5
			// gives (60 - 5 + 18) / 2 = 36.5.
			final float textY = (height - fm.descent - fm.ascent) / 2;

			// The gap after the first copy lets the second copy follow it; once the offset reaches
			// -(text width + gap), the second copy sits where the first began, so resetting to 0
			// shows no jump.
			if (mTextWidth > width)
			{
				addWidth = paint.measureText("        ");
				// 绘制标题+8个空格+标题
				canvas.drawText(title + "        " + title, titleOffset,
						textY, paint);
				setNeedMarquee(true);
			} else
			{
				float textX = 0;
				// Gravity is only used when the text fits; START is tested first. With width 300
				// and text 200, END gives x 100 and neither flag gives 50.
				if ((gravity & Gravity.START) == Gravity.START)
				{
					textX = 0;
				} else if ((gravity & Gravity.END) == Gravity.END)
				{
					textX = width - mTextWidth;
				} else
				{
					textX = (width - mTextWidth) / 2;
				}
				setNeedMarquee(false);
				canvas.drawText(title, textX, textY, paint);
			}
		} else
		{
			setNeedMarquee(false);
		}
	}

	/**
	 * Waits 2000 ms before the first move. Each cycle then holds 1500 ms at offset 0 and moves one
	 * pixel every 20 ms, so 400 px of text plus a 40 px gap take about 8.8 s.
	 */
	@Override
	public void run()
	{
		try
		{
			synchronized (syncObj)
			{
				syncObj.wait(2000);
			}
		} catch (InterruptedException e1)
		{
			e1.printStackTrace();
		}
		while (getNeedMarquee())
		{
			try
			{
				if (titleOffset == 0)
				{
					postInvalidate();
					synchronized (this)
					{
						titleOffset--;
					}
					synchronized (syncObj)
					{
						syncObj.wait(1500);
					}
				} else
				{
					postInvalidate();
					synchronized (this)
					{
						if (titleOffset != 0)
						{
							titleOffset--;
						}
						// 判断标题是否已完整滚动一轮
						if (Math.abs(titleOffset) >= (mTextWidth + addWidth))
						{
							titleOffset = 0;
						}
					}
					synchronized (syncObj)
					{
						syncObj.wait(20);
					}
				}
			} catch (Exception e)
			{
				Log.w(TAG, "Method run throws Exception!");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		setNeedMarquee(false);
		super.onDetachedFromWindow();
	}

	private synchronized boolean getNeedMarquee()
	{
		return needMarquee;
	}

	/**
	 * Acts only on a real change, so repeated draws start no extra threads. Every change resets
	 * the offset.
	 */
	private synchronized void setNeedMarquee(boolean need)
	{
		if (needMarquee != need)
		{
			titleOffset = 0;
			if (need)
			{
				needMarquee = true;
				new Thread(this).start();
			} else
			{
				needMarquee = false;
				synchronized (syncObj)
				{
					syncObj.notify();
				}
			}
		}
	}

	/**
	 * Resets the offset under the same lock run() uses; the next onDraw measures the new text.
	 */
	public void setTitle(String title)
	{
		synchronized (this)
		{
			titleOffset = 0;
		}
		mTextWidth = 0f;
		this.title = title;
		invalidate();
	}

	public float getTextsize()
	{
		return textsize;
	}

	/**
	 * Takes effect on the next draw only, as no invalidate is made here.
	 */
	public void setTextsize(float textsize)
	{
		this.textsize = textsize;
	}

	public int getTextcolor()
	{
		return textcolor;
	}

	public void setTextcolor(int textcolor)
	{
		this.textcolor = textcolor;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
}
