/*
 * Builds the store/getarea.do request with a single string parameter, kept under "parentid" in the
 * queryParams map of an inner BaseRequest while the Java side calls it id. setId writes the field
 * and the map, and getId reloads from the map. Only the map travels through writeToParcel and the
 * Parcel constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 地区
 */
public class Request_QueryLocusByID extends BaseRequest {

    private BaseRequest baseRequest ;
    public Request_QueryLocusByID() {

        // Creates the inner BaseRequest if none is set yet, since setMethod and the accessors
        // dereference it.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("store/getarea.do");
        baseRequest.setNeedSearchCondition(false);

    }

    /**
     * Restores only the map. new BaseRequest() must leave queryParams non-null, because its class
     * supplies the class loader.
     */
    protected Request_QueryLocusByID(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }

    // 获取所有
    private void getMap(){
        // 1.根据反射拿到这个类的所有的属性/方法
        Field[] fs = Request_QueryLocusByID.class.getDeclaredFields();
        Method[] ms = Request_QueryLocusByID.class.getDeclaredMethods();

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

    public static final Parcelable.Creator<Request_QueryLocusByID> CREATOR = new Parcelable.Creator<Request_QueryLocusByID>() {
        @Override
        public Request_QueryLocusByID createFromParcel(Parcel in) {
            return new Request_QueryLocusByID(in);
        }

        @Override
        public Request_QueryLocusByID[] newArray(int size) {
            return new Request_QueryLocusByID[size];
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

    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }
    // parentid
    public boolean hasID(){
        // Checks "parentid", the key that setId and getId use, not "id".
        return baseRequest.hasKey( "parentid" );
    }
    private String id;
    public String getId() {

        if(!isTest(false)) {
            // Reloaded unless isTest(false) is true. Example: setId("12") puts "parentid" -> "12",
            // while a fresh instance returns "".
            id = hasID()?  baseRequest.queryParams.get("parentid"):"" ;
        }
        return this.id;
    }

    public void setId(String id) {

        this.id = id;
        baseRequest.queryParams.put("parentid", id);
    }
}
