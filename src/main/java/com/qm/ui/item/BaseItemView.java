/*
 * Serves as the base for every item view on a book page. Each item places itself from its Bound,
 * scaled and offset by DisplayHelper, because the page does not lay out its items. Children always
 * fill the item. A click is forwarded to the page as event 0 when the item declares a click event.
 * afterEnter queues the auto-play preset animations, and for playable items the media, on the
 * page's delayHandler. Subclasses tune this through isAutoPlay and getAutoPlayDelay, and
 * beforeLeave stops animation and media.
 */
package com.qm.ui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.util.Bound;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

import com.qm.anima.Point;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

/**
 * 项视图的基类：按缩放后的 Bound 自行定位（BasePageView 不布局子视图），子视图铺满自身；
 * 点击时向页面发起点击事件(0)，进入页面后启动自动播放的预置动画和媒体。
 */
public abstract class BaseItemView extends ViewGroup {
	/**
	 * Event type codes compared against ItemEvent.getEventType. Of these, only the click code is
	 * used in this class.
	 */
	public static final int EVENT_CLICK = 0;
	public static final int EVENT_MEDIA_COMPLETED = 7;
	public static final int EVENT_TIME_POINT = 12;

	protected final Context context;
	protected final BasePageView pageView;
	protected final BaseItem mBaseItem;
	protected final DisplayHelper displayHelper;
	protected final BookReader reader;

	public BaseItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context);
		this.context = context;
		this.pageView = pageView;
		this.mBaseItem = item;
		this.displayHelper = displayHelper;
		this.reader = Manager.getInstance(context).getReader();
		Bound b = item.getBound();
		// The item is laid out in the constructor, before it is attached, because the page never
		// lays out its children.
		place(b.x, b.y, b.w, b.h);
		if (!item.getItemOption().isVisible())
			setVisibility(View.GONE);
		// A click listener is set only when the item declares a click event.
		if (hasEvent(EVENT_CLICK)) {
			listenForClicks();
		}
	}

	/** 点击本项即 onItemClick */
	protected void listenForClicks() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
	}

	/** 按书内坐标定位 */
	private void place(int x, int y, int w, int h) {
		// For example, with scale 1.5, offset (10, 20) and a bound of 100, 40, 50, 30, the item is
		// laid out at 160, 80, 235, 125. The size is rounded apart from the position.
		float s = displayHelper.getScale();
		int l = displayHelper.getOffsetX() + Math.round(x * s), t = displayHelper.getOffsetY() + Math.round(y * s);
		layout(l, t, l + Math.round(w * s), t + Math.round(h * s));
	}

	protected float getScale() {
		return displayHelper.getScale();
	}

	protected boolean hasEvent(int eventType) {
		ItemEvent[] events = mBaseItem.getItemEvents();
		// No events means false; the first matching event gives true.
		if (events != null)
			for (ItemEvent e : events)
				if (e.getEventType() == eventType)
					return true;
		return false;
	}

	/** 点击：发起点击事件 */
	protected void onItemClick() {
		// The page receives this item's id together with the click code.
		pageView.performEvent(mBaseItem.getItemId(), EVENT_CLICK);
	}

	/** 铺满本项的图片视图 */
	protected ImageView addImage(Bitmap bitmap) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// With a null bitmap, the image view is still added, only empty.
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		addView(image);
		return image;
	}

	/** 子视图加入即铺满本项（页面不会再布局本项） */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// The child is sized to the item at once, since no later layout pass from the page will
		// size it.
		child.layout(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are ignored; the item measures as its current laid-out size, and each child is
		// measured exactly at that size.
		int w = getRight() - getLeft(), h = getBottom() - getTop();
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(ws, hs);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, r - l, b - t);
	}

	public BaseItem getmBaseItem() {
		return mBaseItem;
	}

	public BaseItem getBaseItem() {
		return mBaseItem;
	}

	public int getItemType() {
		return mBaseItem.getType();
	}

	public int getItemGroup() {
		return mBaseItem.getGroup();
	}

	public boolean isTypeGroupItem(int type, int group) {
		return mBaseItem.getType() == type && mBaseItem.getGroup() == group;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void changeVisibility() {
		if (getVisibility() == View.VISIBLE)
			hide();
		else
			show();
	}

	/** 动画结束后把项移到结束位置（书内坐标），大小不变 */
	public void setLayout(Point point) {
		Bound b = mBaseItem.getBound();
		// Only the position changes; the width and height still come from the item's Bound.
		place(point.x, point.y, b.w, b.h);
	}

	/** 进入页面前 */
	public void beforeEnter() {
	}

	/** 进入页面后：启动自动播放的动画和媒体 */
	public void afterEnter() {
		PreinstallAnima[] animas = mBaseItem.getpAnimas();
		if (animas != null) {
			for (PreinstallAnima a : animas) {
				if (a.isAutoPlay()) {
					// Each auto-play animation is queued with this view's id in arg1 and the
					// animation in obj, delayed by its own delay time.
					Message msg = pageView.delayHandler.obtainMessage(BasePageView.DELAY_PLAY_ANIMA, getId(), 0, a);
					pageView.delayHandler.sendMessageDelayed(msg, a.getDelayTime());
				}
			}
		}
		// Media is queued only for playable items whose isAutoPlay is true, delayed by
		// getAutoPlayDelay.
		if (this instanceof PlayableItemInterface && isAutoPlay()) {
			Message msg = pageView.delayHandler.obtainMessage(BasePageView.DELAY_PLAY_MEDIA, getId(), 0);
			pageView.delayHandler.sendMessageDelayed(msg, getAutoPlayDelay());
		}
	}

	protected boolean isAutoPlay() {
		return mBaseItem.getItemOption().isAutoPlay();
	}

	protected long getAutoPlayDelay() {
		// No delay by default; subclasses such as AudioItemView return their own value.
		return 0;
	}

	/** 离开页面前：停止动画和播放 */
	public void beforeLeave() {
		// Animation is cleared first; playable items then have their media stopped.
		clearAnimation();
		if (this instanceof PlayableItemInterface)
			((PlayableItemInterface) this).itemMediaStop(false);
	}

	public void afterLeave() {
	}

	public void unload() {
	}
}
