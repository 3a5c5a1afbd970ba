package com.qm.ui;

import android.content.Context;

import com.fennovo.qmpark.ui.CustomLabelView;

/**
 * 文本控件（可带图标、选项文本、边框和高亮），由调用方通过 layout(l, t, r, b) 定位。
 * 绘制与属性见 CustomLabelView。
 */
public class XbLabelView extends CustomLabelView {

	public XbLabelView(Context c) {
		super(c);
	}

	@Override
	public XbLabelView clone() {
		return (XbLabelView) copyTo(new XbLabelView(getContext()));
	}
}
