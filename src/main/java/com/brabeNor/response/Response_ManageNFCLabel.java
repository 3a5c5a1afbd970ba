/*
 * Wraps a reply that may hold an NFC label under "NFCLabel", keeping the raw server data in a
 * nested BaseResponse. Only that nested reply crosses a Parcel, and getDomain_nfcLabel turns its
 * "NFCLabel" entry into a Domain_NFCLabel each time it is called.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabeNor.domain.Domain_NFCLabel;
import com.alrevel.client.response.BaseResponse;

public class Response_ManageNFCLabel extends BaseResponse {
    private final boolean isTest = false;

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so this always creates an empty BaseResponse for
     * hasDomain_NFCLabel to query.
     */
    public Response_ManageNFCLabel() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * If the parcel held null, baseResponse stays null instead of getting the empty default.
     */
    protected Response_ManageNFCLabel(Parcel in) {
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
    public static final Parcelable.Creator<Response_ManageNFCLabel> CREATOR = new Parcelable.Creator<Response_ManageNFCLabel>() {
        @Override
        public Response_ManageNFCLabel createFromParcel(Parcel in) {
            return new Response_ManageNFCLabel(in);
        }

        @Override
        public Response_ManageNFCLabel[] newArray(int size) {
            return new Response_ManageNFCLabel[size];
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
        // When isTest(false) is false, each call re-reads the reply and discards any label set
        // through setDomain_nfcLabel; an absent key gives null.
        if(!isTest(false)) {
            domain_nfcLabel = hasDomain_NFCLabel() ? baseResponse.getDataJsonObj().getObject("NFCLabel", Domain_NFCLabel.class) : null;
        }
        return domain_nfcLabel;
    }

    public void setDomain_nfcLabel(Domain_NFCLabel domain_nfcLabel) {
        this.domain_nfcLabel = domain_nfcLabel;
    }
}
