/*
 * Builds the store/updateInfo.do request with userId and uname as strings, gender and four area
 * levels as ints, and an address string. All of them are kept as text in the queryParams map of an
 * inner BaseRequest. Int setters store String.valueOf of the value, and int getters parse it back
 * with Integer.parseInt, using default_int when the key is absent. Field names and map keys differ
 * for the area and address values, so the key in each accessor pair is what the map holds. Only
 * the map crosses a Parcel.
 */
package com.brabeNor.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.request.BaseRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 完善信息
 */
public class Request_PerfectInformation extends BaseRequest {

    private BaseRequest baseRequest ;
    public Request_PerfectInformation() {

        // Creates the inner BaseRequest if none is set yet, since the setMethod call and every
        // accessor need it.
        if (baseRequest == null) {
            baseRequest = new BaseRequest();
        }
        baseRequest.setMethod("store/updateInfo.do");
        baseRequest.setNeedSearchCondition(false);
    }


    /**
     * Rebuilds only the map. new BaseRequest() must leave queryParams non-null, because its class
     * supplies the class loader.
     */
    protected Request_PerfectInformation(Parcel in) {

        baseRequest = new BaseRequest();
        baseRequest.queryParams = in.readHashMap(baseRequest.queryParams.getClass().getClassLoader());
    }

    // 获取所有
    private void getMap(){
        // 1.根据反射拿到Request_QueryShopCollectionItem类的所有的属性/方法
        Field[] fs = Request_QueryShopCollectionItem.class.getDeclaredFields();
        Method[] ms = Request_QueryShopCollectionItem.class.getDeclaredMethods();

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

    public static final Parcelable.Creator<Request_PerfectInformation> CREATOR = new Parcelable.Creator<Request_PerfectInformation>() {
        @Override
        public Request_PerfectInformation createFromParcel(Parcel in) {
            return new Request_PerfectInformation(in);
        }

        @Override
        public Request_PerfectInformation[] newArray(int size) {
            return new Request_PerfectInformation[size];
        }
    };

    /**
     * Returning 0 means the parcel holds no file descriptors.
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

    // userId
    public boolean hasUserId(){
        return baseRequest.hasKey( "userId" );
    }
    private String userId;
    public String getUserId() {

        if(!isTest(false)) {
            // Reloaded from the map unless isTest(false) is true. An absent "userId" gives "".
            userId = hasUserId()?  baseRequest.queryParams.get("userId"):"" ;
        }
        return this.userId;

    }

    public void setUserId(String userId) {

        this.userId = userId;
        baseRequest.queryParams.put("userId", userId);
    }

    // uname
    public boolean hasUname(){
        return baseRequest.hasKey( "uname" );
    }
    private String uname;
    public String getUname() {

        if(!isTest(false)) {
            uname = hasUname()?  baseRequest.queryParams.get("uname"):"" ;
        }
        return this.uname;
    }

    public void setUname(String uname) {

        this.uname = uname;
        baseRequest.queryParams.put("uname", uname);
    }

    // 性别
    public boolean hasGender(){
        return baseRequest.hasKey( "gender" );
    }
    private int gender;
    public int getGender() {

        if(!isTest(false)) {
            // Example: setGender(1) stores "1", and this parses it back to 1. If the stored text
            // is not a decimal int, parseInt throws NumberFormatException.
            gender = hasGender()?  Integer.parseInt(baseRequest.queryParams.get("gender")):default_int ;
        }
        return this.gender;
    }

    public void setGender(int gender) {

        this.gender = gender;
        // Stored as decimal text so that every map value stays a String.
        baseRequest.queryParams.put("gender", String.valueOf(gender));
    }

    // 省
    public boolean hasLocusProvince(){
        return baseRequest.hasKey( "area1" );
    }
    /**
     * This value is kept under the key "area1", not under the field's name.
     */
    private int locus_provice;
    public int getLocus_provice() {

        if(!isTest(false)) {
            // This is the same parse as getGender. The toString call changes nothing for a String,
            // but it still requires a non-null value once hasLocusProvince is true.
            locus_provice = hasLocusProvince()?  Integer.parseInt(baseRequest.queryParams.get("area1").toString()):default_int ;
        }
        return this.locus_provice;
    }

    public void setLocus_provice(int locus_provice) {

        this.locus_provice = locus_provice;
        baseRequest.queryParams.put("area1", String.valueOf(locus_provice));
    }

    // 市
    public boolean hasLocusCity(){
        return baseRequest.hasKey( "area2" );
    }
    private int locus_city;
    public int getLocus_city() {

        if(!isTest(false)) {
            // Reads "area2". Example: setLocus_city(-5) stores "-5", which parses back to -5.
            locus_city = hasLocusCity()?  Integer.parseInt(baseRequest.queryParams.get("area2").toString()):default_int ;
        }
        return this.locus_city;
    }

    public void setLocus_city(int locus_city) {

        this.locus_city = locus_city;
        baseRequest.queryParams.put("area2", String.valueOf(locus_city));
    }

    // 区
    public boolean hasLocusDistrict(){
        return baseRequest.hasKey( "area3" );
    }
    private int locus_district;
    public int getLocus_district() {

        if(!isTest(false)) {
            // Reads "area3", the key that setLocus_district writes.
            locus_district = hasLocusDistrict()?  Integer.parseInt(baseRequest.queryParams.get("area3").toString()):default_int ;
        }
        return this.locus_district;
    }

    public void setLocus_district(int locus_district) {

        this.locus_district = locus_district;
        baseRequest.queryParams.put("area3", String.valueOf(locus_district));
    }

    // 街道
    public boolean hasLocusStreet(){
        return baseRequest.hasKey( "area4" );
    }
    private int locus_street;
    public int getLocus_street() {

        if(!isTest(false)) {
            // Reads "area4". With no such key the result is default_int, so a stored value equal
            // to default_int cannot be told apart from an unset street.
            locus_street = hasLocusStreet()?  Integer.parseInt(baseRequest.queryParams.get("area4").toString()):default_int ;
        }
        return this.locus_street;
    }

    public void setLocus_street(int locus_street) {

        this.locus_street = locus_street;
        baseRequest.queryParams.put("area4", String.valueOf(locus_street));
    }

    // 小区
    public boolean hasCommunity(){
        return baseRequest.hasKey( "address" );
    }
    private String community;
    /**
     * Paired with setCommunity, and both use the key "address". An absent key gives "".
     */
    public String getRecide() {

        if(!isTest(false)) {
            community = hasCommunity()?  baseRequest.queryParams.get("address"):"" ;
        }
        return this.community;
    }

    public void setCommunity(String community) {

        this.community = community;
        baseRequest.queryParams.put("address", community);
    }
}
