/*
 * Builds the nfc/manageNFCLabel.do request with two string parameters, "NFCID" and "suberId", held
 * in the queryParams map of an inner BaseRequest. Setters write a field and the map key, and
 * getters reload the field from the map. writeToParcel and CREATOR move only that map across a
 * Parcel.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Request_ManageNFCLabel extends BaseRequest {


    private BaseRequest baseRequest ;
    public Request_ManageNFCLabel() {

        // Creates the inner BaseRequest if none is set yet, before setMethod and every accessor
        // dereference it.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("nfc/manageNFCLabel.do");
        baseRequest.setNeedSearchCondition(false);
    }


    /**
     * Restores just the map. queryParams must be non-null after new BaseRequest(), because its
     * class provides the class loader.
     */
    protected Request_ManageNFCLabel(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }


    // 获取所有
    private void getMap(){
        // 1.根据反射拿到这个类的所有的属性/方法
        Field[] fs = Request_ManageNFCLabel.class.getDeclaredFields();
        Method[] ms = Request_ManageNFCLabel.class.getDeclaredMethods();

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

    public static final Parcelable.Creator<Request_ManageNFCLabel> CREATOR = new Parcelable.Creator<Request_ManageNFCLabel>() {
        @Override
        public Request_ManageNFCLabel createFromParcel(Parcel in) {
            return new Request_ManageNFCLabel(in);
        }

        @Override
        public Request_ManageNFCLabel[] newArray(int size) {
            return new Request_ManageNFCLabel[size];
        }
    };

    /**
     * Returning 0 means the parcel carries no file descriptors.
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
            // Reloads from the map unless isTest(false) is true. A missing "NFCID" gives "", for
            // example on a fresh instance.
            nFCID = hasNFCID()?  baseRequest.queryParams.get("NFCID"):"" ;
        }
        return this.nFCID;

    }

    public void setnFCID(String nFCID) {

        this.nFCID = nFCID;
        baseRequest.queryParams.put("NFCID", nFCID);
    }

    private String suberId;
    @Override
    public String getSuberId() {

        if(!isTest(false)) {
            // There is no hasKey check here, so an absent "suberId" returns whatever
            // queryParams.get gives for a missing key instead of "".
            suberId = baseRequest.queryParams.get("suberId");
        }
        return this.suberId;

    }

    @Override
    public void setSuberId(String suberId) {

        this.suberId = suberId;
        baseRequest.queryParams.put("suberId", suberId);

    }
}
