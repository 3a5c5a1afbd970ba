/*
 * Wraps a reply that lists locus areas under the key "areas", which getLocusList turns into
 * Domain_Locus objects. setLocusList writes both its field and the nested reply's data object.
 * Only the nested BaseResponse is written to a Parcel.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.brabeNor.domain.Domain_Locus;
import com.alrevel.client.response.BaseResponse;

import java.util.List;

public class Response_QueryLocusByID extends BaseResponse {
    private final boolean isTest = false;
    /**
     * baseResponse 服务器返回的基础数据，非具体数据
     */

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so a fresh empty BaseResponse is always created;
     * setLocusList and hasLocusList both dereference it.
     */
    public Response_QueryLocusByID() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * A null value read from the parcel leaves baseResponse null.
     */
    protected Response_QueryLocusByID(Parcel in) {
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
    public static final Parcelable.Creator<Response_QueryLocusByID> CREATOR = new Parcelable.Creator<Response_QueryLocusByID>() {
        @Override
        public Response_QueryLocusByID createFromParcel(Parcel in) {
            return new Response_QueryLocusByID(in);
        }

        @Override
        public Response_QueryLocusByID[] newArray(int size) {
            return new Response_QueryLocusByID[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    /**
     * Replacing the reply also changes where getLocusList reads "areas" and where setLocusList
     * writes it.
     */
    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }
    public boolean hasLocusList() {
        return baseResponse.hasKey("areas");
    }

    private List<Domain_Locus> locusList;
    public List<Domain_Locus> getLocusList() {
        if (!isTest(false)) {
            // The field is not cleared first, so when "areas" is absent or null, the last list
            // held in the field is returned unchanged.
            if (hasLocusList()) {
                Object obj =baseResponse.getDataJsonObj().get("areas");
                if(obj != null) {
                    // The entry is round-tripped through JSON text so that fastjson can bind each
                    // element to a Domain_Locus object.
                    String jsonString = JSON.toJSONString(obj);
                    locusList = JSON.parseArray(jsonString, Domain_Locus.class);
                }
            }
        }
        return locusList;
    }

    public void setLocusList(List<Domain_Locus> locusList) {
        this.locusList = locusList;
        // Unlike the other setters this also writes the list into the data object under "areas",
        // as a JSON array. The next getLocusList reads from there rather than from the field.
        baseResponse.getDataJsonObj().put("areas", JSON.toJSON(locusList));
    }
}
