/*
 * Holds one shop entry as a string-keyed map inside a BaseDomain, with a cached Java field for
 * each property. Each setter writes both the cached field and the map, and stores ints as decimal
 * strings. Each getter, unless isTest(false) reports true, reads the map again: it parses ints and
 * falls back to "" or the inherited default_int when a key is absent. Parceling carries only the
 * map, so values survive the trip only because the getters rebuild the cached fields from it.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.domain.BaseDomain;

public class Domain_ShopItem extends BaseDomain implements Parcelable {
	/**
	 * Rebuilds the object from a parcel written by writeToParcel. A fresh BaseDomain is made first
	 * so that its map's class can supply the class loader, and the map read from the parcel then
	 * replaces that map.
	 */
	protected Domain_ShopItem(Parcel in) {
		baseDomain = new BaseDomain();
		baseDomain.domainFields = in.readHashMap(baseDomain.domainFields.getClass().getClassLoader());
	}

	/**
	 * Codes for resType: 0 book, 1 audio, 2 video. setResType accepts any int, so these codes are
	 * not enforced, and as instance fields they can only be read through an object.
	 */
	public final int kResType_Book = 0;
	public final int kResType_Audio = 1;
	public final int kResType_Video = 2;

	/**
	 * Lets Android unparcel this type: createFromParcel delegates to the Parcel constructor, and
	 * newArray only allocates, so every slot starts as null.
	 */
	public static final Creator<Domain_ShopItem> CREATOR = new Creator<Domain_ShopItem>() {
		@Override
		public Domain_ShopItem createFromParcel(Parcel in) {
			return new Domain_ShopItem(in);
		}

		@Override
		public Domain_ShopItem[] newArray(int size) {
			return new Domain_ShopItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only domainFields is written, not the cached fields. The Parcel constructor reads back
		// exactly this one map, so the two must stay in step.
		dest.writeMap(baseDomain.domainFields);
	}

	/**
	 * Makes sure a BaseDomain exists before any setter touches domainFields; the full constructor
	 * calls this first so that set() never meets a null baseDomain.
	 */
	public Domain_ShopItem() {
		if (baseDomain == null) {
			baseDomain = new BaseDomain();
		}
	}

	/**
	 * Builds a complete item: this() makes the backing BaseDomain, then set() fills every property
	 * except jumpURLString, which stays out of the map until setJumpURLString is called.
	 */
	public Domain_ShopItem(String id, String name, String description, String imgURLString, int state, int resType, int mi, int publisherId, String publisherName, int commentNum, int recommendNum
			, String ageSection,int totalcount) {
		this();
		set(id, name, description, imgURLString, state, resType, mi, publisherId, publisherName, commentNum, recommendNum,ageSection,totalcount);
	}

	/**
	 * Assigns each value through its setter, so both the cached fields and domainFields are filled.
	 */
	private void set(String id, String name, String description, String imgURLString, int state, int resType, int mi, int publisherId, String publisherName, int commentNum, int recommendNum,
			String ageSection,int totalcount) {
		// Each setter writes its own key, so the order of these calls does not change the result.
		setId(id);
		setName(name);
		setDescription(description);
		setImgURLString(imgURLString);
		setState(state);
		setResType(resType);
		setMi(mi);
		setPublisherId(publisherId);
		setPublisherName(publisherName);
		setCommentNum(commentNum);
		setRecommendNum(recommendNum);
		setAgeSection(ageSection);
		setTotalcount(totalcount);
	}

	private final boolean isTest = false;

	public BaseDomain getBaseDomain() {
		return baseDomain;
	}

	/**
	 * Swapping the BaseDomain replaces every stored value at once, and the cached fields are
	 * overwritten by each getter's next read of the new map.
	 */
	public void setBaseDomain(BaseDomain baseDomain) {
		this.baseDomain = baseDomain;
	}

	private BaseDomain baseDomain;

	public boolean hasId() {
		// Checks only that the key is present; the getter uses this to choose between the stored
		// value and the fallback.
		return baseDomain.hasKey("id");
	}

	private String id;

	public String getId() {
		if (!isTest(false)) {
			// Reads the map again on every call, so a value that came in by parcel or was put
			// straight into domainFields wins over the cached field. An absent key gives "".
			id = hasId() ? baseDomain.domainFields.get("id").toString() : "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
		// The map holds the reference as given, and getId later returns its toString().
		baseDomain.domainFields.put("id", id);
	}

	private String name;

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

	private String description;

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

	private String imgURLString;

	private int totalcount;

	public boolean hasImgURLString() {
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

	private int state;

	public boolean hasState() {
		return baseDomain.hasKey("state");
	}

	public int getState() {
		if (!isTest(false)) {
			// Ints travel as strings: setState(3) stores "3", and this line parses it back to 3.
			// Text that is not a decimal int makes parseInt throw NumberFormatException, and an
			// absent key returns default_int.
			state = hasState() ? Integer.parseInt(baseDomain.domainFields.get("state").toString()) : default_int;
		}
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// Stored as text, so 42 becomes "42", the form the getter's parseInt expects.
		baseDomain.domainFields.put("state", String.valueOf(state));
	}

	private int resType;

	public boolean hasResType() {
		return baseDomain.hasKey("resType");
	}

	public int getResType() {
		if (!isTest(false)) {
			resType = hasResType() ? Integer.parseInt(baseDomain.domainFields.get("resType").toString()) : default_int;
		}
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
		baseDomain.domainFields.put("resType", String.valueOf(resType));
	}

	private int mi;

	public boolean hasMi() {
		return baseDomain.hasKey("mi");
	}

	public int getMi() {
		if (!isTest(false)) {
			mi = hasMi() ? Integer.parseInt(baseDomain.domainFields.get("mi").toString()) : default_int;
		}
		return mi;
	}

	public void setMi(int mi) {
		this.mi = mi;
		baseDomain.domainFields.put("mi", String.valueOf(mi));
	}

	private String publisherName;

	public boolean hasPublisherName() {
		return baseDomain.hasKey("publisherName");
	}

	public String getPublisherName() {
		if (!isTest(false)) {
			publisherName = hasPublisherName() ? baseDomain.domainFields.get("publisherName").toString() : "";
		}
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
		baseDomain.domainFields.put("publisherName", publisherName);
	}

	private int publisherId;

	public boolean hasPublisherId() {
		return baseDomain.hasKey("publisherId");
	}

	public int getPublisherId() {
		if (!isTest(false)) {
			publisherId = hasPublisherId() ? Integer.parseInt(baseDomain.domainFields.get("publisherId").toString()) : default_int;
		}
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
		baseDomain.domainFields.put("publisherId", String.valueOf(publisherId));
	}

	private int commentNum;

	public boolean hasCommentNum() {
		return baseDomain.hasKey("commentNum");
	}

	public int getCommentNum() {
		if (!isTest(false)) {
			commentNum = hasCommentNum() ? Integer.parseInt(baseDomain.domainFields.get("commentNum").toString()) : default_int;
		}
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
		baseDomain.domainFields.put("commentNum", String.valueOf(commentNum));
	}

	private int recommendNum;

	public boolean hasRecommendNum() {
		return baseDomain.hasKey("recommendNum");
	}

	public int getRecommendNum() {
		if (!isTest(false)) {
			recommendNum = hasRecommendNum() ? Integer.parseInt(baseDomain.domainFields.get("recommendNum").toString()) : default_int;
		}
		return recommendNum;
	}

	public void setRecommendNum(int recommendNum) {
		this.recommendNum = recommendNum;
		baseDomain.domainFields.put("recommendNum", String.valueOf(recommendNum));
	}

	/**
	 * The full constructor does not set this, so only setJumpURLString or an incoming map fills
	 * it.
	 */
	private String jumpURLString;

	public boolean hasJumpURLString() {
		return baseDomain.hasKey("jumpURLString");
	}

	public String getJumpURLString() {
		if (!isTest(false)) {
			jumpURLString = hasJumpURLString() ? baseDomain.domainFields.get("jumpURLString").toString() : "";
		}
		return jumpURLString;
	}

	public void setJumpURLString(String jumpURLString) {
		this.jumpURLString = jumpURLString;
		baseDomain.domainFields.put("jumpURLString", jumpURLString);
	}
	
	private String ageSection;
	
	public boolean hasAgeSection() {
		return baseDomain.hasKey("ageSection");
	}

	public String getAgeSection() {
		if (!isTest(false)) {
			ageSection = hasAgeSection() ? baseDomain.domainFields.get("ageSection").toString() : "";
		}
		return ageSection;
	}

	public void setAgeSection(String ageSection) {
		this.ageSection = ageSection;
		baseDomain.domainFields.put("ageSection", ageSection);
	}

	public boolean hasTotalcount() {
		return baseDomain.hasKey("totalcount");
	}

	public int getTotalcount() {
		if (!isTest(false)) {
			// The key is lowercase "totalcount", unlike the "totalCount" in
			// Domain_ShopSectionTitle. An incoming map must use this spelling, or the getter falls
			// back to default_int.
			totalcount = hasTotalcount() ? Integer.parseInt(baseDomain.domainFields.get("totalcount").toString()) : default_int;
		}

		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
		baseDomain.domainFields.put("totalcount", String.valueOf(totalcount));
	}
}
