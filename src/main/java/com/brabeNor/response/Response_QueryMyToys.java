/*
 * Wraps a reply listing the user's NFC labels under "NFCLabelBeans", with the raw data in a nested
 * BaseResponse. getNfcLabelList converts that entry into Domain_NFCLabel objects on each call.
 * Only the nested reply is written to a Parcel.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.brabeNor.domain.Domain_NFCLabel;
import com.alrevel.client.response.BaseResponse;

import java.util.List;

public class Response_QueryMyToys extends BaseResponse {
    private final boolean isTest = false;
    /**
     * baseResponse 服务器返回的基础数据，非具体数据
     */

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so this always creates an empty BaseResponse for
     * hasNfcLabelList to query.
     */
    public Response_QueryMyToys() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * A null value read from the parcel leaves baseResponse null rather than empty.
     */
    protected Response_QueryMyToys(Parcel in) {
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
    public static final Parcelable.Creator<Response_QueryMyToys> CREATOR = new Parcelable.Creator<Response_QueryMyToys>() {
        @Override
        public Response_QueryMyToys createFromParcel(Parcel in) {
            return new Response_QueryMyToys(in);
        }

        @Override
        public Response_QueryMyToys[] newArray(int size) {
            return new Response_QueryMyToys[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }


    public boolean hasNfcLabelList() {
        return baseResponse.hasKey("NFCLabelBeans");
    }

    private List<Domain_NFCLabel> nfcLabelList;
    public List<Domain_NFCLabel> getNfcLabelList() {
        if (!isTest(false)) {
            // The field is cleared first, so an absent or null "NFCLabelBeans" returns null rather
            // than a stale list.
            nfcLabelList = null;
            if (hasNfcLabelList()) {
                Object obj = baseResponse.getDataJsonObj().get("NFCLabelBeans");
                if (obj != null) {
                    // Serializes the entry back to JSON text and parses it as an array; for
                    // example, three label objects become a List of three Domain_NFCLabel.
                    String jsonString = JSON.toJSONString(obj);
                    nfcLabelList = JSON.parseArray(jsonString, Domain_NFCLabel.class);
                }
            }
        }
        return nfcLabelList;
    }

    /**
     * When isTest(false) is false, a list stored here is discarded by the next getNfcLabelList
     * call, which clears the field and re-reads it.
     */
    public void setNfcLabelList(List<Domain_NFCLabel> nfcLabelList) {
        this.nfcLabelList = nfcLabelList;
    }
}
