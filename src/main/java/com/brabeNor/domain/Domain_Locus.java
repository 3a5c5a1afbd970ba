/*
 * Holds an area entry (id, parent id, area name, level and sort order) in a string map inside its
 * own BaseDomain instance. Setters store a cached field and the map entry, with ints stored as
 * decimal strings. Getters reread the map unless isTest(false) returns true. Parceling carries
 * only the map.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.domain.BaseDomain;

public class Domain_Locus extends BaseDomain implements Parcelable {
    private final boolean isTest = false;

    /**id*/
    private String id;
    /**父类标签id*/
    private String parentId;
    /**  地区名称*/
    private String areaname;
    /**等级*/
    private int level;
    /**排序*/
    private int sort;

    /**
     * @param id id
     * @param parentId 父类标签id
     * @param areaname 地区名称
     * @param level 等级
     * @param sort 排序
     */
    private void set(String id, String parentId, String areaname, int level, int sort){
        // Assigns each value through its setter, so both the cached fields and domainFields are
        // filled.
        setId(id);
        setParentId(parentId);
        setAreaname(areaname);
        setLevel(level);
        setSort(sort);
    }

    private BaseDomain baseDomain;

    public BaseDomain getBaseDomain() {
        return baseDomain;
    }

    public void setBaseDomain(BaseDomain baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * baseDomain has no initializer, so this always creates the BaseDomain. The argument
     * constructor calls this() first so that set has a map to write into.
     */
    public Domain_Locus(){
        if (baseDomain == null) {
            baseDomain = new BaseDomain();
        }
    }

    public Domain_Locus(String id, String parentId, String areaname, int level, int sort){
        this();
        set(id, parentId, areaname, level, sort);
    }

    /**
     * Rebuilds only the map. The class loader comes from the class of the map a fresh BaseDomain
     * holds, so that map must be non-null.
     */
    protected Domain_Locus(Parcel in) {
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
        // Cached fields are not written; after a round trip, the getters rebuild them from the
        // map.
        dest.writeMap(baseDomain.domainFields);
    }
    public static final Parcelable.Creator<Domain_Locus> CREATOR = new Parcelable.Creator<Domain_Locus>() {
        @Override
        public Domain_Locus createFromParcel(Parcel in) {
            return new Domain_Locus(in);
        }

        @Override
        public Domain_Locus[] newArray(int size) {
            return new Domain_Locus[size];
        }
    };

    public boolean hasId(){
        return baseDomain.hasKey("id");
    }

    public String getId() {
        // A missing key yields "" for the string fields, and the cached field is replaced in
        // either case.
        if (!isTest(false))
            id = hasId() ? baseDomain.domainFields.get("id").toString() : "";
        return id;
    }

    public void setId(String id) {
        this.id = id;
        baseDomain.domainFields.put("id", id);
    }

    public boolean hasParentId(){
        return baseDomain.hasKey("parentId");
    }

    public String getParentId() {
        if (!isTest(false))
            parentId = hasParentId() ? baseDomain.domainFields.get("parentId").toString() : "";
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
        baseDomain.domainFields.put("parentId", parentId);
    }

    public boolean hasAreaname(){
        return baseDomain.hasKey("areaname");
    }

    public String getAreaname() {
        if (!isTest(false))
            areaname = hasAreaname() ? baseDomain.domainFields.get("areaname").toString() : "";
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
        baseDomain.domainFields.put("areaname", areaname);
    }

    public boolean hasLevel(){
        return baseDomain.hasKey("level");
    }

    public int getLevel() {
        // A missing key gives default_int; otherwise the value is parsed. setLevel(3) stores "3"
        // and getLevel returns 3, while a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        if (!isTest(false))
            level = hasLevel() ? Integer.parseInt(baseDomain.domainFields.get("level").toString()) : default_int;
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        // The int is stored as a string, the same form the getter parses and the Parcel carries.
        baseDomain.domainFields.put("level", String.valueOf(level));
    }

    public boolean hasSort(){
        return baseDomain.hasKey("sort");
    }

    /**
     * The field is named sort, like the map key "sort".
     */
    public int getSort() {
        if (!isTest(false))
            sort = hasSort() ? Integer.parseInt(baseDomain.domainFields.get("sort").toString()) : default_int;
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
        baseDomain.domainFields.put("sort", String.valueOf(sort));
    }
}
