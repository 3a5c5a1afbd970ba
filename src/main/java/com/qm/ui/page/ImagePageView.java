/*
 * Stores the given page in BasePageView's page field. actOnTouch returns false, so this page never
 * claims the activity's touch events.
 */
package com.qm.ui.page;

import android.app.Activity;

import cn.tallenix.xbook.page.BasePage;

import com.qm.common.ManagerInterface;
import com.qm.reader.ReadingController;

/**
 * 图片页视图：封面、封底和正文页都用它显示
 */
public class ImagePageView extends BasePageView {

	public ImagePageView(Activity act, BasePage page, ManagerInterface manager, ReadingController controller) {
		super(act, manager, controller);
		this.page = page;
	}

	/** 图片页不处理 Activity 的触摸 */
	@Override
	public boolean actOnTouch() {
		return false;
	}
}
