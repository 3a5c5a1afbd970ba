/*
 * Acts as an absolute layout. Children keep whatever bounds the caller gave them, and onLayout
 * only applies those same bounds again. During measuring, each visible child is measured at
 * exactly its current size. The layout's own size comes from the measure spec, its already
 * laid-out size, or the farthest right and bottom edges of its children, in that order of
 * preference.
 */
package com.qm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 绝对布局：子控件由调用方通过 child.layout(l, t, r, b) 定位，本布局只保持其位置，
 * 并按各自的位置大小测量子控件。
 */
public class XbLayout extends ViewGroup {

	/** 放在 ScrollView 中时为 true：高度取自身布局高度与内容高度中较大者 */
	public boolean inScrollView = false;
	/** 为 true 时消费落在本布局上的触摸事件（如对话框的遮罩） */
	public boolean holdTouchEvent = false;

	public XbLayout(Context context) {
		super(context);
	}

	public XbLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XbLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int contentW = 0, contentH = 0;
		for (int i = 0, n = getChildCount(); i < n; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// A child is measured at its current laid-out size; a child that has not been laid out
			// yet is measured as 0 by 0.
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(child.getWidth(), 0), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(child.getHeight(), 0), MeasureSpec.EXACTLY));
			// The content extent is the largest right edge and the largest bottom edge, both
			// relative to this layout.
			contentW = Math.max(contentW, child.getRight());
			contentH = Math.max(contentH, child.getBottom());
		}
		int height;
		// Inside a scroll view without an exact height, the layout grows to fit its content but
		// never drops below its current height.
		if (inScrollView && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = Math.max(getHeight(), contentH);
		} else {
			height = resolve(heightMeasureSpec, getHeight(), contentH);
		}
		setMeasuredDimension(resolve(widthMeasureSpec, getWidth(), contentW), height);
	}

	/** 非精确尺寸时取自身已布局的尺寸，没有时取内容尺寸 */
	private static int resolve(int spec, int own, int content) {
		int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		}
		// For example, AT_MOST 500 with no own size and content 800 gives 500. UNSPECIFIED with an
		// own height of 300 gives 300, whatever the content is.
		int want = own > 0 ? own : content;
		return mode == MeasureSpec.AT_MOST ? Math.min(want, size) : want;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0, n = getChildCount(); i < n; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// The stored bounds are applied again, so a layout pass never moves a child.
				child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When holdTouchEvent is true, every touch is consumed here and does not reach the views
		// beneath.
		return super.onTouchEvent(event) || holdTouchEvent;
	}
}
