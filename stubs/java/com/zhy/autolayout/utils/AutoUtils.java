// Stand-in for the AutoLayout library (not served): the app sizes its views itself, so autoSize leaves them as they are.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void autoSize(View view) {
    }
}
