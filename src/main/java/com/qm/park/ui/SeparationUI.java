/*
 * A blank spacer that inflates a layout and forces it to full width and a fixed height.
 */
package com.qm.park.ui;

import android.content.Context;
import android.view.View;

import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.zhy.autolayout.AutoLinearLayout;

public class SeparationUI extends AutoLinearLayout {

    private AutoLinearLayout mainLayout;

    /**
     * The height stays 20 px unless the auto-layout scale is below 1, where it shrinks and rounds:
     * scale 0.75 gives (int)(15 + 0.5) = 15. Scales above 1 never enlarge it.
     */
    private static final int BASE_HEIGHT =
            (CommonFun.getUiScaleByAutoLayout() < 1) ? (int) (20 * CommonFun
                    .getUiScaleByAutoLayout() + 0.5) : 20;

    public SeparationUI(Context context) {
        super(context);
        mainLayout = (AutoLinearLayout) View.inflate(context, R.layout.ui_separation, null);
        mainLayout.setOrientation(AutoLinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new AutoLinearLayout.LayoutParams(
                AutoLinearLayout.LayoutParams.MATCH_PARENT, BASE_HEIGHT));
        addView(mainLayout);
    }

    public static SeparationUI setup(Context context) {
        SeparationUI separationUI = new SeparationUI(context);
        return separationUI;
    }

}
