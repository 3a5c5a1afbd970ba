/*
 * Wraps a server reply that may hold an NFC label under the key "NFCLabel", keeping the raw reply
 * in a nested BaseResponse. Only that nested reply crosses a Parcel, and getDomain_nfcLabel
 * rebuilds the label from its data object each time it is called.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabeNor.domain.Domain_NFCLabel;
import com.alrevel.client.response.BaseResponse;

public class Response_BingdingNFCLabel extends BaseResponse {
    private final boolean isTest = false;

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so this check always passes and a new empty BaseResponse is
     * made, giving hasDomain_NFCLabel a non-null target.
     */
    public Response_BingdingNFCLabel() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * Reads back the one value writeToParcel wrote; a null value leaves baseResponse null, unlike
     * the no-argument constructor.
     */
    protected Response_BingdingNFCLabel(Parcel in) {
        Object value = in.readValue(BaseResponse.class.getClassLoader());
        if (value != null) {
            baseResponse = (BaseResponse) value;

        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(baseResponse);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Response_BingdingNFCLabel> CREATOR = new Parcelable.Creator<Response_BingdingNFCLabel>() {
        @Override
        public Response_BingdingNFCLabel createFromParcel(Parcel in) {
            return new Response_BingdingNFCLabel(in);
        }

        @Override
        public Response_BingdingNFCLabel[] newArray(int size) {
            return new Response_BingdingNFCLabel[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

    boolean hasDomain_NFCLabel() {
        return baseResponse.hasKey("NFCLabel");
    }

    private Domain_NFCLabel domain_nfcLabel;
    public Domain_NFCLabel getDomain_nfcLabel() {
        // When isTest(false) is false, the field is overwritten from the reply on every call,
        // which replaces any value given to setDomain_nfcLabel; a missing key gives null.
        if(!isTest(false)) {
            domain_nfcLabel = hasDomain_NFCLabel() ? baseResponse.getDataJsonObj().getObject("NFCLabel", Domain_NFCLabel.class) : null;
        }
        return domain_nfcLabel;
    }

    public void setDomain_nfcLabel(Domain_NFCLabel domain_nfcLabel) {
        this.domain_nfcLabel = domain_nfcLabel;
    }
}
