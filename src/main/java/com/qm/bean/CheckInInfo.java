/*
 * Declares the check-in result fields with their pay-type, price and update code constants, and
 * sends the check-in request. new_initWithSax fills a Request_Checkin with device details from the
 * shared identity and display helper. It then points the client at Constant.SERVER_URL_PREFIX and
 * hands the reply to the caller's callback.
 */
package com.qm.bean;

import com.brabeNor.request.Request_Checkin;
import com.qm.common.Constant;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.common.Version;
import com.alrevel.client.ALREVEL_Client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 签到信息
 *
 */
public class CheckInInfo{
    public int city;
    public long uid;
    public String info;
    public int mid;
    public int noticeId;
    /**
     * Holds one of the UPDATE_* codes; starts at UPDATE_NONE.
     */
    public int needUpdate = UPDATE_NONE;
    public String packageUrl = null;
    public Version version;

    public int price = Constant.pricetype;

    public static final int PAYTYPE_NORMAL = 0;
    public static final int PAYTYPE_FREE = 1;
    public static final int PAYTYPE_APPLE = 2;
    public static final int PAYTYPE_MM = 3;
    public static final int PAYTYPE_DIY = 4;
    public static final int PAYTYPE_UNIONPAY = 5;
    public static final int PAYTYPE_ACT = 6;

    public static final int PRICE_NORMAL = 0;
    public static final int PRICE_FREE = 1;

    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_DATA = 1;
    public static final int UPDATE_PACKAGE = 2;

    public int giftId = -1;
    public boolean needUnbind = false;
    public int signInGolds = 0;
    private static final int WHAT_NOTHING = 0;

    public String signin_gold_prompt = null;


public void new_initWithSax(ALREVEL_Client.OkHttpCallBack callBack){
    Request_Checkin request_checkin=new Request_Checkin();
    try {
        // The model is URL-encoded as UTF-8. The later setters are in the same try block, so an
        // encoding failure would leave os, loc, apn and scr unset while the request is still sent.
        request_checkin.setModel(URLEncoder.encode(Manager
                .getIdentify().getModel(), "UTF-8"));
        request_checkin.setOs(Manager.getIdentify().getOs());
        request_checkin.setLoc(Manager.getIdentify()
                .getLanguage());
        // A missing APN or screen value falls back to a fixed default rather than null.
        request_checkin.setApn(Manager.getIdentify().getApn() != null ? Manager
                .getIdentify().getApn() : "unknown");
        request_checkin.setScr(DisplayHelper.scr != null ? DisplayHelper.scr
                : "1920x1080");
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }

    ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);
    ALREVEL_Client.sendRequest(request_checkin.getBaseRequest(),null,1,callBack);
}

}
