/*
 * Turns purchase messages into screen callbacks. A start message shows a progress dialog that
 * outside touches do not cancel. A result message closes the dialog, then either starts the book
 * download or shows one of several toasts. As an android.os.Handler built with the default
 * constructor, it handles messages on the Looper of the thread that created it.
 */
package com.qm.ecloud.helper;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qm.ecloud.bean.ECloudBook;
import com.qm.park.net.ResponseMessage;
import com.fennovo.qmpark.R;

/**
 * 课程书领取结果处理，在创建它的(UI)线程中回调界面
 */
public class ECloudBookPurchaseHandler extends Handler {
	static final int MSG_WHAT_START = 1;
	static final int MSG_WHAT_RESULT = 2;

	private final ICourseBookPurchaseHandler callback;

	public ECloudBookPurchaseHandler(ICourseBookPurchaseHandler callback) {
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_WHAT_START:
				callback.showProgressDialog(R.string.pay_doing, false);
				break;
			case MSG_WHAT_RESULT:
				callback.dismissProgressDialog();
				ECloudBookPurchase purchase = (ECloudBookPurchase) msg.obj;
				ResponseMessage rm = purchase.rm;
				// A null reply or any HTTP status other than 200 ends with the network-error toast
				// before the result code is read.
				if (rm == null || rm.getStatusCode() != 200) {
					callback.showToast(R.string.net_connect_error, Toast.LENGTH_SHORT);
					break;
				}
				int code = rm.getResult();
				// 领取成功或课程已经拥有都可以下载
				if (code == ResponseMessage.RESULT_OK || code == ResponseMessage.RESULT_HASLOAD_COURSE) {
					callback.downLoadBook(purchase.book);
				} else if (code == ResponseMessage.RESULT_INSUFFICIENT) {
					callback.showToast(R.string.pay_insufficient, Toast.LENGTH_SHORT);
				} else if (code == ResponseMessage.RESULT_UNLOGIN || code == ResponseMessage.RESULT_UNREG) {
					callback.showToast(R.string.unlogin, Toast.LENGTH_SHORT);
				} else {
					// Any other result code shows the server's own message text unchanged.
					callback.showToast(rm.getMessage(), Toast.LENGTH_SHORT);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}

	/**
	 * Implemented by the screen that owns the dialog and the download logic. Every method here is
	 * called from handleMessage on the handler's thread.
	 */
	public interface ICourseBookPurchaseHandler {
		void showToast(String msg, int duration);

		void showToast(int resId, int duration);

		void showProgressDialog(int resId, boolean outsideTouchCancel);

		void downLoadBook(ECloudBook book);

		void dismissProgressDialog();
	}
}
