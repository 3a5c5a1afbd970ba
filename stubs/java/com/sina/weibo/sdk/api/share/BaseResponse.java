// Stand-in for the Weibo SDK (not served): the Weibo client's answer to a request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
