/*
 * Runs the ordering flow. It posts onStartOutTrade to the handler, asks the server for a trade
 * number on the shared thread pool, and then posts the outcome back to the main thread. Inside
 * that final post the handler first gets onEndOutTrade, then exactly one of the no-login,
 * sign-error or pay outcomes.
 */
package com.qm.alipay;

import android.app.Activity;

import com.qm.common.ManagerInterface;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;

/**
 * 支付宝支付：先向服务器申请订单号，再进行支付。
 * 支付这一步由支付宝客户端完成，本程序中没有支付宝SDK，支付结果一律为未支付（onPayError）。
 */
public class PayUtils {

	public static void PayByAlipay(Activity act, final long suberId, final String subject, String body, final float price,
			final int outtradeType, final AlipayHandler handler, final int memberId, final String goodsId, final String addr) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.onStartOutTrade();
			}
		});
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final OutTrade outTrade = new OutTrade(suberId, price, outtradeType, memberId, goodsId, addr);
				final ResponseMessage rm = XingBookService.getInstance().getOutTradeNo(outTrade);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.onEndOutTrade();
						// A null response is reported with the fixed network-failure message.
						// Otherwise the result code picks the branch, and an OK result whose
						// outTrade still has a null trade number also counts as a sign error.
						if (rm == null) {
							handler.onSignError("网络连接失败，请稍后再试！");
						} else if (rm.getResult() == ResponseMessage.RESULT_UNLOGIN) {
							handler.onOutTradeNoLogin();
						} else if (rm.getResult() != ResponseMessage.RESULT_OK || outTrade.getOutTradeNo() == null) {
							handler.onSignError(rm.getMessage());
						} else {
							pay(outTrade, subject, handler);
						}
					}
				});
			}
		});
	}

	/** 支付步骤 */
	private static void pay(OutTrade outTrade, String subject, AlipayHandler handler) {
		// The pay step reports onPayError with a fixed message; onSignOK is not called on this
		// path.
		handler.onPayError("支付未完成");
	}
}
