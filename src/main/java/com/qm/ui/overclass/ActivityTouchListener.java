/*
 * Declares the calls a draggable page control gets from the activity: adding the dragged view to a
 * window, moving it, and handling the lift.
 */
package com.qm.ui.overclass;

/**
 * 页面中可拖出窗口的控件（如贴纸）接收 Activity 触摸事件的接口，坐标均为屏幕坐标
 */
public interface ActivityTouchListener {

	/** 抬起手指 */
	void doUp(int rawX, int rawY, boolean isUp);

	void setNoMove(boolean noMove);

	/** 是否正在拖动 */
	boolean getMovingState();

	/** 在窗口上加入拖动中的控件 */
	void windownManagerAddView(int rawX, int rawY);

	/** 拖动到新位置 */
	void DrawView(int rawX, int rawY);
}
