// Stand-in for the Google VR SDK (not served): the panorama widget type, an empty FrameLayout.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VrPanoramaView extends FrameLayout {

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
