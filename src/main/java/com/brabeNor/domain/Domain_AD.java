/*
 * Holds an ad's tag, id, image address and click target address in a string map inside its own
 * BaseDomain instance. Setters write both a cached field and the map entry. Getters reread the map
 * unless isTest(false) returns true, and give "" for a missing key. Only the map is written to a
 * Parcel and read back, so it is the copy that travels between components.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.domain.BaseDomain;

public class Domain_AD extends BaseDomain {
    private final boolean isTest = false;

    private String tag;
    private String id;
    /**
     *  广告图对应的url
     */
    private String imgURLString;
    /**
     * 点击广告跳转的url
     */
    private String jumpURLString;
	
    /**
     * Assigns each value through its setter, so both the cached fields and domainFields are filled.
     */
    private void set(String tag, String id, String imgURLString, String jumpURLString){
    	setTag(tag);
    	setId(id);
    	setImgURLString(imgURLString);
    	setJumpURLString(jumpURLString);
    }

    private BaseDomain baseDomain;
	
    public BaseDomain getBaseDomain() {
        return baseDomain;
	}

    public void setBaseDomain(BaseDomain baseDomain) {
        this.baseDomain = baseDomain;
	}

    /**
     * baseDomain has no initializer, so this always creates a fresh BaseDomain. The argument
     * constructor calls this() first, so the map exists before set writes to it.
     */
    public Domain_AD(){
        if (baseDomain == null) {
            baseDomain = new BaseDomain();
        }
    }

    public Domain_AD(String tag, String id, String imgURLString, String jumpURLString){
        this();
        set(tag, id, imgURLString, jumpURLString);
    }

    /**
     * Reads the map back into a new BaseDomain. The class loader comes from the class of the map a
     * fresh BaseDomain holds, so that map must be non-null.
     */
    protected Domain_AD(Parcel in) {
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
        // Only domainFields is written; after unparceling, the getters refill the cached fields
        // from it.
        dest.writeMap(baseDomain.domainFields);
	}
    public static final Parcelable.Creator<Domain_AD> CREATOR = new Parcelable.Creator<Domain_AD>() {
        @Override
        public Domain_AD createFromParcel(Parcel in) {
            return new Domain_AD(in);
        }

        @Override
        public Domain_AD[] newArray(int size) {
            return new Domain_AD[size];
        }
    };
    
    public boolean hasTag(){
        return baseDomain.hasKey("tag");
	}

    public String getTag() {
        // Each getter overwrites its cached field from the map, so whenever isTest(false) returns
        // false, the map and not the field decides the value returned.
        if (!isTest(false))
            tag = hasTag() ? baseDomain.domainFields.get("tag").toString() : "";
        return tag;
	}

    public void setTag(String tag) {
        this.tag = tag;
        baseDomain.domainFields.put("tag", tag);
	}

    public boolean hasId(){
        return baseDomain.hasKey("id");
	}

    public String getId() {
        if (!isTest(false))
            id = hasId() ? baseDomain.domainFields.get("id").toString() : "";
        return id;
	}

    public void setId(String id) {
        this.id = id;
        baseDomain.domainFields.put("id", id);
	}
    public boolean hasImgURLString(){
        return baseDomain.hasKey("imgURLString");
	}

    public String getImgURLString() {
        if (!isTest(false))
        	imgURLString = hasImgURLString() ? baseDomain.domainFields.get("imgURLString").toString() : "";
        return imgURLString;
	}

    public void setImgURLString(String imgURLString) {
        this.imgURLString = imgURLString;
        baseDomain.domainFields.put("imgURLString", imgURLString);
	}
    
    public boolean hasJumpURLString(){
        return baseDomain.hasKey("jumpURLString");
	}

    public String getJumpURLString() {
        if (!isTest(false))
        	jumpURLString = hasJumpURLString() ? baseDomain.domainFields.get("jumpURLString").toString() : "";
        return jumpURLString;
	}

    public void setJumpURLString(String jumpURLString) {
        this.jumpURLString = jumpURLString;
        baseDomain.domainFields.put("jumpURLString", jumpURLString);
	}
	
}
