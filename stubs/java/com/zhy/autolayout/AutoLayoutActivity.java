// Stand-in for the AutoLayout library (not served): an Activity whose layouts get Auto* containers.
package com.zhy.autolayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoLayoutActivity extends Activity {

    /** Maps plain RelativeLayout/LinearLayout/FrameLayout tags of inflated layouts to the Auto* types. */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        switch (name) {
            case "RelativeLayout": return new AutoRelativeLayout(context, attrs);
            case "LinearLayout": return new AutoLinearLayout(context, attrs);
            case "FrameLayout": return new AutoFrameLayout(context, attrs);
            default: return super.onCreateView(name, context, attrs);
        }
    }
}
