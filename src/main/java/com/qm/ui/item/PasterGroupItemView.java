/*
 * Lays its sticker images side by side over the item area: in a row when the area is at least as
 * wide as it is tall, otherwise in a column. Pressing a sticker adds a copy to the page view and
 * keeps it centred under the finger as it moves. On release or cancel, the copy stays where it was
 * dropped and the click event fires. The dragging field holds the copy for one gesture only.
 */
package com.qm.ui.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.PasterGroupItem;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

/**
 * 贴纸组项：贴纸并排放在本项区域内，按住一张可拖出一份贴到页面上，松手时发起点击事件(0)
 */
public class PasterGroupItemView extends BaseItemView {
	private ImageView dragging;

	@SuppressLint("ClickableViewAccessibility")
	public PasterGroupItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		OnTouchListener drag = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return onPasterTouch((ImageView) v, e);
			}
		};
		for (int index : ((PasterGroupItem) item).getImages()) {
			ImageView paster = new ImageView(context);
			paster.setScaleType(ImageView.ScaleType.FIT_CENTER);
			paster.setImageBitmap(reader.getBitmapMedia(index));
			paster.setOnTouchListener(drag);
			addView(paster);
		}
		// Lays the children out at once with the current bounds.
		onLayout(false, getLeft(), getTop(), getRight(), getBottom());
	}

	/** 加入布局的视图 */
	public View getItemView() {
		return this;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		// Example: a 300×100 area with 3 stickers gives slots 0–100, 100–200 and 200–300, each 100
		// tall; integer division spreads the remainder.
		boolean row = r - l >= b - t;
		for (int i = 0; i < n; i++) {
			if (row)
				getChildAt(i).layout((r - l) * i / n, 0, (r - l) * (i + 1) / n, b - t);
			else
				getChildAt(i).layout(0, (b - t) * i / n, r - l, (b - t) * (i + 1) / n);
		}
	}

	private boolean onPasterTouch(ImageView paster, MotionEvent e) {
		// Adds the sticker's offset within this item and this item's offset within its parent to
		// the touch point.
		int x = getLeft() + paster.getLeft() + (int) e.getX(), y = getTop() + paster.getTop() + (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the parent from taking over the gesture while the copy is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			dragging = new ImageView(context);
			dragging.setScaleType(ImageView.ScaleType.FIT_CENTER);
			dragging.setImageDrawable(paster.getDrawable());
			pageView.addView(dragging);
			moveTo(paster, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(paster, x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a preceding down there is no copy, so no click event is fired.
			if (dragging != null) {
				moveTo(paster, x, y);
				dragging = null;
				pageView.performEvent(mBaseItem.getItemId(), EVENT_CLICK);
			}
			break;
		}
		return true;
	}

	private void moveTo(ImageView paster, int x, int y) {
		if (dragging != null) {
			int w = paster.getWidth(), h = paster.getHeight();
			// Centres the copy on the finger: an 80×60 sticker at (200,150) is laid out from
			// (160,120) to (240,180).
			dragging.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
		}
	}
}
