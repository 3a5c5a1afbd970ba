/*
 * Holds one parsed server response as two JSON objects, an integer result code, a message and an
 * integer request tag, and can be passed between Android components as a Parcel. Both JSON objects
 * travel through the Parcel as JSON text and are parsed back on arrival. The getters fill in
 * defaults on first read and keep them: a missing JSON object becomes a new empty object, a
 * negative result or tag becomes 0, and a null message becomes an empty string.
 */
package com.alrevel.client.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class BaseResponse implements Parcelable {

    /**
     * The data object is the one that hasKey searches.
     */
    private JSONObject dataJsonObj, resJsonObj;
    private int result;
    private String message;

    public static final boolean default_bool = false;
    public static final String default_str = "";
    public static final Integer default_int = 0;

    // parameters for base class
    private int requestTag;

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel parcel) {
            return new BaseResponse(parcel);
        }

        @Override
        public BaseResponse[] newArray(int i) {
            return new BaseResponse[i];
        }
    };

    // for customized Parcelable
    protected BaseResponse(Parcel parcel) {
        set(JSON.parseObject(parcel.readString()), JSON.parseObject(parcel.readString()),
                parcel.readInt(), parcel.readString(), parcel.readInt());
    }

    // for customized Parcelable
    protected BaseResponse(JSONObject dataJsonObj, JSONObject resJsonObj, int result, String message, int requestTag) {
        set(dataJsonObj, resJsonObj, result, message, requestTag);
    }

    /**
     * Shared by both constructors so they assign the same five fields.
     */
    private void set(JSONObject dataJsonObj, JSONObject resJsonObj, int result, String message, int requestTag) {
        this.dataJsonObj = dataJsonObj;
        this.resJsonObj = resJsonObj;
        this.result = result;
        this.message = message;
        this.requestTag = requestTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // for customized Parcelable
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null object is still written as a string entry, so the fields after it keep their
        // positions.
        parcel.writeString(dataJsonObj != null ? dataJsonObj.toJSONString() : null);
        parcel.writeString(resJsonObj != null ? resJsonObj.toJSONString() : null);
        // The order data, res, result, message, tag must match the reads in the Parcel
        // constructor, or values land in the wrong fields.
        parcel.writeInt(result);
        parcel.writeString(message);
        parcel.writeInt(requestTag);
    }

    /**
     * Leaves result and requestTag at 0, so hasResult and hasRequestTag report true on a new
     * instance.
     */
    public BaseResponse() {
    }

    public boolean hasKey(String key) {
        // Returns false when there is no data object, without creating one.
        return dataJsonObj != null ? dataJsonObj.containsKey(key) : false;
    }

    public boolean hasDataJsonObj() {
        return dataJsonObj != null;
    }

    public JSONObject getDataJsonObj() {
        // The new empty object is stored, so afterwards hasDataJsonObj returns true and keys put
        // into the returned object stay in this response.
        if (!hasDataJsonObj()) {
            dataJsonObj = new JSONObject();
        }
        return dataJsonObj;
    }

    public void setDataJsonObj(JSONObject dataJsonObj) {
        this.dataJsonObj = dataJsonObj;
    }

    public boolean hasResJsonObj() { return resJsonObj != null; }

    public JSONObject getResJsonObj() {
        if (!hasResJsonObj()) {
            resJsonObj = new JSONObject();
        }
        return resJsonObj;
    }

    public void setResJsonObj(JSONObject resJsonObj) {
        this.resJsonObj = resJsonObj;
    }

    public boolean hasResult() {
        // Zero counts as present; only negative values count as absent. For example, a result of
        // -1 makes getResult store and return 0.
        return result >= 0;
    }

    public int getResult() {
        if (!hasResult()) {
            result = default_int;
        }
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean hasMessage() {
        return message != null;
    }

    public String getMessage() {
        if (!hasMessage()) {
            // The empty string is stored, so hasMessage returns true afterwards.
            message = default_str;
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean hasRequestTag() {
        return requestTag >= 0;
    }

    public int getRequestTag() {
        if (!hasRequestTag()) {
            requestTag = default_int;
        }
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Returns the argument unchanged and reads no state of the response.
     */
    public boolean isTest(boolean modelTest){
        return modelTest;
    }

}
