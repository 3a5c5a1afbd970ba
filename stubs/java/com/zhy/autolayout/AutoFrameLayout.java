// Stand-in for the AutoLayout library (not served): a plain FrameLayout, the type AutoLayoutActivity gives FrameLayout tags.
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutoFrameLayout extends FrameLayout {

    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
