/*
 * Wraps a BaseResponse and reads one Domain_NFCLabel from the "NFCLabel" key of its data object.
 * Only the wrapped response is written to and read from a Parcel.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabeNor.domain.Domain_NFCLabel;
import com.alrevel.client.response.BaseResponse;

public class Response_UnBingdingNFCLabel extends BaseResponse {
    private final boolean isTest = false;
    private BaseResponse baseResponse;
    private Domain_NFCLabel domain_nfcLabel;

    public Response_UnBingdingNFCLabel() {
        // The field is always null here, so a new empty BaseResponse is created.
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }
    }

    protected Response_UnBingdingNFCLabel(Parcel in) {
        // writeToParcel stores a single value, so it is read only once
        Object value = in.readValue(BaseResponse.class.getClassLoader());
        // On a null parcel value baseResponse remains null, and getDomain_nfcLabel would then need
        // setBaseResponse first.
        if (value == null) {
            return;
        }
        baseResponse = (BaseResponse) value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(baseResponse);
    }

    public static final Parcelable.Creator<Response_UnBingdingNFCLabel> CREATOR = new Parcelable.Creator<Response_UnBingdingNFCLabel>() {

        @Override
        public Response_UnBingdingNFCLabel createFromParcel(Parcel source) {
            return new Response_UnBingdingNFCLabel(source);
        }

        @Override
        public Response_UnBingdingNFCLabel[] newArray(int size) {
            return new Response_UnBingdingNFCLabel[size];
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

    public Domain_NFCLabel getDomain_nfcLabel() {
        if (!isTest(isTest)) {
            if (hasDomain_NFCLabel()) {
                // fastjson's getObject converts the stored value into a Domain_NFCLabel.
                domain_nfcLabel = baseResponse.getDataJsonObj().getObject("NFCLabel", Domain_NFCLabel.class);
            } else {
                // A missing key clears any label cached by an earlier call or by the setter.
                domain_nfcLabel = null;
            }
        }
        return domain_nfcLabel;
    }

    public void setDomain_nfcLabel(Domain_NFCLabel domain_nfcLabel) {
        // Only the field changes, not the data object. While isTest(isTest) is false, the next
        // getDomain_nfcLabel call overwrites this value with the "NFCLabel" entry, or with null.
        this.domain_nfcLabel = domain_nfcLabel;
    }
}
