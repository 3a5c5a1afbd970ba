/*
 * Holds the raw server reply for this request in a nested BaseResponse and has no typed fields of
 * its own. The Parcel constructor, writeToParcel and CREATOR move that nested reply across a
 * Parcel, and getBaseResponse exposes it.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.response.BaseResponse;

public class Response_PerfectInformation extends BaseResponse {
    private final boolean isTest = false;

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so this always creates a fresh, empty BaseResponse.
     */
    public Response_PerfectInformation() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * A null value read from the parcel leaves baseResponse null rather than empty.
     */
    protected Response_PerfectInformation(Parcel in) {
        Object value = in.readValue(BaseResponse.class.getClassLoader());
        if (value != null) {
            baseResponse = (BaseResponse) value;

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(baseResponse);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Response_PerfectInformation> CREATOR = new Parcelable.Creator<Response_PerfectInformation>() {
        @Override
        public Response_PerfectInformation createFromParcel(Parcel in) {
            return new Response_PerfectInformation(in);
        }

        @Override
        public Response_PerfectInformation[] newArray(int size) {
            return new Response_PerfectInformation[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

}
