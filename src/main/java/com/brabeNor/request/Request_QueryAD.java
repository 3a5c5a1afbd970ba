/*
 * Builds the shop/ad.do request, whose single parameter tag is an int stored as decimal text under
 * "tag" in the queryParams map of an inner BaseRequest. setTag writes the field and the map, and
 * getTag parses the map value back, using default_int when it is absent. writeToParcel and CREATOR
 * move only the map across a Parcel.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Request_QueryAD extends BaseRequest {

    /**
     * An instance constant equal to 0; passing it to setTag stores "0".
     */
    public final int kTag_Shop = 0;
    private BaseRequest baseRequest ;
    public Request_QueryAD() {

        // Creates the inner BaseRequest if none is set yet, before setMethod uses it.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("shop/ad.do");
        baseRequest.setNeedSearchCondition(false);
    }

    /**
     * Puts "tag" into the query params through setTag, and getTag reloads the field from them.
     */
    public Request_QueryAD(int tag) {
        // this() must run first so that baseRequest exists before setTag writes to it.
        this();
        set(tag);
    }

    private void set(int tag){
        setTag(tag);
    }

    // 获取所有
    private void getMap(){
        // 1.根据反射拿到这个类的所有的属性/方法
        Field[] fs = Request_QueryAD.class.getDeclaredFields();
        Method[] ms = Request_QueryAD.class.getDeclaredMethods();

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
     * Restores just the map. queryParams must be non-null after new BaseRequest(), because its
     * class gives the class loader.
     */
    protected Request_QueryAD(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(baseRequest.queryParams);
    }

    public static final Parcelable.Creator<Request_QueryAD> CREATOR = new Parcelable.Creator<Request_QueryAD>() {
        @Override
        public Request_QueryAD createFromParcel(Parcel in) {
            return new Request_QueryAD(in);
        }

        @Override
        public Request_QueryAD[] newArray(int size) {
            return new Request_QueryAD[size];
        }
    };

    // 是否为测试对象
    private final boolean isTest = false;

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    // 请求商场的tag
    public boolean hasTag(){
        return baseRequest.hasKey( "tag" );
    }
    private int tag;
    public int getTag() {

        if(!isTest(false)) {
            // Example: new Request_QueryAD(3) stores "3", and this returns 3. Non-numeric text
            // makes parseInt throw NumberFormatException.
            tag = hasTag()?  Integer.parseInt(baseRequest.queryParams.get("tag").toString()):default_int ;
        }
        return this.tag;
    }

    public void setTag(int tag) {

        this.tag = tag;
        baseRequest.queryParams.put("tag", String.valueOf(tag));
    }
}
