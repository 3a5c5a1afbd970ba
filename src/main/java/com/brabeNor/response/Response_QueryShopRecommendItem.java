/*
 * Wraps a BaseResponse and exposes the array under the "domain_ShopSectionItems" key of its data
 * object as a typed list of Domain_ShopSectionItem. getShopRecommendItemList rebuilds the list
 * from the wrapped data object, and setShopRecommendItemList stores the list and writes it back
 * under the same key, so the two stay in step. Parceling writes and reads only the wrapped
 * BaseResponse, so the list field is empty after unparceling until the getter repopulates it.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.brabeNor.domain.Domain_ShopSectionItem;
import com.alrevel.client.response.BaseResponse;

import java.util.List;

public class Response_QueryShopRecommendItem extends BaseResponse {
    private final boolean isTest = false;
    private BaseResponse baseResponse;
    private List<Domain_ShopSectionItem> shopRecommendItemList;
    private String id;

    public Response_QueryShopRecommendItem() {
        // baseResponse has no initializer, so this always creates an empty BaseResponse.
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }
    }

    protected Response_QueryShopRecommendItem(Parcel in) {
        // writeToParcel stores a single value, so it is read only once
        Object value = in.readValue(BaseResponse.class.getClassLoader());
        // A null value leaves baseResponse null, and the has or get methods then need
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

    public static final Parcelable.Creator<Response_QueryShopRecommendItem> CREATOR = new Parcelable.Creator<Response_QueryShopRecommendItem>() {

        @Override
        public Response_QueryShopRecommendItem createFromParcel(Parcel source) {
            return new Response_QueryShopRecommendItem(source);
        }

        @Override
        public Response_QueryShopRecommendItem[] newArray(int size) {
            return new Response_QueryShopRecommendItem[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

    public boolean hasShopRecommendItemList() {
        return baseResponse.hasKey("domain_ShopSectionItems");
    }

    public List<Domain_ShopSectionItem> getShopRecommendItemList() {
        if (!isTest(isTest)) {
            if (hasShopRecommendItemList()) {
                Object shopSectionItemsObj = baseResponse.getDataJsonObj().get("domain_ShopSectionItems");
                if (shopSectionItemsObj != null) {
                    // The stored value is round-tripped through a JSON string so it can be parsed
                    // as Domain_ShopSectionItem. Each call yields new element objects rather than
                    // the instances passed to the setter.
                    String jsonString = JSON.toJSONString(shopSectionItemsObj);
                    shopRecommendItemList = JSON.parseArray(jsonString, Domain_ShopSectionItem.class);
                }
            }
        }
        // Without the key, or while isTest(isTest) is true, the last cached or set list is
        // returned as is.
        return shopRecommendItemList;
    }

    public void setShopRecommendItemList(List<Domain_ShopSectionItem> shopRecommendItemList) {
        this.shopRecommendItemList = shopRecommendItemList;
        // JSON.toJSON converts the list into fastjson's JSON form, so a later get can serialize
        // and parse it back.
        baseResponse.getDataJsonObj().put("domain_ShopSectionItems", JSON.toJSON(shopRecommendItemList));
    }
}
