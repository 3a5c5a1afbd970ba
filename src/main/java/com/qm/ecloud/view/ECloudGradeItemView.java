/*
 * An empty RelativeLayout subclass with only the context constructor; it adds no children or
 * behavior.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class ECloudGradeItemView extends RelativeLayout {
	public ECloudGradeItemView(Context context) {
		super(context);
	}
}
