/*
 * Lays out children left to right in wrapping rows, keeping each child at the natural size that
 * onMeasure gets by measuring it unconstrained. onLayout makes two passes over the children. The
 * first pass groups them into rows and records each row's height in lineHs, its width in lineWs
 * and the running height of closed rows in linesH. The second pass repeats the same wrap test,
 * offsets each row using those lists and places the children. paddingH and paddingV are the gaps
 * between children and between rows, gravity aligns each row horizontally, and layout_gravity
 * places the block of rows vertically.
 */
package com.qm.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FixGridLayout extends ViewGroup {
    public int paddingH = 5;
    public int paddingV = 5;
    public int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    public int layout_gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

    public FixGridLayout(Context context) {
        super(context);
    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l - getPaddingLeft() - getPaddingRight();
        final int height = b - t - getPaddingTop() - getPaddingBottom();

        // 每行高度、宽度集
        ArrayList<Integer> childHs = new ArrayList<Integer>();
        ArrayList<Integer> childWs = new ArrayList<Integer>();
        ArrayList<Integer> lineHs = new ArrayList<Integer>();
        ArrayList<Integer> lineWs = new ArrayList<Integer>();
        int linesH = 0;

        int count = getChildCount();
        int temp_lineH = 0;
        int temp_lineW = 0;
        int temp_maxW = 0;

        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);

            int w = childView.getMeasuredWidth();
            int h = childView.getMeasuredHeight();

            childHs.add(h);
            childWs.add(w);

            // temp_lineH is the tallest child in the current row plus paddingV; once it, the rows
            // so far and a trailing gap would exceed height, planning stops and the remaining
            // children get no row.
            if (paddingV + h > temp_lineH) {
                temp_lineH = h + paddingV;
                if (temp_lineH + linesH + paddingV > height) {
                    linesH += paddingV;
                    break;
                }
            }

            // A child that would push the row past width, counting a gap on each side, starts a
            // new row unless the row is empty, so an over-wide child still gets a row of its own.
            // With width 100, paddingH 5 and three children 40 wide, the row grows to 45, then 90,
            // then 10+40+90 = 140 > 100, so the row closes at width 95 and the third child opens a
            // row of 45.
            if (temp_lineW > 0 && paddingH * 2 + w + temp_lineW > width) {
                lineHs.add(temp_lineH);
                lineWs.add(temp_lineW + paddingH);

                if (temp_lineW + paddingH > temp_maxW) {
                    temp_maxW = temp_lineW + paddingH;
                }
                linesH += temp_lineH;

                temp_lineW = paddingH + w;
                temp_lineH = h + paddingV;
            } else {
                temp_lineW += paddingH + w;
            }
        }

        // Records the final row; its height is not added to linesH.
        if (temp_lineW > 0) {
            lineHs.add(temp_lineH);
            lineWs.add(temp_lineW + paddingH);
        }
        // 定位
        if (lineWs.size() == 0)
            return;
        int top_offset = 0;

        int top = 0, left = 0;
        // Gravity.TOP and Gravity.BOTTOM include the CENTER_VERTICAL bit, so a centered value must
        // not match them; the full-mask equality tests ensure it does not. The same holds for
        // START and END against CENTER_HORIZONTAL.
        if((layout_gravity & Gravity.TOP) == Gravity.TOP) {
            top = top_offset;
        } else if((layout_gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            top = (height - top_offset) - linesH;
        } else if((layout_gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            top = top_offset + ((height - top_offset) - linesH) / 2;
        }

        // the horizontal layout_gravity offset is computed but not applied; rows start at 0
        int alignedLeft = 0;
        if((layout_gravity & Gravity.START) == Gravity.START) {
            alignedLeft = 0;
        } else if((layout_gravity & Gravity.END) == Gravity.END) {
            alignedLeft = width - temp_maxW;
        } else if((layout_gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            alignedLeft = (width - temp_maxW) / 2;
        }
        left = 0;

        top += paddingV;

        int lindex = 0;
        int rowW = 0;
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);

            int w = childView.getMeasuredWidth();
            int h = childView.getMeasuredHeight();

            // left is 0 only at the start of a row, where the row's recorded width sets its
            // offset. Continuing the example with centered gravity, row one starts at (100-95)/2 =
            // 2, so its children land at 7..47 and 52..92.
            if(left == 0) {
                if((gravity & Gravity.START) == Gravity.START) {
                    left += 0;
                } else if((gravity & Gravity.END) == Gravity.END) {
                    left += width - lineWs.get(lindex);
                } else if((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                    left += (width - lineWs.get(lindex)) / 2;
                }
                if(lindex > 0) {
                    top += lineHs.get(lindex - 1);
                }
            }
            // 进行定位
            left = left + paddingH;

            // This repeats the first pass's wrap test, so the rows match those recorded; on a
            // wrap, i-- makes the loop revisit this child as the first of the next row, using the
            // next lineWs entry and adding the previous row's height to top.
            if (rowW > 0 && paddingH * 2 + w + rowW > width) {
                left = 0;
                rowW = 0;
                lindex++;
                i--;
            } else {
                childView.layout(left, top, left + w, top + h);
                left += w;
                rowW += paddingH + w;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            // A measure spec of 0 means UNSPECIFIED with size 0, so each child reports its natural
            // size, which onLayout uses as is; super.onMeasure sizes this view from its own specs
            // alone.
            child.measure(0, 0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
