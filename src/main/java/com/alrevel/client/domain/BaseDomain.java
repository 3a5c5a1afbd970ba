/*
 * Parcelable holder for a string-to-string map of domain fields, with a null-safe key check.
 * writeToParcel writes only the map and the Parcel constructor reads it back with readHashMap, so
 * the map is the whole serialized state.
 */
package com.alrevel.client.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BaseDomain implements Parcelable {
    public static final String default_str = "";
    public static final Integer default_int = 0;
    public static final boolean default_bool = false;
    public Map<String, String> domainFields;
    public static final Parcelable.Creator<BaseDomain> CREATOR = new Parcelable.Creator<BaseDomain>() {
        public BaseDomain createFromParcel(Parcel in) {
            return new BaseDomain(in);
        }

        public BaseDomain[] newArray(int size) {
            return new BaseDomain[size];
        }
    };

    public BaseDomain() {
        if (domainFields == null)
            domainFields = new HashMap();
    }

    protected BaseDomain(Parcel in) {
        set(in.readHashMap(HashMap.class.getClassLoader()));
    }

    /**
     * Keeps the caller's map object itself, so later changes to it show through; a null map makes
     * hasKey return false.
     */
    public BaseDomain(Map<String, String> domainFields) {
        set(domainFields);
    }

    private void set(Map<String, String> domainFields) {
        this.domainFields = domainFields;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel pl, int i) {
        pl.writeMap(domainFields);
    }

    public boolean hasKey(String key) {
        if (domainFields != null)
            return domainFields.containsKey(key);
        return false;
    }

    public boolean isTest(boolean test) {
        return test;
    }

}
