/*
 * Shows lyrics in a scroll view that follows a MediaPlayer: an inner text view draws every
 * sentence centered and wrapped, highlights the current one and scrolls it near the middle.
 * setLyric binds a Lyric and starts a handler loop that polls the player position every 100 ms and
 * moves the highlight through updateView; pauseSync and stopSync end that loop. A touch suspends
 * automatic scrolling until two seconds after the finger lifts. Synced lyrics get half a view
 * height of blank space above the first line, while unsynced ones are laid out as static text,
 * centered vertically when shorter than the view.
 */
package com.qm.ting.lyric;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qm.common.Manager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LyricView extends ScrollView {

	private MediaPlayer mp;
	public LyricTextView textView;
	private LinearLayout ll;
	/**
	 * Set on touch down and cleared by a timer after touch up, hence volatile; while set, onDraw
	 * leaves the scroll position to the user.
	 */
	private volatile boolean inUserScroll = false;
	/**
	 * Milliseconds after touch up before auto-scroll resumes.
	 */
	public final int userForce = 2000;
	private Lyric mLyric;
	/**
	 * Same list object as mLyric.list, so changes made by Lyric.init or clear show up here without
	 * rebinding.
	 */
	private List<Sentence> Sentencelist;
	Timer timer;

	public LyricView(Activity act) {
		// Passes the application context, so initView and the text view never receive this
		// Activity.
		super(act.getApplicationContext());
		initView(act);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {
		Activity act = null;
		if (context instanceof Activity)
			act = (Activity) context;
		ll = new LinearLayout(context);
		ll.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView = new LyricTextView(act == null ? context : act);
		textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll.addView(textView);
		this.addView(ll);
		this.setVerticalScrollBarEnabled(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (timer != null)
				timer.cancel();
			inUserScroll = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (timer != null)
				timer.cancel();
			// Each touch up replaces the timer and a touch down cancels the pending one, so only
			// the last release starts the two-second countdown.
			final Timer t = new Timer();
			timer = t;
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					inUserScroll = false;
					t.cancel();
				}
			}, userForce);
		}
		return super.onTouchEvent(event);
	}

	public void setLyric(Lyric lyric) {
		mLyric = lyric;
		Sentencelist = mLyric.list;

		// clear
		textView.index = -1;

		// Sync restarts with the player last given to startSync; if none was given yet, startSync
		// returns early.
		if (lyric.isSync) {
			startSync(mp);
		}
	}

	// 改变歌词高度
	public void onLyricChange() {
		if (Sentencelist != null && mLyric != null) {
			if (mLyric.isSync) {
				// Height covers all lines plus half the view height so the last line can scroll to
				// the center, e.g. 20 lines at lineHeight 80 in a 1000-pixel view with padding 18
				// and text size 43 give 1600 + 500 + 18 + 43 = 2161.
				textView.setHeight(Sentencelist.size() * textView.lineHeight + (getHeight() / 2) + textView.paddingTopBottom + (int) textView.currentTextSize);
			} else {
				textView.setHeight(Sentencelist.size() * textView.lineHeight + textView.paddingTopBottom * 2 + (int) textView.currentTextSize);
			}
		}
	}

	public boolean running = false;
	final UIHandler mHandler = new UIHandler(this);

	public void startSync(MediaPlayer mp) {
		// Removing pending messages first keeps a single polling chain alive even when called
		// repeatedly.
		mHandler.removeMessages(0);
		if (mp == null)
			return;
		this.mp = mp;
		if (mLyric != null && mLyric.isSync) {
			running = true;
			mHandler.sendEmptyMessage(0);
		}
	}

	public void stopSync() {
		mHandler.removeMessages(0);
		running = false;
		// Unlike pauseSync, this also clears the highlight and, for synced lyrics, scrolls back to
		// the top.
		textView.index = -1;
		if (mLyric != null && mLyric.isSync) {
			this.scrollTo(0, 0);
			textView.postInvalidate();
		}
	}

	public void pauseSync() {
		running = false;
		mHandler.removeMessages(0);
	}

	/**
	 * Holds the view weakly so queued messages do not keep a detached view reachable.
	 */
	private static class UIHandler extends Handler {
		final WeakReference<LyricView> ref;

		public UIHandler(LyricView view) {
			this.ref = new WeakReference<LyricView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LyricView view = ref.get();
			if (view != null && view.mLyric != null) {
				if (view.mLyric.isSync && view.running) {
					// 获取当前歌词的位置,进行歌词更新
					try {
						if (view.mp != null && view.mp.isPlaying()) {
							view.textView.updateView(view.mp.getCurrentPosition());
						}
						// The message is re-posted every 100 ms, so polling runs while running is
						// true, even while paused. An IllegalStateException from the player skips
						// the re-post and ends the loop.
						sendEmptyMessageDelayed(0, 100);
					} catch (IllegalStateException e) {
					}
				} else {
					// Unsynced or stopped lyrics get a single redraw and no further polling.
					view.textView.invalidate();
				}
			}
		}
	}

	public class LyricTextView extends TextView {
		private Paint NotCurrentPaint;
		private Paint CurrentPaint;
		private float width;
		public float lrcTextSize;// 歌词大小
		public float currentTextSize;
		public final int notCurrentPaintColor = Color.WHITE;// 没有被选中歌词颜色
		public final int currentPaintColor = Color.GREEN;// 当前歌词颜色
		public final Typeface textTypeface = Typeface.SERIF;// 歌词字体
		public final Typeface currentTexttypeface = Typeface.SERIF;
		public int lineHeight;
		public int paddingTopBottom;
		public final int brackgroundcolor = Color.TRANSPARENT;// 背景颜色
		/**
		 * Position in Sentencelist of the highlighted sentence; -1 or Integer.MIN_VALUE highlights
		 * nothing.
		 */
		public int index = -1;

		public LyricTextView(Context context) {
			super(context);
			Activity act = null;
			if (context instanceof Activity)
				act = (Activity) context;
			// Text sizes and line height scale with the factor from Manager.getUiScaleX, while the
			// padding uses Manager.getUiScale.
			float f = Manager.getUiScaleX(act);
			lrcTextSize = f * 43;
			currentTextSize = f * 43;
			lineHeight = (int) (f * 85);
			paddingTopBottom = (int) (18 * Manager.getUiScale(act));
			init();
		}

		public LyricTextView(Context context, AttributeSet attr) {
			super(context, attr);
			init();
		}

		public LyricTextView(Context context, AttributeSet attr, int defStyle) {
			super(context, attr, defStyle);
			init();
		}

		private void init() {
			setFocusable(true);
			NotCurrentPaint = new Paint();
			NotCurrentPaint.setAntiAlias(true);
			NotCurrentPaint.setTextAlign(Paint.Align.CENTER);
			CurrentPaint = new Paint();
			CurrentPaint.setAntiAlias(true);
			CurrentPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawColor(brackgroundcolor);
			if (Sentencelist == null || mLyric == null)
				return;
			String temp;
			NotCurrentPaint.setColor(notCurrentPaintColor);
			CurrentPaint.setColor(currentPaintColor);
			NotCurrentPaint.setTextSize(lrcTextSize);
			NotCurrentPaint.setTypeface(textTypeface);
			CurrentPaint.setTextSize(currentTextSize);
			CurrentPaint.setTypeface(currentTexttypeface);
			/*
			 * 绘制歌词, 每一行的距离是lineHeight, 并进行自动换行
			 */
			if (!mLyric.isSync) {
				// The unsynced layout takes two passes: this one only measures the total height,
				// and the next one draws from a start offset that centers short lyrics.
				int tempY = (int) (paddingTopBottom + currentTextSize);
				int i;
				// 先计算全部歌词的高度
				for (i = 0; i < Sentencelist.size(); i++) {
					temp = Sentencelist.get(i).getContent();
					if (temp == null)
						temp = "";
					Paint p = (i == index ? CurrentPaint : NotCurrentPaint);
					int length = temp.length(), times = 1;
					if (length > 0 && p.measureText(temp) > width) {
						float[] textWidths = new float[length];
						p.getTextWidths(temp, textWidths);
						float print = 0;
						int start = 0, end = 0;
						// Greedy wrap: glyph widths add up until the sum passes width, then the
						// text before the overflowing glyph forms a line and that glyph starts the
						// next. With width 100 and five glyphs of 40, the breaks fall before
						// glyphs 2 and 4, giving three lines.
						while (end < length) {
							print += textWidths[end];
							if (print > width) {
								tempY += lineHeight;
								start = end;
								print = textWidths[end];
							}
							end++;
						}
						if (start < length) {
							tempY += lineHeight;
						}
						// 调整页面片子长度
						if (times > 1)
							setHeight(getHeight() + lineHeight * (times - 1));
					} else {
						if (length > 0) {
							tempY += lineHeight;
						} else {

							// An empty sentence advances by the text size instead of a full
							// lineHeight.
							tempY += (i == index ? currentTextSize : lrcTextSize);
						}
					}
					if (i == index && !inUserScroll) {
						// tempY is already one line past the current sentence, so this scroll
						// shows it (lineHeight * times) / 2 * 3 pixels below the view's center,
						// dividing first; with lineHeight 80 that is 40 * 3 = 120.
						LyricView.this.scrollTo(0, tempY - (LyricView.this.getHeight() / 2) - ((lineHeight * times) / 2 * 3));
					}
				}

				// 歌词不足一屏时垂直居中
				if (paddingTopBottom + tempY < LyricView.this.getHeight()) {
					setHeight(LyricView.this.getHeight());
					// The start y is the top padding plus half the unused space, e.g. a 1000-pixel
					// view with a measured total of 600 starts at (1000 - 600) / 2 + padding +
					// text size.
					tempY = (int) ((LyricView.this.getHeight() - (paddingTopBottom + tempY)) / 2 + paddingTopBottom + currentTextSize);
				} else {
					setHeight(paddingTopBottom + tempY);
					tempY = (int) (paddingTopBottom + currentTextSize);
				}

				// The drawing pass follows the measuring pass's wrap and advance rules, so the
				// drawn extent matches the height just set.
				for (i = 0; i < Sentencelist.size(); i++) {
					temp = Sentencelist.get(i).getContent();
					if (temp == null)
						temp = "";
					Paint p = (i == index ? CurrentPaint : NotCurrentPaint);
					int length = temp.length(), times = 1;
					if (length > 0 && p.measureText(temp) > width) {
						float[] textWidths = new float[length];
						p.getTextWidths(temp, textWidths);
						float print = 0;
						int start = 0, end = 0;
						while (end < length) {
							print += textWidths[end];
							if (print > width) {
								canvas.drawText(temp.substring(start, end), width / 2, tempY, p);
								tempY += lineHeight;
								start = end;
								print = textWidths[end];
							}
							end++;
						}
						if (start < length) {
							canvas.drawText(temp.substring(start, end), width / 2, tempY, p);
							tempY += lineHeight;
						}
						// 调整页面片子长度
						if (times > 1)
							setHeight(getHeight() + lineHeight * (times - 1));
					} else {
						if (length > 0) {
							canvas.drawText(temp, width / 2, tempY, p);
							tempY += lineHeight;
						} else {

							tempY += (i == index ? currentTextSize : lrcTextSize);
						}
					}
					if (i == index && !inUserScroll) {
						LyricView.this.scrollTo(0, tempY - (LyricView.this.getHeight() / 2) - ((lineHeight * times) / 2 * 3));
					}
				}
			} else if (mLyric.isSync) {

				// Synced text starts half a view height down so the first sentence can sit at the
				// center while the scroll position is 0.
				int tempY = (int) (LyricView.this.getHeight() / 2 + currentTextSize);
				for (int i = 0; i < Sentencelist.size(); i++) {
					temp = Sentencelist.get(i).getContent();
					if (temp == null)
						temp = "";
					Paint p = (i == index ? CurrentPaint : NotCurrentPaint);
					int length = temp.length(), times = 1;
					if (length > 0 && p.measureText(temp) > width) {
						float[] textWidths = new float[length];
						p.getTextWidths(temp, textWidths);
						float print = 0;
						int start = 0, end = 0;
						while (end < length) {
							print += textWidths[end];
							if (print > width) {
								canvas.drawText(temp.substring(start, end), width / 2, tempY, p);
								tempY += lineHeight;
								start = end;
								print = textWidths[end];
							}
							end++;
						}
						if (start < length) {
							canvas.drawText(temp.substring(start, end), width / 2, tempY, p);
							tempY += lineHeight;
						}
						// 调整页面片子长度
						if (times > 1)
							setHeight(getHeight() + lineHeight * (times - 1));
					} else {
						if (length > 0) {
							canvas.drawText(temp, width / 2, tempY, p);
							tempY += lineHeight;
						} else {

							tempY += (i == index ? currentTextSize : lrcTextSize);
						}
					}
					if (i == index && !inUserScroll) {
						LyricView.this.scrollTo(0, tempY - (LyricView.this.getHeight() / 2) - ((lineHeight * times) / 2 * 3));
					}
				}

				// The height is reset to the drawn extent plus padding only when it differs.
				if (paddingTopBottom + tempY != getHeight())
					setHeight(paddingTopBottom + tempY);
			}

		}

		@Override
		protected void onSizeChanged(int w, int h, int ow, int oh) {
			super.onSizeChanged(w, h, ow, oh);
			// The wrap limit and the center line both follow the view's own width.
			width = w;
		}

		public void updateView(long timepoint) {
			if (mLyric != null) {
				int temp = mLyric.getNowSentenceIndex(timepoint);
				// Redrawing only on a change keeps the 100 ms polling from invalidating on every
				// tick.
				if (index != temp) {
					index = temp;
					invalidate();
				}
			}
		}
	}

}
