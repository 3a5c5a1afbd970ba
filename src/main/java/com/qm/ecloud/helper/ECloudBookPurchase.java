/*
 * Runs one claim request for a book off the UI thread. transact posts a start message, then calls
 * ECloudService.buy on a pool thread, stores the reply in rm and posts this object as the result.
 * The handler then reads book and rm back from the object.
 */
package com.qm.ecloud.helper;

import com.qm.common.ManagerInterface;
import com.qm.ecloud.bean.ECloudBook;
import com.qm.ecloud.service.ECloudService;
import com.qm.park.net.ResponseMessage;

/**
 * 课程书领取封装类：首次下载前向服务器申请，结果交给ECloudBookPurchaseHandler处理
 */
public class ECloudBookPurchase {
	/**
	 * Package-private so ECloudBookPurchaseHandler can pass the book to downLoadBook after a
	 * successful reply.
	 */
	final ECloudBook book;
	private final ECloudBookPurchaseHandler handler;
	/** 服务器返回，网络失败时为null */
	ResponseMessage rm;

	public ECloudBookPurchase(ECloudBook book, ECloudBookPurchaseHandler handler) {
		this.book = book;
		this.handler = handler;
	}

	/**
	 * 申请领取，请求在线程池中执行
	 */
	public void transact() {
		handler.sendEmptyMessage(ECloudBookPurchaseHandler.MSG_WHAT_START);
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// buy returns null when the HTTP result cannot be parsed; the handler treats that
				// null as a network error.
				rm = ECloudService.getInstance().buy(book.getOrid());
				handler.obtainMessage(ECloudBookPurchaseHandler.MSG_WHAT_RESULT, ECloudBookPurchase.this).sendToTarget();
			}
		});
	}
}
