/*
 * Holds a record keyed by NFCID in a string map inside its own BaseDomain instance. The record has
 * a name, summary, description, image address, bound target id, login flag, state and resource
 * type. Setters write a cached field and the map entry, with ints and booleans stored as strings.
 * Getters reread and parse the map unless isTest(false) returns true. Only the map goes into a
 * Parcel, so values survive a round trip only through their map entries.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.domain.BaseDomain;

public class Domain_NFCLabel extends BaseDomain implements Parcelable {
    /**是否开启测试模块的代码*/
    private final boolean isTest = false;
    /**
     * Starts at 288, but getResType rereads the map. On an instance from the no-arg constructor
     * there is no resType entry, so the first read replaces 288 with default_int.
     */
    private int resType = 288;

    /**NFC标签对应物理实体（包）的ID*/
    private String NFCID;
    private String name;//忆存名称<br>
    private String summary;//忆存的简介
    private String description;//忆存的描述<br>
    private String imgURLString;//忆存图片的地址
    private int bindedTargetID;//该NFC标签绑定到的目标id
    private boolean allowedLogin;//该NFC实体（包）是否允许用户登录
    /**
     * 该包所处状态
     */
    private int state;

    /**
     * Assigns each value through its setter, so both the cached fields and domainFields are filled;
     * resType is always 288.
     */
    private void set(String NFCID,String name,String summary,String description,
                    String imgURLString,int bindedTargetID,boolean allowedLogin,int state) {
        setNFCID(NFCID);
        setName(name);
        setSummary(summary);
        setDescription(description);
        setImgURLString(imgURLString);
        setBindedTargetID(bindedTargetID);
        setAllowedLogin(allowedLogin);
        setState(state);

        setResType(288);
    }

    private BaseDomain baseDomain;

    public BaseDomain getBaseDomain() {
        return baseDomain;
    }

    public void setBaseDomain(BaseDomain baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * Leaves the map empty, so each getter returns its missing-key default until a setter runs.
     */
    public Domain_NFCLabel() {
        if (baseDomain == null) {
            baseDomain = new BaseDomain();
        }
    }

    public Domain_NFCLabel(String NFCID,String name,String summary,String description,
                           String imgURLString,int bindedTargetID,boolean allowedLogin,int state) {
        // Creates the BaseDomain directly instead of calling this(); set then fills every key,
        // resType included.
        baseDomain = new BaseDomain();
        set(NFCID, name, summary, description, imgURLString, bindedTargetID, allowedLogin, state);
    }

    /**
     * Rebuilds only the map. The class loader comes from the class of the map a fresh BaseDomain
     * holds, so that map must be non-null.
     */
    protected Domain_NFCLabel(Parcel in) {
        baseDomain = new BaseDomain();
        baseDomain.domainFields = in.readHashMap(baseDomain.domainFields.getClass()
                .getClassLoader());
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Cached fields are not written; a receiver rebuilds them from the map through the
        // getters.
        dest.writeMap(baseDomain.domainFields);
    }

    public static final Creator<Domain_NFCLabel> CREATOR = new Creator<Domain_NFCLabel>() {
        @Override
        public Domain_NFCLabel createFromParcel(Parcel in) {
            return new Domain_NFCLabel(in);
        }

        @Override
        public Domain_NFCLabel[] newArray(int size) {
            return new Domain_NFCLabel[size];
        }
    };

    public boolean hasNFCID() {
        return baseDomain.hasKey("NFCID");
    }

    public String getNFCID() {
        if (!isTest(false)) {
            // A missing key gives "", and the cached field is overwritten in either case.
            NFCID = hasNFCID() ? baseDomain.domainFields.get("NFCID").toString() : "";
        }
        return NFCID;
    }

    public void setNFCID(String NFCID) {
        this.NFCID = NFCID;
        baseDomain.domainFields.put("NFCID", NFCID);
    }

    public boolean hasName() {
        return baseDomain.hasKey("name");
    }

    public String getName() {
        if (!isTest(false)) {
            name = hasName() ? baseDomain.domainFields.get("name").toString() : "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
        baseDomain.domainFields.put("name", name);
    }

    public boolean hasSummary() {
        return baseDomain.hasKey("summary");
    }

    public String getSummary() {
        if (!isTest(false)) {
            summary = hasSummary() ? baseDomain.domainFields.get("summary").toString() : "";
        }
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
        baseDomain.domainFields.put("summary", summary);
    }

    public boolean hasDescription() {
        return baseDomain.hasKey("description");
    }

    public String getDescription() {
        if (!isTest(false)) {
            description = hasDescription() ? baseDomain.domainFields.get("description").toString() : "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        baseDomain.domainFields.put("description", description);
    }
    
    public boolean hasImgURLString(){
        return baseDomain.hasKey("imgURLString");
    }

    public String getImgURLString() {
        if (!isTest(false)) {
            imgURLString = hasImgURLString() ? baseDomain.domainFields.get("imgURLString").toString() : "";
        }
        return imgURLString;
    }

    public void setImgURLString(String imgURLString) {
        this.imgURLString = imgURLString;
        baseDomain.domainFields.put("imgURLString", imgURLString);
    }
    
    public boolean hasBindedTargetID(){
        return baseDomain.hasKey("bindedTargetID");
    }
    
    public int getBindedTargetID() {
        if (!isTest(false)) {
            // A missing key gives default_int; otherwise the stored decimal string is parsed, so
            // "42" becomes 42. Text that is not a number makes parseInt throw
            // NumberFormatException.
            bindedTargetID = hasBindedTargetID() ? Integer.parseInt(baseDomain.domainFields.get("bindedTargetID").toString()) : default_int;
        }
        return bindedTargetID;
    }

    public void setBindedTargetID(int bindedTargetID) {
        this.bindedTargetID = bindedTargetID;
        baseDomain.domainFields.put("bindedTargetID", String.valueOf(bindedTargetID));
    }
    
    /**
     * Checks the key "allowedLogin", the same key setAllowedLogin writes.
     */
    public boolean hasIsAllowedLogin(){
        return baseDomain.hasKey("allowedLogin");
    }
    
    public boolean getIsAllowedLogin() {
        if (!isTest(false)) {
            // Boolean.parseBoolean returns true only for "true" in any letter case. A missing key
            // and any other stored text both give false; "yes", for example, gives false.
            allowedLogin = hasIsAllowedLogin() ? Boolean.parseBoolean(baseDomain.domainFields.get("allowedLogin").toString()) : false;
        }
        return allowedLogin;
    }

    public void setAllowedLogin(boolean allowedLogin) {
        this.allowedLogin = allowedLogin;
        // String.valueOf writes "true" or "false", which parseBoolean reads back unchanged.
        baseDomain.domainFields.put("allowedLogin", String.valueOf(allowedLogin));
    }

    public boolean hasState(){
        return baseDomain.hasKey("state");
    }
    
    public int getState() {
        if (!isTest(false)) {
            state = hasState() ? Integer.parseInt(baseDomain.domainFields.get("state").toString()) : default_int;
        }
        return state;
    }

    public void setState(int state) {
        this.state = state;
        baseDomain.domainFields.put("state", String.valueOf(state));
    }

    public boolean hasResType() {
        return baseDomain.hasKey("resType");
    }

    public int getResType() {
        if (!isTest(false)) {
            // With no resType entry this gives default_int, not 288. Only setResType, which set
            // calls, puts the entry.
            resType = hasResType() ? Integer.parseInt(baseDomain.domainFields.get("resType").toString()) : default_int;
        }
        return resType;
    }

    public void setResType(int resType) {
        this.resType = 288;
        baseDomain.domainFields.put("resType", String.valueOf(288));
    }
}
