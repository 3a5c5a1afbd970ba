/*
 * Wraps a BaseResponse and exposes the array stored under the "domain_ShopItems" key of its data
 * object as a typed list of Domain_ShopItem. The getter rebuilds the list from the wrapped data
 * object, and the setter writes the list back into it, so the data object holds the current value.
 * Only the wrapped BaseResponse crosses a Parcel; the cached list is rebuilt on the first get
 * after unparceling.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.brabeNor.domain.Domain_ShopItem;
import com.alrevel.client.response.BaseResponse;

import java.util.List;

public class Response_QueryShopCollectionItem extends BaseResponse {
    private final boolean isTest = false;
    private BaseResponse baseResponse;
    private List<Domain_ShopItem> shopCollectionItemList;


    public Response_QueryShopCollectionItem() {
        // Field initializers leave baseResponse null at this point, so every instance built this
        // way starts with a fresh, empty BaseResponse.
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }
    }

    protected Response_QueryShopCollectionItem(Parcel in) {
        // writeToParcel stores a single value, so it is read only once
        Object value = in.readValue(BaseResponse.class.getClassLoader());
        // If the parcel held null, baseResponse stays null, and setBaseResponse must be called
        // before any has or get method.
        if (value == null) {
            return;
        }
        baseResponse = (BaseResponse) value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(baseResponse);
    }

    public static final Parcelable.Creator<Response_QueryShopCollectionItem> CREATOR = new Parcelable.Creator<Response_QueryShopCollectionItem>() {

        @Override
        public Response_QueryShopCollectionItem createFromParcel(Parcel source) {
            return new Response_QueryShopCollectionItem(source);
        }

        @Override
        public Response_QueryShopCollectionItem[] newArray(int size) {
            return new Response_QueryShopCollectionItem[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

    public boolean hasShopCollectionItemList() {
        return baseResponse.hasKey("domain_ShopItems");
    }

    public List<Domain_ShopItem> getShopCollectionItemList() {
        // The data object is read only when isTest(isTest) is false.
        if (!isTest(isTest)) {
            if (hasShopCollectionItemList()) {
                Object shopItemsObj = baseResponse.getDataJsonObj().get("domain_ShopItems");
                if (shopItemsObj != null) {
                    // Serializing and then parsing turns whatever the data object holds into new
                    // Domain_ShopItem instances. For example, a stored array of 2 items gives a
                    // fresh 2-element list on each call.
                    String jsonString = JSON.toJSONString(shopItemsObj);
                    shopCollectionItemList = JSON.parseArray(jsonString, Domain_ShopItem.class);
                }
            }
        }
        // When the key is absent, the previously cached or set list is returned unchanged.
        return shopCollectionItemList;
    }

    public void setShopCollectionItemList(List<Domain_ShopItem> shopCollectionItemList) {
        this.shopCollectionItemList = shopCollectionItemList;
        baseResponse.getDataJsonObj().put("domain_ShopItems", JSON.toJSON(shopCollectionItemList));
    }
}
