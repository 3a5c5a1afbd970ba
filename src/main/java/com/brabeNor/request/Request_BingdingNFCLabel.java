/*
 * Builds the nfc/bingdingNFCLabel.do request around its own inner BaseRequest, whose queryParams
 * map holds every parameter. Setters write both a field and the map key, and getters reload the
 * field from the map. writeToParcel sends only that map, and CREATOR rebuilds an instance from it
 * through the Parcel constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * BingdingNFCLabel请求
 */
public class Request_BingdingNFCLabel extends BaseRequest {

    private BaseRequest baseRequest ;
    public Request_BingdingNFCLabel() {

        // Creates the inner BaseRequest if none is set yet. The setMethod call and every accessor
        // below dereference it, so it must exist before any of them run.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("nfc/bingdingNFCLabel.do");
        baseRequest.setNeedSearchCondition(false);
    }


    /**
     * Restores only the map that writeToParcel wrote. It needs queryParams to be non-null after
     * new BaseRequest(), because that map's class supplies the class loader.
     */
    protected Request_BingdingNFCLabel(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }

    // 获取所有
    private void getMap(){
        // 1.根据反射拿到这个类的所有的属性/方法
        Field[] fs = Request_BingdingNFCLabel.class.getDeclaredFields();
        Method[] ms = Request_BingdingNFCLabel.class.getDeclaredMethods();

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

    /**
     * Parcelable requires this exact name, and unmarshalling goes through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Request_BingdingNFCLabel> CREATOR = new Parcelable.Creator<Request_BingdingNFCLabel>() {
        @Override
        public Request_BingdingNFCLabel createFromParcel(Parcel in) {
            return new Request_BingdingNFCLabel(in);
        }

        @Override
        public Request_BingdingNFCLabel[] newArray(int size) {
            return new Request_BingdingNFCLabel[size];
        }
    };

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

    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    private String suberId;
    @Override
    public String getSuberId() {

        // The field is refreshed from queryParams unless isTest(false) is true. There is no hasKey
        // check here, so an absent "suberId" gives whatever queryParams.get returns for a missing
        // key, unlike getnFCID.
        if(!isTest(false)) {
            suberId = baseRequest.queryParams.get("suberId");
        }
        return this.suberId;

    }

    @Override
    public void setSuberId(String suberId) {

        this.suberId = suberId;
        baseRequest.queryParams.put("suberId", suberId);

    }

    // NFCID
    public boolean hasNFCID(){
        return baseRequest.hasKey( "NFCID" );
    }
    private String nFCID;
    public String getnFCID() {

        if(!isTest(false)) {
            // Example: after setnFCID("A1") this returns "A1", while on a fresh instance hasNFCID
            // is false and it returns "".
            nFCID = hasNFCID()?  baseRequest.queryParams.get("NFCID"):"" ;
        }
        return this.nFCID;

    }

    public void setnFCID(String nFCID) {

        this.nFCID = nFCID;
        baseRequest.queryParams.put("NFCID", nFCID);
    }
}
