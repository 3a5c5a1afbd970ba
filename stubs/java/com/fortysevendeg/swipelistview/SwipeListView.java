// Stand-in for the 47deg SwipeListView library (not served): a ListView whose enabled rows slide their front view left to show the back view.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Front and back views are found by the ids in the XML attributes swipeFrontView/swipeBackView, else by the
 * library's default ids swipelist_frontview/swipelist_backview. A row opens when released after moving
 * further than the move threshold; it then leaves offsetLeft pixels of the front view on screen.
 */
public class SwipeListView extends ListView {
    public static final int SWIPE_ACTION_REVEAL = 0;

    private final int frontId, backId, touchSlop;
    private float offsetLeft;
    private int moveThreshold;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private int openedPosition = INVALID_POSITION, downPosition = INVALID_POSITION;
    private View downFront;
    private float downX, downY;
    private boolean swiping;

    private final OnClickListener frontClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onClickFrontView(getPositionForView(v));
        }
    };
    private final OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onClickBackView(getPositionForView(v));
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontId = idOf(attrs, "swipeFrontView", "swipelist_frontview");
        backId = idOf(attrs, "swipeBackView", "swipelist_backview");
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int idOf(AttributeSet attrs, String attr, String defaultName) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (attr.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return getResources().getIdentifier(defaultName, "id", getContext().getPackageName());
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener == null ? new BaseSwipeListViewListener() : listener;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setMoveThresholds(int moveThreshold) {
        this.moveThreshold = moveThreshold;
    }

    public boolean hasOpened() {
        return openedPosition != INVALID_POSITION;
    }

    public void closeOpenedItems() {
        if (hasOpened()) {
            int position = openedPosition;
            openedPosition = INVALID_POSITION;
            View front = frontAt(position);
            if (front != null) {
                front.setTranslationX(0);
            }
            listener.onClosed(position, false);
        }
    }

    private View frontAt(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null || frontId == 0 ? null : row.findViewById(frontId);
    }

    /**
     * Only the adapter's enabled state decides whether a row swipes; onChangeSwipeMode, which the
     * library asks for each touched row, is never called here.
     */
    private boolean swipeable(int position) {
        ListAdapter adapter = getAdapter();
        return adapter != null && position != INVALID_POSITION && position < adapter.getCount() && adapter.isEnabled(position);
    }

    private float openShift(View front) {
        return -Math.max(0f, front.getWidth() - offsetLeft);
    }

    /** Rows are recycled: every laid-out row gets its click listeners and the slide of its own position. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            View row = getChildAt(i);
            View front = frontId == 0 ? null : row.findViewById(frontId);
            View back = backId == 0 ? null : row.findViewById(backId);
            boolean enabled = swipeable(position);
            if (front != null) {
                front.setOnClickListener(enabled ? frontClick : null);
                front.setClickable(enabled);
                if (!(swiping && front == downFront)) {
                    front.setTranslationX(position == openedPosition ? openShift(front) : 0);
                }
            }
            if (back != null) {
                back.setOnClickListener(enabled ? backClick : null);
                back.setClickable(enabled);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                downFront = swipeable(downPosition) ? frontAt(downPosition) : null;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (downFront == null) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (!swiping) {
                    if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
                        return false;
                    }
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (downPosition == openedPosition) {
                        listener.onStartClose(downPosition, false);
                    } else {
                        // The action is always reveal, and the direction flag passed to onOpened
                        // and onClosed is always false, whereas the library reports the configured
                        // action and the real swipe direction.
                        listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
                    }
                }
                float base = downPosition == openedPosition ? openShift(downFront) : 0;
                // The front view only moves left, between its open shift and zero; the library's
                // default swipe mode also lets rows be swiped to the right.
                float x = Math.max(openShift(downFront), Math.min(0f, base + dx));
                downFront.setTranslationX(x);
                listener.onMove(downPosition, x);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!swiping) {
                    return false;
                }
                swiping = false;
                boolean open = -downFront.getTranslationX() > (moveThreshold > 0 ? moveThreshold : -openShift(downFront) / 2);
                boolean wasOpen = downPosition == openedPosition;
                if (open) {
                    if (!wasOpen) {
                        closeOpenedItems();
                    }
                    openedPosition = downPosition;
                    // The front view jumps to its end position at once; the library animates
                    // opening and closing.
                    downFront.setTranslationX(openShift(downFront));
                    if (!wasOpen) {
                        listener.onOpened(downPosition, false);
                    }
                } else {
                    if (wasOpen) {
                        openedPosition = INVALID_POSITION;
                    }
                    downFront.setTranslationX(0);
                    if (wasOpen) {
                        listener.onClosed(downPosition, false);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }
}
