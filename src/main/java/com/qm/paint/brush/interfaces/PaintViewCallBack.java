package com.qm.paint.brush.interfaces;

/**
 * 画板回调
 */
public interface PaintViewCallBack {
	/** 手指按下 */
	void onTouchDown();

	/** 完成一笔 */
	void onHasDraw();
}
