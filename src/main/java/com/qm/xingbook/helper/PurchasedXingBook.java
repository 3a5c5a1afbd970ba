/*
 * Keeps a process-wide list of purchased book ids, with synchronized lookup and adds that skip
 * duplicates. It also tracks whether the purchased list has been loaded from the server. checkData
 * sends the request only while a reload is needed or nothing has been loaded yet, and reports
 * whether loading has happened.
 */
package com.qm.xingbook.helper;

import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;

import java.util.ArrayList;

/**
 * 判断书是否购买
 *
 */
public class PurchasedXingBook {
    private static boolean isInit = false;
    private static boolean needReload = true;
    public static final ArrayList<String> purchaseds = new ArrayList<String>();

    public static synchronized boolean isPurchased(String bookId) {
        return purchaseds.contains(bookId);
    }

    public static synchronized void add(String bookId) {
        if (!purchaseds.contains(bookId))
            purchaseds.add(bookId);
    }

    /**
     * Resetting both flags makes the next checkData call ask the server again.
     */
    public static void clear() {
        purchaseds.clear();
        isInit = false;
        needReload = true;
    }

    public static boolean checkData() {
        if (needReload || !isInit) {
            final ResponseMessage rm = XingBookService.getInstance().getPurchasedBooks();
            int status = HttpClient.analyzeResponseResult(rm);
            // Status 1 marks the data loaded and stops reloads. Status 3 marks it loaded but
            // leaves needReload set, so the next call requests again. Any other status changes
            // neither flag.
            if (status == 1) {
                isInit = true;
                needReload = false;
            } else if (status == 3) {
                isInit = true;
            }
        }
        return isInit;
    }
}
