/*
 * Declares a plain View subclass with only a context constructor, adding no drawing, layout or
 * state of its own.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.view.View;

/**
 * 主题详情页课程列表item
 * 
 */
public class ECloudTopicListItemView extends View {

	public ECloudTopicListItemView(Context context) {
		super(context);
	}

}
