// Stand-in for the QQ SDK (not served): an error reported to IUiListener.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
}
