/*
 * Holds the outcome of one server call. The client status is given at construction. The result
 * code, uid, did and sid are read from the attributes of the response root element by setResult. A
 * parser fills in a message text and a payload object. Callers compare getResult against the
 * RESULT_* codes, while the ANALYZE_* values are internal parse outcomes. setResult also spreads a
 * changed sid into the shared identity and the client's default headers, so later requests carry
 * the latest session value.
 */
package com.qm.park.net;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Manager;

import org.xml.sax.Attributes;

public class ResponseMessage {
    /* ---------------------------------- 返回码消息定义 ---------------------------------- */


    // 系统内部定义：解析错误
    public static final int ANALYZE_RESULT_ERROR = 0;
    // 系统内部定义：解析成功
    public static final int ANALYZE_RESULT_OK = 1;
    // 系统内部定义：解析有误或者失败
    public static final int ANALYZE_RESULT_FAILED = 2;
    // 系统内部定义：缓存使用成功
    public static final int ANALYZE_RESULT_CACHE_OK = 3;

    public static final int RESULT_UNKOWN_ERROR = -1;

    // 成功
    public static final int RESULT_OK = 0;

    // 参数不正确
    public static final int RESULT_PARAM_INVALID = 1006;

    public static final int RESULT_SNSLOGIN_IS_NEW = 1001001;   // 第三方登陆 但是新用户

    public static final int RESULT_UNREG = 2024;

    // 未登陆
    public static final int RESULT_UNLOGIN = 2004;

    // 该设备用户数上限
    public static final int RESULT_DEVICE_UPPERLIMIT = 2016;

    // 已经拥有该书籍。
    public static final int RESULT_HASLOAD_BOOK = 4006;

    // 错误的请求地址/uri/srvkey
    public static final int RESULT_BAD_REQUEST = 102;

    // 未被授权的权限
    public static final int RESULT_UNAUTHORIZED = 103;



    // 余额不足
    public static final int RESULT_INSUFFICIENT = 2030;

    // 用户未购买系列精彩电影
    public static final int RESULT_NO_BOOK = 4007;


    public static final int RESULT_READLOG_UPDATE_FAILED = 5000;

    // 系列精彩电影已经拥有
    public static final int RESULT_HASLOAD_SERIAL = 7007;

    // 精彩电影已经拥有
    public static final int RESULT_HASLOAD_CINEMAVIDEO = 7009;

    // 课程已经拥有
    public static final int RESULT_HASLOAD_COURSE = 8002;

    /* ---------------------------------- 返回码消息定义 ---------------------------------- */


    public static final String NET_ERROR_USECACHE_TOAST = "网络数据加载失败，请稍后再试！";
    /**
     * Shown to the user when an entered card number is of another card type. Each text tells the
     * user where in the app that card type is redeemed.
     */
    public static final String CARD_TYPEERROR_MEMBERCARD_USEINFO = "·您输入的卡号为“会员卡”卡号，请返回主界面，依次进入>>『我』>>『会员』>>『会员卡激活』，进行激活！\n·如有疑问请咨询客服（QQ：12345678、电话：400-000-0000）";
    public static final String CARD_STATEERROR_INFO = "·您输入的卡号状态有误，请提供卡号给客服进行处理（QQ：12345678、电话：400-000-0000）";
    public static final String CARD_TYPEERROR_COURSECARD_USEINFO = "·您输入的卡号为“课程卡”卡号，请返回主界面，依次进入>>『乐园（顶部中间选项）』>>『奇米课』>>『兑换』，进行课程兑换！\n·如有疑问请咨询客服（QQ：12345678、电话：400-000-0000）";
    public static final String CARD_TYPEERROR_XINGCARD_USEINFO = "·您输入的卡号为“奇米卡”卡号，请返回主界面，依次进入>>『我』>>『余额』>>『奇米卡充值』，进行充值！\n·如有疑问请咨询客服（QQ：12345678、电话：400-000-0000）";

    // 请求状态码
    private int result = RESULT_BAD_REQUEST;

    private long uid = 0;
    private String did = null;
    private String sid = null;

    private String message = null;

    /**
     * The value returned by the client request that created this object. It is separate from the
     * server result code.
     */
    private int statusCode = 0;

    /**
     * Payload whose type depends on the call. For example, ParkService stores raw element text as
     * a String.
     */
    private Object obj = null;

    private String uuidTag = null;  // uuid的标志

    public ResponseMessage(int status) {
        super();
        this.statusCode = status;
    }

    /**
     * A null attr leaves every field as it was.
     */
    public void setResult(Attributes attr) {
        if (attr != null) {
            // RESULT_BAD_REQUEST is passed as the fallback value, and 0 is passed for uid.
            result = StringUtil.toInt(attr.getValue("result"), RESULT_BAD_REQUEST);
            uid = StringUtil.toLong(attr.getValue("uid"), 0);
            did = attr.getValue("did");
            sid = attr.getValue("sid");
            // 写入最新的sid
            if (sid != null && !sid.equals(Manager.getIdentify().getSid())) {
                Manager.getIdentify().setSid(sid);
                Manager.getClient().updateDefaultHeaders("sid", sid);
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public long getUid() {
        return uid;
    }

    public String getDid() {
        return did;
    }

    public String getSid() {
        return sid;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public String getUuidTag() {
        return uuidTag;
    }

    public void setUuidTag(String uuidTag) {
        this.uuidTag = uuidTag;
    }
}
