/*
 * Builds a title bar from two full-size children drawn in order. LRView paints the background, the
 * back icon on the left and the option text or image on the right, and handles touches on those
 * zones. The inner MarqueeTextView draws the title between them and scrolls it when it is too
 * wide. Each LRView draw works out the option zone and the title bounds, and re-lays out the title
 * view when they change. Clicks go to the TitleBarListener; a back click with no listener finishes
 * the Activity. The static back image, paint, hotBackX and height are set by the first constructor
 * and shared by every instance.
 */
package com.qm.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qm.common.Manager;
import com.fennovo.qmpark.R;

@SuppressLint("ViewConstructor")
public class TitleBarView extends ViewGroup
{
	private static final String TAG = TitleBarView.class.getSimpleName();
	private static Bitmap backImage = null;
	private static Paint paint = null;
	private final Activity context;
	private final TitleBarListener listener;
	private final LRView lrView;
	private final MarqueeTextView marqueeView;
	private Matrix animationMatrix;
	/**
	 * Right edge in pixels of the back touch zone. It is static, so it keeps the first instance's
	 * scale.
	 */
	public static int hotBackX;
	public String title;
	/**
	 * Left edge of the option touch zone; -1 means there is no option. LRView recomputes it on
	 * each draw.
	 */
	private int hotOptionX = -1;
	public String optionText = null;
	public Bitmap optionImage = null;
	public boolean canBack = true;
	// 标题条的高度（单位像素）
	public static int height = 0;
	// 是否显示背景阴影
	public final boolean hasShadow = false;
	// 顶部背景色，如果为0则透明
	public int bgColor = 0;
	// 触摸选中颜色，如果为0则无触摸效果
	public int hilightedColor = 0xfffecd06;
	/**
	 * Holds one of the BTN_HILIGHTED_* values; LRView paints that zone in hilightedColor.
	 */
	private int currentHilighted;
	private static final int BTN_HILIGHTED_NONE = 0;
	private static final int BTN_HILIGHTED_LEFT = 1;
	private static final int BTN_HILIGHTED_RIGHT = 2;
	public boolean optionSelectMode = false;
	public boolean isOptionSelected = false;
	/**
	 * Cached title bounds, so the marquee view is re-laid out only when they change.
	 */
	private int marqueeLeft, marqueeRight;
	private Rect optionImageRect;
	private PointF optionImageCent;
	private boolean isOptionAnimating = false;

	/** 基准尺寸，按界面缩放比例换算 */
	private static final int BASE_TITLE_HEIGHT = 110;
	public static final int BASE_TEXT_SIZE = 48;
	private static final int BASE_OPTIONTEXT_SIZE = 32;
	private static final int BASE_HOT_WIDTH = 96;
	private static final int BASE_PADDING = 16;
	private static final int ROUND_TIME = 20000;
	private static final int STEP_DELAY = 100;
	/**
	 * 360 * 100 / 20000 = 1.8 degrees per step, so 200 steps of 100 ms make one turn in 20 s.
	 */
	private static final float STEP_DEGREE = 360.0f * STEP_DELAY / ROUND_TIME;

	public static final int ACTION_BACK = 0;
	public static final int ACTION_OPTION = 1;

	public interface TitleBarListener
	{
		/**
		 * 控件被点击时调用此接口
		 * 
		 * @param action
		 *            动作ID（如无特殊要求，则为ACTION_BACK或ACTION_OPTION）
		 */
		public void onTitleBarClicked(int action);
	}

	/**
	 * Full-size layer that draws the bar's background, back icon and option, and owns the touch
	 * zones.
	 */
	private class LRView extends View
	{
		public LRView(Context context)
		{
			super(context);
		}

		protected void onDraw(Canvas canvas)
		{
			float scaleX = Manager.getUiScaleX(context);

			final float padding = scaleX * BASE_PADDING;
			int width = Manager.getScreenWidth(context);

			boolean changed = false;
			// A pressed zone is filled with the highlight colour and the rest with bgColor; either
			// fill is skipped when its colour is 0.
			if (currentHilighted == BTN_HILIGHTED_LEFT)
			{
				if (hilightedColor != 0)
				{
					paint.setColor(hilightedColor);
					canvas.drawRect(0, 0, hotBackX, height, paint);
				}
				if (bgColor != 0)
				{
					paint.setColor(bgColor);
					canvas.drawRect(hotBackX, 0, width, height, paint);
				}
			} else if (currentHilighted == BTN_HILIGHTED_RIGHT)
			{
				if (bgColor != 0)
				{
					paint.setColor(bgColor);
					canvas.drawRect(0, 0, hotOptionX, height, paint);
				}
				if (hilightedColor != 0)
				{
					paint.setColor(hilightedColor);
					canvas.drawRect(hotOptionX, 0, width, height, paint);
				}
			} else if (bgColor != 0)
			{
				paint.setColor(bgColor);
				canvas.drawRect(0, 0, width, height, paint);
			}

			paint.setColor(0xffffffff);
			// With the back icon shown, the title starts past the back zone plus padding: at scale
			// 1, 96 + 16 = 112; without it, it starts at 16.
			if (canBack)
			{
				canvas.drawBitmap(backImage, padding,
						(height - backImage.getHeight()) / 2f, null);
				if (marqueeLeft != hotBackX + (int) padding)
				{
					marqueeLeft = hotBackX + (int) padding;
					changed = true;
				}
			} else if (marqueeLeft != (int) padding)
			{
				marqueeLeft = (int) padding;
				changed = true;
			}

			// The option text is right-aligned with padding, and its zone spans padding on both
			// sides: width 1080, text 64 and padding 16 give hotOptionX 1080 - 96 = 984.
			float textSize = BASE_OPTIONTEXT_SIZE * Manager.getUiScaleX(context);
			if (optionText != null && !"".equals(optionText))
			{
				paint.setTextSize(textSize);
				Paint.FontMetrics fm = paint.getFontMetrics();
				final float textWidth = paint.measureText(optionText);
				final float textY = (height - fm.descent - fm.ascent) / 2;
				canvas.drawText(optionText, width - textWidth - padding, textY,
						paint);
				hotOptionX = width - Math.round(textWidth + 2 * padding);
			} else if (optionImage != null)
			{
				// The matrix keeps its earlier rotations, so every draw in this branch turns the
				// image one more step about its centre.
				if (animationMatrix != null)
				{
					animationMatrix.postRotate(STEP_DEGREE, optionImageCent.x,
							optionImageCent.y);
					canvas.drawBitmap(optionImage, animationMatrix, null);
				} else
				{
					// 不带动画状态
					canvas.drawBitmap(optionImage, width
							- optionImage.getWidth() - padding,
							(height - optionImage.getHeight()) / 2f, null);
				}
				hotOptionX = width
						- Math.round(optionImage.getWidth() + 2 * padding);
			}
			// With neither text nor image, hotOptionX -1 turns the option touch zone off.
			if ((optionText == null || "".equals(optionText))
					&& optionImage == null)
			{
				if (hotOptionX != -1)
				{
					hotOptionX = -1;
				}
			}

			// The title's right bound stays one padding inside the option zone, or inside the
			// screen edge when there is none.
			int temp;
			if (hotOptionX == -1)
			{
				temp = (int) (width - padding);
			} else
			{
				temp = (int) (hotOptionX - padding);
			}
			if ((marqueeRight != temp))
			{
				changed = true;
				marqueeRight = temp;
			}
			if (changed)
			{
				// Makes the title area symmetric about the bar's centre by using the larger of
				// the two insets, so it stays clear of the back and option zones. With width 1080,
				// left 112 and right 1060, the left inset of 112 wins and right becomes 968. With
				// right 900, the right inset of 180 wins and left becomes 180.
				if (marqueeRight > width - marqueeLeft)
				{
					marqueeRight = width - marqueeLeft;
				} else
				{
					marqueeLeft = width - marqueeRight;
				}
				// Sets the title view's bounds straight from drawing, narrowing the full-size
				// layout that TitleBarView.onLayout gives it.
				marqueeView.layout(marqueeLeft, 0, marqueeRight, height);
			}
		}

		/**
		 * Only single-pointer events are handled, and the back zone is tested before the option
		 * zone. Only DOWN and UP change state. Returning true for either zone keeps the rest of
		 * the gesture coming here.
		 */
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean ret = false;
			if (event.getPointerCount() == 1)
			{
				float x = event.getX();
				int ac = event.getAction();
				if (canBack && x <= hotBackX)
				{
					if (ac == MotionEvent.ACTION_DOWN)
					{
						if (hilightedColor != 0)
						{
							currentHilighted = BTN_HILIGHTED_LEFT;
							invalidate();
						}
					} else if (ac == MotionEvent.ACTION_UP)
					{
						if (hilightedColor != 0)
						{
							currentHilighted = BTN_HILIGHTED_NONE;
							invalidate();
						}
						if (listener != null)
						{
							listener.onTitleBarClicked(ACTION_BACK);
						} else
						{
							context.finish();
						}
					}
					ret = true;
				} else if (hotOptionX > -1 && x > hotOptionX)
				{
					ret = true;
					if (ac == MotionEvent.ACTION_DOWN)
					{
						if (hilightedColor != 0)
						{
							// In select mode the option is a toggle: DOWN highlights only when it
							// is unselected, and UP flips the state. The highlight stays on when
							// selecting and clears when deselecting.
							if (optionSelectMode)
							{
								if (!isOptionSelected)
								{
									currentHilighted = BTN_HILIGHTED_RIGHT;
								}
							} else
							{
								currentHilighted = BTN_HILIGHTED_RIGHT;
							}
							invalidate();
						}
					} else if (ac == MotionEvent.ACTION_UP)
					{
						if (optionSelectMode)
						{
							if (isOptionSelected)
							{
								isOptionSelected = false;
								currentHilighted = BTN_HILIGHTED_NONE;
							} else
							{
								isOptionSelected = true;
							}
						} else
						{
							currentHilighted = BTN_HILIGHTED_NONE;
						}

						invalidate();
						if (listener != null)
						{
							listener.onTitleBarClicked(ACTION_OPTION);
						}
					}
				}
			}
			return ret;
		}

		/**
		 * Builds the matrix, rectangle and centre once, at the spot where the still image is
		 * drawn. Each call with true and an image starts a new repaint thread; calling with false
		 * ends the loop after its current wait.
		 */
		public synchronized void setOptionAnimating(boolean animating)
		{
			isOptionAnimating = animating;
			if (isOptionAnimating && optionImage != null)
			{
				if (animationMatrix == null)
				{
					animationMatrix = new Matrix();
					optionImageRect = new Rect();
					optionImageCent = new PointF();
					// The left edge is screen width minus image width minus padding: 1080 - 48 -
					// 16 = 1016. The centre then becomes 1016 + 24.
					optionImageRect.left = Math.round(optionImageCent.x = Manager
							.getScreenWidth(context)
							- optionImage.getWidth()
							- Manager.getUiScaleX(context) * BASE_PADDING);
					optionImageRect.top = Math
							.round(optionImageCent.y = (height - optionImage
									.getHeight()) / 2f);
					animationMatrix.setTranslate(optionImageCent.x,
							optionImageCent.y);
					optionImageRect.right = optionImageRect.left
							+ optionImage.getWidth();
					optionImageRect.bottom = optionImageRect.top
							+ optionImage.getHeight();
					optionImageCent.x += optionImage.getWidth() / 2f;
					optionImageCent.y += optionImage.getHeight() / 2f;
				}
				// 启动线程定时重绘选项图片区域
				Thread t = new Thread(new Runnable()
				{
					// The method is synchronized so that wait(STEP_DELAY) holds this Runnable's
					// monitor and can serve as a 100 ms delay.
					public synchronized void run()
					{
						while (isOptionAnimating())
						{
							postInvalidate(optionImageRect.left,
									optionImageRect.top,
									optionImageRect.right,
									optionImageRect.bottom);
							// 用wait做阻塞延时
							try
							{
								wait(STEP_DELAY);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				});
				// 子线程启动
				t.start();
			}
		}
	}

	/**
	 * Draws the outer title with the shared paint at BASE_TEXT_SIZE times the UI scale, in white.
	 * It centres the title when it fits and otherwise scrolls it with a thread like the standalone
	 * marquee.
	 */
	public class MarqueeTextView extends View implements Runnable
	{
		private float mTextWidth;
		private int height = 0;
		private int width = 0;
		private final Object syncObj = new Object();
		private final float uiScaleX;
		public final boolean useMarquee = true;
		private boolean needMarquee = false;
		// 水平位移
		private int titleOffset = 0;
		// 文本间隔空格的尺寸
		private float addWidth;

		public MarqueeTextView(Activity act)
		{
			super(act.getApplicationContext());
			uiScaleX = Manager.getUiScaleX(act);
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
			// Every paint setting is reapplied because LRView changes the same shared paint.
			if (title != null && !"".equals(title))
			{
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(0xffffffff);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(BASE_TEXT_SIZE * uiScaleX);

				if (title != null && !"".equals(title))
				{
					mTextWidth = paint.measureText(title);

					Paint.FontMetrics fm = paint.getFontMetrics();
					final float textY = (height - fm.descent - fm.ascent) / 2;
					// Clamped so a title wider than the view starts at its left edge.
					float textX = (width - mTextWidth) / 2;
					if (textX < 0)
					{
						textX = 0;
					}
					if (mTextWidth > width)
					{
						addWidth = paint.measureText("        ");
						// 绘制标题+8个空格+标题
						canvas.drawText(title + "        " + title, titleOffset,
								textY, paint);
						setNeedMarquee(true);
					} else
					{
						setNeedMarquee(false);
						canvas.drawText(title, textX, textY, paint);
					}
				}
			} else
			{
				setNeedMarquee(false);
			}
		}

		/**
		 * Same motion as the standalone marquee, but it holds 1000 ms at offset 0.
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
						titleOffset--;
						synchronized (syncObj)
						{
							syncObj.wait(1000);
						}
					} else
					{
						postInvalidate();
						titleOffset--;
						// 判断标题是否已完整滚动一轮
						if (Math.abs(titleOffset) >= (mTextWidth + addWidth))
						{
							titleOffset = 0;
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
		 * Starts the scroll thread only on a false-to-true change; turning off notifies syncObj so
		 * a waiting thread checks the flag again at once.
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
		 * Redraws nothing; setTitle posts the invalidate afterwards.
		 */
		public void onTitleChange()
		{
			titleOffset = 0;
			mTextWidth = 0f;
		}
	}

	/**
	 * The static setup runs only while backImage is null. Later instances keep the first one's
	 * hotBackX, height and back image.
	 */
	public TitleBarView(Activity context, TitleBarListener listener)
	{
		super(context);

		this.context = context;

		this.listener = listener;

		if (backImage == null && canBack)
		{
			float scaleX = Manager.getUiScaleX(context);
			backImage = Manager.decodeBitmap(context.getApplicationContext()
					.getResources(), R.drawable.park_title_back);
			hotBackX = Math.round(BASE_HOT_WIDTH * scaleX);
			height = Math.round(BASE_TITLE_HEIGHT * scaleX);
		}

		if (paint == null)
		{
			paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			// 绘制白色字体
			paint.setColor(0xffffffff);
			paint.setTextAlign(Paint.Align.LEFT);
		}

		lrView = new LRView(context);
		// Added after LRView, so the title draws on top of the background layer.
		marqueeView = new MarqueeTextView(context);

		addView(lrView);
		addView(marqueeView);
	}

	public void setTitle(String title)
	{
		this.title = title;

		marqueeView.onTitleChange();

		postInvalidate();
	}

	/**
	 * Forwards to both children, so one call from any thread refreshes the whole bar.
	 */
	public void postInvalidate()
	{
		marqueeView.postInvalidate();
		lrView.postInvalidate();
		super.postInvalidate();
	}

	/**
	 * The null checks let this run before the constructor has assigned the children.
	 */
	public void invalidate()
	{
		if (lrView != null)
		{
			lrView.invalidate();
		}
		if (marqueeView != null)
		{
			marqueeView.invalidate();
		}

		super.invalidate();
	}

	/**
	 * Changes the state without notifying the listener; it redraws only when hasChange is true.
	 */
	public void setOptionSelected(boolean selected, boolean hasChange)
	{
		isOptionSelected = selected;
		if (selected)
		{
			currentHilighted = BTN_HILIGHTED_RIGHT;
		} else
		{
			currentHilighted = BTN_HILIGHTED_NONE;
		}
		if (hasChange)
		{
			invalidate();
		}
	}

	/**
	 * Overrides View's version: it only stores the colour LRView fills with, and takes effect on
	 * the next draw.
	 */
	public void setBackgroundColor(int color)
	{
		this.bgColor = color;
	}

	private synchronized boolean isOptionAnimating()
	{
		return isOptionAnimating;
	}

	/**
	 * Both children get the full bounds; LRView later narrows the title view from its draw pass.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed)
		{
			lrView.layout(0, 0, r - l, b - t);
			marqueeView.layout(0, 0, r - l, b - t);
		}
	}

	public void setOptionAnimating(boolean animating)
	{
		lrView.setOptionAnimating(animating);
	}

}
