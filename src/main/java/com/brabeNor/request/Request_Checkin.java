/*
 * Builds the checkin.do request, carrying model, os, loc, apn and scr as string entries in the
 * queryParams map of an inner BaseRequest. Callers either use the no-argument constructor and then
 * the setters, or the five-argument constructor, which runs the same setters. Each setter writes a
 * field and its map key, and each getter reloads the field from the map, so the map decides what
 * is read back. writeToParcel sends only that map, and CREATOR rebuilds an instance through the
 * Parcel constructor.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * CheckIn的请求
 */
public class Request_Checkin extends BaseRequest {

    private BaseRequest baseRequest ;
    public Request_Checkin() {

        // Creates the inner BaseRequest if none is set yet. setMethod and every accessor
        // dereference it.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("checkin.do");
        baseRequest.setNeedSearchCondition(false);
    }


    /**
     * Restores only the map written by writeToParcel. new BaseRequest() must leave queryParams
     * non-null, because its class supplies the class loader.
     */
    protected Request_Checkin(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(baseRequest.queryParams);
    }

    /**
     * Stores the values through the setters, so each also reaches queryParams. The getters
     * normally replace them from queryParams.
     */
    public Request_Checkin(String model,String os,String loc,String apn,String scr) {
        // this() must come first. Without it baseRequest is unset and the first setter in set()
        // dereferences it.
        this();
        set(model,os,loc,apn,scr);
    }

    /**
     * The order has no effect, because each setter writes a different key.
     */
    private void set(String model,String os,String loc,String apn,String scr){
        setModel(model);
        setOs(os);
        setLoc(loc);
        setApn(apn);
        setScr(scr);
    }

    // 获取所有
    private void getMap(){
        // 1.根据反射拿到Request_QueryMyToys类的所有的属性/方法
        Field[] fs = Request_QueryMyToys.class.getDeclaredFields();
        Method[] ms = Request_QueryMyToys.class.getDeclaredMethods();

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

    // 是否为测试对象
    private final boolean isTest = false;

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public void setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    // 手机屏幕
    public boolean hasScr(){
        return baseRequest.hasKey( "scr" );
    }
    private String scr;
    public String getScr() {

        // Refreshes the field from queryParams unless isTest(false) is true. A missing "scr" key
        // gives "" rather than the field's earlier value.
        if(!isTest(false)) {
            scr = hasScr()?  baseRequest.queryParams.get("scr"):"" ;
        }
        return this.scr;

    }

    public void setScr(String scr) {

        this.scr = scr;
        baseRequest.queryParams.put("scr", scr);
    }
    // 手机型号
    public boolean hasModel(){
        return baseRequest.hasKey( "model" );
    }
    private String model;
    public String getModel() {

        if(!isTest(false)) {
            model = hasModel()?  baseRequest.queryParams.get("model"):"" ;
        }
        return this.model;

    }

    public void setModel(String model) {

        this.model = model;
        baseRequest.queryParams.put("model", model);
    }

    // 手机操作系统版本
    public boolean hasOs(){
        return baseRequest.hasKey( "os" );
    }
    private String os;
    public String getOs() {

        if(!isTest(false)) {
            os = hasOs()?  baseRequest.queryParams.get("os"):"" ;
        }
        return this.os;

    }

    public void setOs(String os) {

        this.os = os;
        baseRequest.queryParams.put("os", os);
    }

    // loc 经纬度
    public boolean hasLoc(){
        return baseRequest.hasKey( "loc" );
    }
    private String loc;
    public String getLoc() {

        if(!isTest(false)) {
            // Unlike the other getters, loc has no hasLoc check. A missing key therefore yields
            // whatever queryParams.get returns for it, not "".
            loc = baseRequest.queryParams.get("loc") ;
        }
        return this.loc;

    }

    public void setLoc(String loc) {

        this.loc = loc;
        baseRequest.queryParams.put("loc", loc);
    }

    // apn(手机网络类型)
    public boolean hasApn(){
        return baseRequest.hasKey( "apn" );
    }
    private String apn;
    public String getApn() {

        if(!isTest(false)) {
            apn = hasApn()?  baseRequest.queryParams.get("apn"):"" ;
        }
        return this.apn;

    }

    public void setApn(String apn) {

        this.apn = apn;
        baseRequest.queryParams.put("apn", apn);
    }

    /**
     * Parcelable requires this exact name, and it delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Request_Checkin> CREATOR = new Parcelable.Creator<Request_Checkin>() {
        @Override
        public Request_Checkin createFromParcel(Parcel in) {
            return new Request_Checkin(in);
        }

        @Override
        public Request_Checkin[] newArray(int size) {
            return new Request_Checkin[size];
        }
    };

}
