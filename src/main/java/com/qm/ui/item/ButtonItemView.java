/*
 * Shows a book button as an image that switches to its selected bitmap while a finger is down or
 * moving on it, and keeps it while the state is 2. The state is read from and written back to the
 * page view's menu state under the item id. A click on a button whose group id is nonzero sets
 * state 2 and passes that state, the item id and the group id to the page's updateMenuGroup.
 */
package com.qm.ui.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.ButtonItem;

import com.qm.common.AudioPlayManager;
import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

/**
 * 按钮项：按下或选中(状态2)时显示选中图；属于单选组时点击后选中，同组其他按钮复位(状态0)。
 */
public class ButtonItemView extends BaseItemView {
	private final ButtonItem buttonItem;
	private final ImageView image;
	private final Bitmap normal;
	private final Bitmap selected;
	private int state;

	@SuppressLint("ClickableViewAccessibility")
	public ButtonItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		buttonItem = (ButtonItem) item;
		normal = reader.getBitmapMedia(buttonItem.getImageIndex());
		Bitmap sel = reader.getBitmapMedia(buttonItem.getSelImageIndex());
		// A missing selected bitmap falls back to the normal one, so pressing then changes nothing
		// instead of showing no image.
		selected = sel != null ? sel : normal;
		image = addImage(normal);
		// A negative stored state is clamped to 0, e.g. -1 becomes 0, so showState picks the
		// normal image.
		state = Math.max(pageView.getMenuState(item.getItemId()), 0);
		showState(false);
		listenForClicks();
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// UP and CANCEL pass false and restore the image for the current state. Returning
				// false leaves the event to the click handling set up by listenForClicks.
				showState(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
				return false;
			}
		});
	}

	private void showState(boolean pressed) {
		image.setImageBitmap(pressed || state == 2 ? selected : normal);
	}

	/**
	 * 设置按钮状态（0 复位，2 选中）；notify 时同组其他按钮复位
	 */
	public void setState(int state, boolean notify) {
		this.state = state;
		showState(false);
		pageView.setMenuState(buttonItem.getItemId(), state);
		// With notify false, only this button's image and stored state change.
		if (notify)
			pageView.updateMenuGroup(state, buttonItem.getItemId(), buttonItem.getGroupId());
	}

	@Override
	protected void onItemClick() {
		AudioPlayManager.getInstance().playEffectSound(0);
		// Buttons with group id 0 are not selected by a click; they only play the sound and report
		// the click.
		if (buttonItem.getGroupId() != 0)
			setState(2, true);
		super.onItemClick();
	}
}
