/*
 * Runs the purchase of one book. transact shows the optional progress dialog, sends the buy
 * request on the shared thread pool and posts the result to a Handler that processes it on its own
 * thread. On success the id may be recorded as purchased, the book is added to the shelf database
 * when absent, a download is requested and the callback is told. On failure the callback or a
 * toast reports insufficient balance, login trouble or the server message. The constructor reads
 * the context's application context, so context must not be null.
 */
package com.qm.xingbook.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qm.common.Constant;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.fennovo.qmpark.R;


/**
 * 书籍购买封装类
 *
 */
public class XingBookPurchase {
    public final XingBookBean book;
    public final Context context;
    private final DownloadRequestInterface downloader;
    final ITellStoryPurchase iPurchase;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so this
     * object must be created on a Looper thread such as the main thread; all callbacks and toasts
     * then run there.
     */
    final Handler handler = new PurchaseHandler(this);

    private final DatabaseHelper bookShelf;

    private final static int PAY = 0x00;

    /**
     * 初始化交易信息
     *
     * @param context    上下文对象
     * @param bo         星博对象
     * @param dl         下载接口对象
     * @param iPurchase  回调对象，可为null
     */
    public XingBookPurchase(Context context, XingBookBean bo, DownloadRequestInterface dl,
                            ITellStoryPurchase iPurchase) {
        this.context = context;
        this.book = bo;
        this.downloader = dl;
        this.iPurchase = iPurchase;
        // The shelf database helper is fetched once through the application context and reused for
        // every result.
        bookShelf = Manager.getInstance(context.getApplicationContext()).getDatabaseHelper();
    }

    /**
     * 申请购买
     *
     * @param payType 支付类型
     * @param price   购买价格
     */
    public void transact(final int payType, final int price) {
        if (iPurchase != null)
            iPurchase.showProgressDialog(context.getString(R.string.pay_doing), false);

        ManagerInterface.threadPool.execute(new Runnable() {

            @Override
            public void run() {
                int _payType = payType;
                int _price = price;
                // With pricetype 1, transact(2, 30) sends payType 1 and price 0; any other
                // pricetype passes both values through unchanged.
                if (1 == Constant.pricetype)    // 限时免费模式
                {
                    _payType = 1;
                    _price = 0;
                } else if (0 == Constant.pricetype)    // 正常模式
                {
                    _payType = payType;
                    _price = price;
                } else {
                    _payType = payType;
                    _price = price;
                }

                ResponseMessage rm;
                int ret = -1;
                Message msg = new Message();
                rm = NewParkService.gm(book.getOrid(), _payType, _price);

                // Only an HTTP 200 response sets ret to 200, after caching the thumbnail to a file
                // named by the book id; a null response or any other status keeps -1.
                if (rm != null && rm.getStatusCode() == 200) {
                    ImageHelper.img2File(book.getThumbUrl(false), book.getOrid());
                    ret = 200;
                }
                msg.what = PAY;
                msg.arg1 = ret;
                msg.obj = rm;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 购买，价格为0
     *
     * @param payType 支付类型
     */
    public void transact(int payType) {
        // Delegates with price 0, though pricetype 1 would still override the pay type.
        transact(payType, 0);
    }

    /**
     * 购买结果回调接口
     *
     */
    public interface ITellStoryPurchase {
        public void onInsufficient();    // 余额不足时回调

        public void onPaySucceed();    // 购买成功后回调

        public void showProgressDialog(String message, boolean cancelable);

        public void dismissProgressDialog();
    }

    static class PurchaseHandler extends Handler {
        /**
         * Held strongly: nothing else holds the purchase while its request runs, and a weakly held
         * one could be collected before its result is handled, leaving the dialog up.
         */
        private final XingBookPurchase ref;

        PurchaseHandler(XingBookPurchase att) {
            ref = att;
        }

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed before any branch, so it closes for every result,
            // including errors.
            XingBookPurchase att = ref;
            if (att != null) {
                if (att.iPurchase != null)
                    att.iPurchase.dismissProgressDialog();

                switch (msg.what) {
                    case PAY:
                        // arg1 is the worker's ret: 200 lets the body result code decide the
                        // outcome, and -1 only shows the network-error toast.
                        if (msg.arg1 == 200) {
                            final ResponseMessage rm = (ResponseMessage) msg.obj;
                            int code = rm.getResult();
                            // Codes 0 and 4006 both lead to the shelf and download steps, but only
                            // 0 adds the id to the purchased list.
                            if (code == 0 || code == 4006) {
                                if (code == 0) {
                                    PurchasedXingBook.add(att.book.getOrid());
                                }

                                // 书架中还没有这本书时才添加，避免重复添加
                                final XingBookShelfBean shelfTellStory = new XingBookShelfBean(att.book);
                                // The && short-circuits, so the insert runs only when the book is
                                // absent and the toast shows only if that insert fails; a book
                                // already on the shelf goes straight to the download request.
                                if (att.bookShelf.getShelfBookDownState(att.book.getOrid()) == -1
                                        && !att.bookShelf.insertShelfBook(shelfTellStory, true)) {
                                    if (att.context != null)
                                        Toast.makeText(att.context, "数据库插入失败", Toast.LENGTH_SHORT).show();

                                } else {
                                    // The response object is cast to String as the download URL,
                                    // so any other type there throws ClassCastException.
                                    final String down_url = (String) rm.getObj();
                                    shelfTellStory.setDownUrl(down_url);
                                    att.downloader.requestDownload(att.book.getOrid(), att.book.getName(),
                                            down_url, 1);

                                    if (att.iPurchase != null) att.iPurchase.onPaySucceed();

                                }

                            } else {
                                // 2030 goes to onInsufficient, or to a toast when there is no
                                // callback; 2004 and 2024 show the login toast; any other code
                                // shows the server's own message.
                                if (code == 2030) {
                                    if (att.iPurchase != null) att.iPurchase.onInsufficient();
                                    else Toast.makeText(att.context, R.string.pay_insufficient,
                                                Toast.LENGTH_SHORT).show();

                                } else if (code == 2004 || code == 2024) {
                                    Toast.makeText(att.context, R.string.unlogin, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(att.context, rm.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (msg.arg1 == -1)
                            Toast.makeText(att.context, R.string.net_connect_error, Toast.LENGTH_SHORT).show();

                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }
}
