/*
 * Carries a response with no typed payload: it only wraps a BaseResponse. The no-argument
 * constructor creates an empty one, and the Parcel constructor restores the single value that
 * writeToParcel stores. Callers reach the wrapped response through getBaseResponse and replace it
 * with setBaseResponse.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.response.BaseResponse;

public class Response_UpdateShopCollectionItem extends BaseResponse {
    private final boolean isTest = false;
    private BaseResponse baseResponse;

    public Response_UpdateShopCollectionItem() {
        // baseResponse has no initializer, so every instance built this way gets its own empty
        // BaseResponse.
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }
    }

    protected Response_UpdateShopCollectionItem(Parcel in) {
        // writeToParcel stores a single value, so it is read only once
        Object value = in.readValue(BaseResponse.class.getClassLoader());
        // A null parcel value leaves baseResponse null, so getBaseResponse returns null until
        // setBaseResponse is called.
        if (value == null) {
            return;
        }
        baseResponse = (BaseResponse) value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(baseResponse);
    }

    public static final Parcelable.Creator<Response_UpdateShopCollectionItem> CREATOR = new Parcelable.Creator<Response_UpdateShopCollectionItem>() {

        @Override
        public Response_UpdateShopCollectionItem createFromParcel(Parcel source) {
            return new Response_UpdateShopCollectionItem(source);
        }

        @Override
        public Response_UpdateShopCollectionItem[] newArray(int size) {
            return new Response_UpdateShopCollectionItem[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }
}
