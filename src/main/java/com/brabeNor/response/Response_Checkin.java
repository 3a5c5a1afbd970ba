/*
 * Wraps the check-in reply: a nested BaseResponse holds the raw server data, and each has/get pair
 * reads one key from its data object. When isTest(false) is false, each getter overwrites its
 * field from that data on every call, so values passed to the setters last only until the next
 * get. Missing keys yield "" for strings, default_int for ints, null for the version and false for
 * unbind. Only the nested reply is written to a Parcel, and the getters derive every field from
 * it.
 */
package com.brabeNor.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabeNor.domain.Domain_Version;
import com.alrevel.client.response.BaseResponse;

public class Response_Checkin extends BaseResponse {
    private final boolean isTest = false;
    /**
     * baseResponse 服务器返回的基础数据，非具体数据
     */

    private BaseResponse baseResponse;


    /**
     * baseResponse has no initializer, so a new empty BaseResponse is always created here; every
     * has method dereferences it.
     */
    public Response_Checkin() {
        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }

    }

    /**
     * Reads the single value that writeToParcel writes; if that value is null, baseResponse stays
     * null rather than getting an empty default.
     */
    protected Response_Checkin(Parcel in) {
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
        // The cached fields such as uid or price are not written, because each getter rebuilds its
        // field from this nested reply.
        dest.writeValue(baseResponse);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Response_Checkin> CREATOR = new Parcelable.Creator<Response_Checkin>() {
        @Override
        public Response_Checkin createFromParcel(Parcel in) {
            return new Response_Checkin(in);
        }

        @Override
        public Response_Checkin[] newArray(int size) {
            return new Response_Checkin[size];
        }
    };

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }

    public boolean hasUid() {
        return baseResponse.hasKey("uid");
    }

    private String uid;//用户定位的区域标签
    public String getUid() {
        if(!isTest(false)) {
            // A missing "uid" gives an empty string, not null.
            uid = hasUid() ? baseResponse.getDataJsonObj().getString("uid") : "";
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean hasVersion_latest() {
        return baseResponse.hasKey("latestVersion");
    }

    private Domain_Version version_latest;
    public Domain_Version getVersion_latest() {
        if(!isTest(false)) {
            // The "latestVersion" entry is bound to a Domain_Version object; when the key is
            // absent the result is null, so callers must check for it.
            version_latest = hasVersion_latest() ? baseResponse.getDataJsonObj().getObject("latestVersion", Domain_Version.class) : null;
        }
        return version_latest;
    }

    public void setVersion_latest(Domain_Version version_latest) {
        this.version_latest = version_latest;
    }

    public boolean hasMid() {
        return baseResponse.hasKey("mid");
    }

    private String mid;//当前定位的区域标签
    public String getMid() {
        if(!isTest(false)) {
            mid = hasMid() ? baseResponse.getDataJsonObj().getString("mid") : "";
        }
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public boolean hasCity() {
        return baseResponse.hasKey("city");
    }

    private int city;//当前定位的城市代码
    public int getCity() {
        if(!isTest(false)) {
            // An absent "city" falls back to default_int; noticeId, price, gift, signInGolds and
            // needUpdate follow the same int fallback.
            city = hasCity() ? baseResponse.getDataJsonObj().getIntValue("city") : default_int;
        }
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public boolean hasNoticeId() {
        return baseResponse.hasKey("noticeId");
    }

    private int noticeId;  // 通知ID
    public int getNoticeId() {
        if(!isTest(false)) {
            noticeId = hasNoticeId() ? baseResponse.getDataJsonObj().getIntValue("noticeId") : default_int;
        }
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public boolean hasPrice() {
        return baseResponse.hasKey("price");
    }

    private int price;//价格
    public int getPrice() {
        if(!isTest(false)) {
            price = hasPrice() ? baseResponse.getDataJsonObj().getIntValue("price") : default_int;
        }
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean hasGift() {
        return baseResponse.hasKey("gift");
    }

    private int gift;//增加的积分或金币
    public int getGift() {
        if(!isTest(false)) {
            gift = hasGift() ? baseResponse.getDataJsonObj().getIntValue("gift") : default_int;
        }
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public boolean hasMembers() {
        return baseResponse.hasKey("members");
    }

    private String members;//新增加的社团
    public String getMembers() {
        if(!isTest(false)) {
            // "members" is read with getString, so callers receive a single string, not a parsed
            // collection.
            members = hasMembers() ? baseResponse.getDataJsonObj().getString("members") : "";
        }
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public boolean hasUnbind() {
        return baseResponse.hasKey("unbind");
    }

    private Boolean unbind;
    public Boolean getUnbind() {
        if (!isTest(false)) {
            // A missing "unbind" key yields false, not null, even though the field is a Boolean.
            unbind = hasUnbind() ? baseResponse.getDataJsonObj().getBoolean("unbind") : false;
        }
        return unbind;
    }

    public void setUnbind(Boolean unbind) {
        this.unbind = unbind;
    }

    public boolean hasIcons() {
        return baseResponse.hasKey("icon");
    }

    private String icons;
    public String getIcons() {
        if(!isTest(false)) {
            // Reads the key "icon", while the field and its methods are named icons; hasIcons
            // checks the same key.
            icons = hasIcons() ? baseResponse.getDataJsonObj().getString("icon") : "";
        }
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public boolean hasInfo() {
        return baseResponse.hasKey("info");
    }

    private String info;
    public String getInfo() {
        if(!isTest(false)) {
            info = hasInfo() ? baseResponse.getDataJsonObj().getString("info") : "";
        }
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public boolean hasSignin_gold_prompt() {
        return baseResponse.hasKey("signin_gold_prompt");
    }

    private String signin_gold_prompt;
    public String getSignin_gold_prompt() {
        if(!isTest(false)) {
            // Reads the "signin_gold_prompt" string, and an absent key gives "" like the other
            // string fields.
            signin_gold_prompt = hasSignin_gold_prompt() ? baseResponse.getDataJsonObj().getString("signin_gold_prompt") : "";
        }
        return signin_gold_prompt;
    }

    public void setSignin_gold_prompt(String signin_gold_prompt) {
        this.signin_gold_prompt = signin_gold_prompt;
    }

    public boolean hasSignInGolds() {
        return baseResponse.hasKey("signInGolds");
    }

    private int signInGolds;
    public int getSignInGolds() {
        if(!isTest(false)) {
            signInGolds = hasSignInGolds() ? baseResponse.getDataJsonObj().getIntValue("signInGolds") : default_int;
        }
        return signInGolds;
    }

    public void setSignInGolds(int signInGolds) {
        this.signInGolds = signInGolds;
    }

    public boolean hasCdn() {
        return baseResponse.hasKey("cdn");
    }

    private String cdn;
    public String getCdn() {
        if(!isTest(false)) {
            cdn = hasCdn() ? baseResponse.getDataJsonObj().getString("cdn") : "";
        }
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public boolean hasNeedUpdate() {
        return baseResponse.hasKey("needUpdate");
    }

    private int needUpdate; // 是否有版本更新
    public int getNeedUpdate() {
        if(!isTest(false)) {
            // Read as an int from "needUpdate"; an absent key gives default_int, the same as other
            // ints.
            needUpdate = hasNeedUpdate() ? baseResponse.getDataJsonObj().getIntValue("needUpdate") : default_int;
        }
        return needUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }
}
