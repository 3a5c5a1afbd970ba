/*
 * Wraps a reply that may hold an NFC label under "NFCLabel", with the raw server data kept in a
 * nested BaseResponse. The Parcel constructor, writeToParcel and CREATOR carry only that nested
 * reply, and getDomain_nfcLabel converts its entry into a Domain_NFCLabel on every call.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabeNor.domain.Domain_NFCLabel;
import com.alrevel.client.response.BaseResponse;

public class Response_NFCAllowedLogin extends BaseResponse {
    private final boolean isTest = false;

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so this always creates an empty BaseResponse, which
     * hasDomain_NFCLabel needs to be non-null.
     */
    public Response_NFCAllowedLogin() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * A null value read from the parcel leaves baseResponse null.
     */
    protected Response_NFCAllowedLogin(Parcel in) {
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
    public static final Parcelable.Creator<Response_NFCAllowedLogin> CREATOR = new Parcelable.Creator<Response_NFCAllowedLogin>() {
        @Override
        public Response_NFCAllowedLogin createFromParcel(Parcel in) {
            return new Response_NFCAllowedLogin(in);
        }

        @Override
        public Response_NFCAllowedLogin[] newArray(int size) {
            return new Response_NFCAllowedLogin[size];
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
        // When isTest(false) is false, the field is replaced on every call, so a value from
        // setDomain_nfcLabel does not survive; a missing key gives null.
        if(!isTest(false)) {
            domain_nfcLabel = hasDomain_NFCLabel() ? baseResponse.getDataJsonObj().getObject("NFCLabel", Domain_NFCLabel.class) : null;
        }
        return domain_nfcLabel;
    }

    public void setDomain_nfcLabel(Domain_NFCLabel domain_nfcLabel) {
        this.domain_nfcLabel = domain_nfcLabel;
    }
}
