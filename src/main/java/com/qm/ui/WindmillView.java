/*
 * Draws a square wheel widget: a wheel bitmap that spins about the center, eight button bitmaps
 * that orbit on a circle, and a title image fixed in the middle. setup must run first, because it
 * loads the bitmaps, computes the geometry and creates the matrices that onDraw uses, and it then
 * starts the animation thread. That thread advances the shared angles under the view's monitor and
 * posts redraws, while touch handling on the UI thread stops or resumes the spin through the same
 * synchronized setters. Pressing and releasing the same button reports its index to the listener,
 * and tapping the title toggles a pause that also starts or stops background music.
 */
package com.qm.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qm.common.AudioPlayManager;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;

import java.io.IOException;

public class WindmillView extends View implements Runnable
{
	public static interface WindmillListener
	{
		void onWindmillClicked(int index);
	}
	private WindmillListener listener;
	
	/**
	 * 0.3 degrees per 100 ms step is nominally 3 degrees per second, so 1200 steps, or 120 s, make
	 * one full 360-degree turn.
	 */
	private static final float STEP_DEGREE = 0.3f;
	private static final int ROUND_TIME = 120 * 1000;
	private static final int STEP_DELAY = 100;
	/**
	 * The same step in radians, 0.3 * 2π / 360, about 0.005236, so the buttons orbit at the
	 * wheel's rate.
	 */
	private static final float STEP_RADIAN = (float) (STEP_DEGREE * 2 * Math.PI / 360);
	private static final int BASE_WHEEL_ITEMS_NUM = 8;
	private float centerX, centerY;
	private float halfTitleWidth, halfTitleHeight;
	private float roundRadius, buttonRadius;
	private float wheelDx;
	private boolean titleImageHilighted = false;
	
	private float currentRadian;
	private float currentDegree;
	/**
	 * Despite the name, this holds radians: each button's fixed offset on the circle, i * π/4.
	 */
	private float buttonDegrees[];
	
	private Bitmap wheelImage;
	private Bitmap titleImage;
	private Bitmap titleImageHi;
	private Bitmap buttonImages[];
	private Matrix wheelMatrix;
	private Matrix buttonMatrix;
	private Paint paint;
	private boolean running;
	private boolean isPaused;
	private AssetFileDescriptor bgMusic;
	
	/**
	 * The button hit by the last ACTION_DOWN, or -1; an ACTION_UP counts as a click only if it
	 * lands on this same button.
	 */
	private int currentDownIndex = -1;
	private Thread thread;
	
	public WindmillView(Context context) 
	{
		super(context);
	}

	public WindmillView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);				
	}

	public WindmillView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);			
	}	
	
	/**
	 * size is the side of the square drawing area. The res table must hold at least
	 * BASE_WHEEL_ITEMS_NUM entries. The view starts neither paused nor running, so nothing spins
	 * until setRunning(true) or setPaused(false) switches running on.
	 */
	public void setup(float size, WindmillListener listener)
	{
		this.listener = listener;
		int res[] = new int[]
		{
			R.drawable.main_btn_ting,
			R.drawable.main_btn_movie,
			R.drawable.main_btn_draw,
			R.drawable.main_btn_huiben,
			R.drawable.main_btn_arts,
			R.drawable.main_btn_erge,
			R.drawable.main_btn_other,
			R.drawable.main_btn_xingbook,
		};
	
		Resources rs = getResources();
		
		wheelImage = Manager.decodeBitmap(rs, R.drawable.main_wm_wheel);
		titleImage = Manager.decodeBitmap(rs, R.drawable.main_wm_title);
		titleImageHi = Manager.decodeBitmap(rs, R.drawable.main_wm_title_hl);
		buttonImages = new Bitmap[BASE_WHEEL_ITEMS_NUM];
		buttonDegrees = new float[BASE_WHEEL_ITEMS_NUM];
		for (int i = 0; i < BASE_WHEEL_ITEMS_NUM; ++i)
		{
			buttonImages[i] = Manager.decodeBitmap(rs, res[i]);	
			buttonDegrees[i] = (float) (Math.PI / 4) * i;
		}
		currentRadian = 0;
		// The button radius comes from the first button's width.
		buttonRadius = buttonImages[0].getWidth() / 2.0f;	
		
		centerX = centerY = size / 2;
		// The orbit radius is the center minus one button radius, so the outer edge of each button
		// touches the edge of the area.
		roundRadius = centerX - buttonRadius;
		wheelDx = (size - wheelImage.getWidth()) / 2;
		
		halfTitleWidth = titleImage.getWidth() / 2.0f;
		halfTitleHeight = titleImage.getHeight() / 2.0f;
		
		wheelMatrix = new Matrix();	
		buttonMatrix = new Matrix();
		running = false;
		isPaused = false;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// A repeated setup interrupts the old animation thread before starting a new one, so that
		// two threads never advance the angles.
		if (thread != null)
			thread.interrupt();
		thread = new Thread(this);
		thread.start();
	}
	
	protected void onDraw(Canvas canvas)
	{
		wheelMatrix.reset();
		wheelMatrix.setTranslate(wheelDx, wheelDx);
		// The wheel is first translated to center it, then rotated about the view center; buttons
		// below are only translated, so they stay upright while orbiting.
		wheelMatrix.postRotate(currentDegree, centerX, centerY);
		canvas.drawBitmap(wheelImage, wheelMatrix, paint);
		
		for (int i = 0; i < BASE_WHEEL_ITEMS_NUM; ++i)
		{
			double rad = buttonDegrees[i] + currentRadian;

			if (rad > 2 * Math.PI)
				rad -= 2 * Math.PI;
			float dx = (float) (roundRadius * Math.cos(rad));
			float dy = (float) (roundRadius * Math.sin(rad));
			buttonMatrix.setTranslate(centerX + dx - buttonRadius, centerY + dy - buttonRadius);			
			canvas.drawBitmap(buttonImages[i], buttonMatrix, null);
		}
		buttonMatrix.setTranslate(centerX - halfTitleWidth, centerY - halfTitleHeight);		
		canvas.drawBitmap(titleImageHilighted ? titleImageHi : titleImage, buttonMatrix, null);
	}

	/**
	 * Holds the view's monitor for the whole loop; wait releases it between steps, which lets
	 * setRunning and setPaused get in. The thread ends when interrupted, either at the loop check
	 * or through InterruptedException from wait.
	 */
	public synchronized void run() 
	{
		while (!Thread.currentThread().isInterrupted())
		{
			if (this.isRunning())
			{
				currentRadian += STEP_RADIAN;
				currentDegree += STEP_DEGREE;
				if (currentRadian >= 2 * Math.PI)
					currentRadian -= 2 * Math.PI;
				if (currentDegree >= 360)
					currentDegree -= 360;
				
				postInvalidate();
			}
			
			try {
				this.wait(STEP_DELAY);				
			} catch (InterruptedException e) {
				return;
			}
		}		
	}
	
	// Returns the index of the button under the offset (dx, dy) from the center, or -1.
	private int checkIndex(float dx, float dy)
	{
		int index = -1;
		// atan2 gives the touch angle; subtracting the rotation and adding half a sector (π/8)
		// centers each button's sector on it. Example: with no rotation, a touch at π/2 gives
		// 5π/8, and 5π/8 / 2π * 8 = 2.5, which floors to button 2.
		double rad = Math.atan2(dy, dx) - currentRadian + (Math.PI / BASE_WHEEL_ITEMS_NUM);
		// Before wrapping, rad lies in (-3π + π/8, π + π/8], so one correction of 4π or 2π brings
		// it into [0, 2π).
		if (rad < -2 * Math.PI)
			rad += 4 *  Math.PI;
		else if (rad < 0)
			rad += 2 *  Math.PI;
		else if (rad >= 2 * Math.PI)
			rad -= 2 * Math.PI;
		
		index = (int) Math.floor(rad / (Math.PI * 2) * BASE_WHEEL_ITEMS_NUM);
		if (index < 0 || index >= buttonDegrees.length)
			return -1;
		
		rad = buttonDegrees[index] + currentRadian;
		if (rad > 2 * Math.PI)
			rad -= 2 * Math.PI;
		double bdx = roundRadius * Math.cos(rad);
		double bdy = roundRadius * Math.sin(rad);
		// The sector alone is not enough: the touch must also lie within buttonRadius of that
		// button's drawn center.
		double dis = Math.sqrt(Math.pow(dx - bdx, 2) + Math.pow(dy - bdy, 2));		
		if (dis <= buttonRadius)
		{
			return index;
		}		
		
		return -1;
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Multi-touch gestures are swallowed without any action.
		if (event.getPointerCount() != 1)
			return true;
		
		boolean ret = false;
		float dx = event.getX() - centerX;
		float dy = event.getY() - centerY;
		int act = event.getAction();
		int index = -1;

		// Returning false on ACTION_DOWN (a press outside both the title and the buttons) means
		// Android sends this view no further events for that gesture.
		if (act == MotionEvent.ACTION_DOWN)				
		{
			currentDownIndex = -1;
			if (Math.abs(dx) <= halfTitleWidth && Math.abs(dy) <= halfTitleHeight)
			{
				titleImageHilighted = true;
				invalidate();
				ret = true;
			}
			else if ((currentDownIndex = checkIndex(dx, dy)) > -1)
			{
				// The spin stops while a button is held, so the button stays under the finger
				// until release.
				setRunning(false);
				ret = true;
			}
		}
		else if (act == MotionEvent.ACTION_UP)
		{
			if (Math.abs(dx) <= halfTitleWidth && Math.abs(dy) <= halfTitleHeight)
			{
				titleImageHilighted = false;
				setPaused(!isPaused);
				invalidate();
				ret = true;
			}
			else
			{
				if (titleImageHilighted)
				{
					titleImageHilighted = false;
					invalidate();
				}
				
				index = checkIndex(dx, dy);
				if (index > -1)		
				{	
					if (currentDownIndex > -1 && currentDownIndex == index)
					{
						if (this.listener != null)
							this.listener.onWindmillClicked(index);						
					}
					else
						setRunning(true);
					ret = true;
				}
				else if (currentDownIndex > -1)
				{
					setRunning(true);
					ret = true;
				}					
			}			
		}
		else if (act == MotionEvent.ACTION_CANCEL)
		{
			titleImageHilighted = false;
			invalidate();
			if (currentDownIndex > -1)
				setRunning(true);	
			ret = true;
		}
		else if (act == MotionEvent.ACTION_MOVE)
		{
			ret = true;
		}
		
		return ret;
	}

	/**
	 * running always follows !paused here, and the music is touched only when running actually
	 * changes.
	 */
	public synchronized void setPaused(boolean paused) 
	{
		isPaused = paused;
		if (running != !isPaused)
		{
			running = !isPaused;
			resetBgMusic();
		}		
	}

	private void resetBgMusic()
	{
		if (running)
		{
			if (bgMusic == null)
				bgMusic = getResources().openRawResourceFd(R.raw.bg);
			// The descriptor is opened lazily and kept until the music stops.
			AudioPlayManager.getInstance().playBgSound(bgMusic.getFileDescriptor(), 
					bgMusic.getStartOffset(), bgMusic.getLength(), true);
		}
		else
		{
			AudioPlayManager.getInstance().stopBgSound();
			if (bgMusic != null)
			{
				try {
					bgMusic.close();
					// The reference is cleared only after a successful close.
					bgMusic = null;
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Calls made while paused are ignored, so a touch cannot restart the spin during a pause.
	 */
	public synchronized void setRunning(boolean b) 
	{
		if (isPaused)
			return;
		if (running != b)
		{
			running = b;
			resetBgMusic();
		}
	}
	
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Recreates the thread only once setup has loaded the bitmaps and no thread is alive.
		if (thread == null && wheelImage != null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	protected void onDetachedFromWindow()
	{
		if (thread != null)
		{
			thread.interrupt();
			thread = null;
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * Synchronized so the animation thread sees the value written by setRunning and setPaused; the
	 * monitor is re-entrant, so the call from run does not block.
	 */
	private synchronized boolean isRunning()
	{
		return running;
	}
}
