/*
 * Base class for payment callbacks. It extends a Handler bound to the main looper, so Runnables
 * that PayUtils posts through it run on the UI thread. Subclasses implement the six hooks and may
 * use the activity.
 */
package com.qm.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 支付过程的回调，都在主线程执行
 */
public abstract class AlipayHandler extends Handler {

	protected final Activity activity;

	public AlipayHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	/** 开始申请订单号 */
	public abstract void onStartOutTrade();

	/** 申请订单号结束（无论成功与否） */
	public abstract void onEndOutTrade();

	/** 未登录，不能下单 */
	public abstract void onOutTradeNoLogin();

	/** 支付成功：订单号、商品名、金额 */
	public abstract void onSignOK(String outTradeNo, String subject, String totalFee);

	/** 下单失败 */
	public abstract void onSignError(String message);

	/** 支付未完成或失败 */
	public abstract void onPayError(String message);
}
