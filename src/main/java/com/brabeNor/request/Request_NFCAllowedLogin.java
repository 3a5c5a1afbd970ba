/*
 * Builds the nfc/allowedLogin.do request with string parameters "NFCID" and "allowedLogin", kept
 * in the queryParams map of an inner BaseRequest. Each setter writes its field and the map key,
 * and each getter reloads the field from the map. Only that map travels through writeToParcel and
 * the Parcel constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * NFCAllowedLogin请求
 */
public class Request_NFCAllowedLogin extends BaseRequest {

    private BaseRequest baseRequest ;
    public Request_NFCAllowedLogin() {

        // Creates the inner BaseRequest if none is set yet, since setMethod and every accessor
        // dereference it.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("nfc/allowedLogin.do");
        baseRequest.setNeedSearchCondition(false);
    }


    /**
     * Rebuilds only the map written by writeToParcel. This relies on new BaseRequest() leaving
     * queryParams non-null, because its class gives the class loader.
     */
    protected Request_NFCAllowedLogin(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }

    // 获取所有
    private void getMap(){
        // 1.根据反射拿到这个类的所有的属性/方法
        Field[] fs = Request_NFCAllowedLogin.class.getDeclaredFields();
        Method[] ms = Request_NFCAllowedLogin.class.getDeclaredMethods();

        // 2.遍历输出
        for(Field f:fs){
            System.out.println( "字段:" + f.getName() );
        }

        for(Method m:ms){
            String n = m.getName();
            if (n.contains( "set" ) ){
                System.out.println( "方法:" + n + "()" );
            }
        }
    }

    public static final Parcelable.Creator<Request_NFCAllowedLogin> CREATOR = new Parcelable.Creator<Request_NFCAllowedLogin>() {
        @Override
        public Request_NFCAllowedLogin createFromParcel(Parcel in) {
            return new Request_NFCAllowedLogin(in);
        }

        @Override
        public Request_NFCAllowedLogin[] newArray(int size) {
            return new Request_NFCAllowedLogin[size];
        }
    };

    /**
     * Returning 0 means there are no file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeMap(baseRequest.queryParams);
    }
    // 是否为测试对象
    private final boolean isTest = false;

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    /**
     * Replacing the inner object redirects every later getter and setter to the new object's
     * queryParams. The cached fields are overwritten on the next get.
     */
    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    // NFCID
    public boolean hasNFCID(){
        return baseRequest.hasKey( "NFCID" );
    }
    private String nFCID;
    public String getnFCID() {

        if(!isTest(false)) {
            // Refreshed from the map unless isTest(false) is true. Without the key the result is
            // "".
            nFCID = hasNFCID()?  baseRequest.queryParams.get("NFCID"):"" ;
        }
        return this.nFCID;

    }

    public void setnFCID(String nFCID) {

        this.nFCID = nFCID;
        baseRequest.queryParams.put("NFCID", nFCID);
    }

    public boolean hasAllowedLogin(){
        return baseRequest.hasKey( "allowedLogin" );
    }
    private String allowedLogin;
    public String getAllowedLogin() {

        if(!isTest(false)) {
            // Example: setAllowedLogin("1") puts "1", and this returns "1" until the map entry
            // changes.
            allowedLogin = hasAllowedLogin()?  baseRequest.queryParams.get("allowedLogin"):"" ;
        }
        return this.allowedLogin;

    }

    public void setAllowedLogin(String allowedLogin) {

        this.allowedLogin =allowedLogin;
        baseRequest.queryParams.put("allowedLogin", allowedLogin);
    }
}
