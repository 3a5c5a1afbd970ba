package com.qm.park.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qm.common.DisplayHelper;

/**
 * Lays out one thumbnail view per adapter item in a horizontal row. scrollTo then scrolls the
 * enclosing HorizontalScrollView so a chosen thumbnail sits near the screen centre.
 */
public class PaintThumbView extends LinearLayout {

    private Adapter adapter;
    HorizontalScrollView parent;

    public PaintThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintThumbView(Context context) {
        super(context);
    }

    /**
     * Each item is built with no convertView and no parent, so nothing is recycled. Every
     * thumbnail gets 3 px of side padding and 8 px above and below, which is the 6 that scrollTo
     * adds to the width.
     */
    public void setAdapter(Adapter adapter, HorizontalScrollView parent) {
        this.adapter = adapter;
        this.parent = parent;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, null);
            view.setPadding(3, 8, 3, 8);
            setOrientation(HORIZONTAL);
            addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Item 1 is measured with unspecified size as a sample width for all thumbnails, so the
     * adapter needs at least two items. Nothing happens until setAdapter has run.
     */
    public void scrollTo(final int index) {
        if (adapter != null) {
            final View listItem = adapter.getView(1, null, this);
            listItem.measure(0, 0);
            // width of one thumbnail plus its horizontal padding
            final int itemHeight = listItem.getMeasuredWidth() + 6;
            // Posted so the scroll runs after pending layout. Example: width 100, index 5, display
            // 720 gives 106*5-360 = 170. HorizontalScrollView clamps negative results to 0.
            parent.post(new Runnable() {

                @Override
                public void run() {
                    parent.scrollTo(itemHeight * index - DisplayHelper.displayWidth / 2, 0);
                }
            });
        }
    }

}
