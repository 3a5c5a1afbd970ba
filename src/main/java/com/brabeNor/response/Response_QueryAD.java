/*
 * Wraps an advertisement-list reply whose list sits in the data object under "domain_ADs".
 * getAdList converts that entry into Domain_AD objects each time it is called. Only the nested
 * BaseResponse crosses a Parcel.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.brabeNor.domain.Domain_AD;
import com.alrevel.client.response.BaseResponse;

import java.util.List;

public class Response_QueryAD extends BaseResponse {
    private final boolean isTest = false;
    /**
     * baseResponse 服务器返回的基础数据，非具体数据
     */

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so a new empty BaseResponse is always made for hasAdList to
     * query.
     */
    public Response_QueryAD() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    protected Response_QueryAD(Parcel in) {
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
    public static final Parcelable.Creator<Response_QueryAD> CREATOR = new Parcelable.Creator<Response_QueryAD>() {
        @Override
        public Response_QueryAD createFromParcel(Parcel in) {
            return new Response_QueryAD(in);
        }

        @Override
        public Response_QueryAD[] newArray(int size) {
            return new Response_QueryAD[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }


    public boolean hasAdList() {
        return baseResponse.hasKey("domain_ADs");
    }

    private List<Domain_AD> adList;
    public List<Domain_AD> getAdList() {
        if (!isTest(false)) {
            // The list is reset to null first, so a missing key or a null entry returns null
            // instead of a list from an earlier call or from setAdList.
            adList = null;
            if (hasAdList()) {
                Object obj = baseResponse.getDataJsonObj().get("domain_ADs");
                if (obj != null) {
                    // The entry is serialized back to JSON text with fastjson and then parsed as
                    // an array of Domain_AD; for example, an array of two objects becomes a List
                    // of two Domain_AD.
                    String jsonString = JSON.toJSONString(obj);
                    adList = JSON.parseArray(jsonString, Domain_AD.class);
                }
            }
        }
        return adList;
    }

    public void setAdList(List<Domain_AD> adList) {
        this.adList = adList;
    }
}
