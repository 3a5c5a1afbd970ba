/*
 * Holds a shop section's heading (id, title, description, index and a total count) in a BaseDomain
 * map, with cached fields mirroring it. Setters write both and store ints as decimal strings.
 * Getters, unless isTest(false) reports true, reload from the map and fall back to "" or
 * default_int for absent keys. Domain_ShopSectionItem stores one of these as a JSON string, and
 * parceling carries only the map.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.domain.BaseDomain;

public class Domain_ShopSectionTitle extends BaseDomain implements Parcelable {
	protected Domain_ShopSectionTitle(Parcel in) {
		// A new BaseDomain is created first so that its map's class can supply the class loader;
		// the map from the parcel then replaces that map.
		baseDomain = new BaseDomain();
		baseDomain.domainFields = in.readHashMap(baseDomain.domainFields.getClass().getClassLoader());
	}

	public static final Creator<Domain_ShopSectionTitle> CREATOR = new Creator<Domain_ShopSectionTitle>() {
		@Override
		public Domain_ShopSectionTitle createFromParcel(Parcel in) {
			return new Domain_ShopSectionTitle(in);
		}

		@Override
		public Domain_ShopSectionTitle[] newArray(int size) {
			return new Domain_ShopSectionTitle[size];
		}
	};

	public Domain_ShopSectionTitle() {
		if (baseDomain == null) {
			baseDomain = new BaseDomain();
		}
	}

	private final boolean isTest = false;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes one map, and the Parcel constructor reads exactly one back, so the two must
		// change together.
		dest.writeMap(baseDomain.domainFields);
	}

	public BaseDomain getBaseDomain() {
		return baseDomain;
	}

	public void setBaseDomain(BaseDomain baseDomain) {
		this.baseDomain = baseDomain;
	}

	private BaseDomain baseDomain;

	public boolean hasId() {
		return baseDomain.hasKey("id");
	}

	private String id;

	public String getId() {
		if (!isTest(false)) {
			id = hasId() ? baseDomain.domainFields.get("id").toString() : "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
		baseDomain.domainFields.put("id", id);
	}

	private String title;

	public boolean hasTitle() {
		return baseDomain.hasKey("title");
	}

	public String getTitle() {
		if (!isTest(false)) {
			title = hasTitle() ? baseDomain.domainFields.get("title").toString() : "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		baseDomain.domainFields.put("title", title);
	}

	public boolean hasDescription() {
		return baseDomain.hasKey("description");
	}

	private String description;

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

	public boolean hasIndex() {
		return baseDomain.hasKey("index");
	}

	private int index;

	public int getIndex() {
		if (!isTest(false)) {
			// The index is stored as text: setIndex(2) puts "2", which is read back here as 2.
			// Non-numeric text makes parseInt throw NumberFormatException.
			index = hasIndex() ? Integer.parseInt(baseDomain.domainFields.get("index").toString()) : default_int;
		}
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
		baseDomain.domainFields.put("index", String.valueOf(index));
	}

	public boolean hasTotalcount() {
		// Uses the key "totalCount" with a capital C, while Domain_ShopItem uses "totalcount". The
		// has, get and set methods here all agree on this spelling.
		return baseDomain.hasKey("totalCount");
	}

	private int totalcount;

	public int getTotalcount() {
		if (!isTest(false)) {
			totalcount = hasTotalcount() ? Integer.parseInt(baseDomain.domainFields.get("totalCount").toString()) : default_int;
		}
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
		baseDomain.domainFields.put("totalCount", String.valueOf(totalcount));
	}
}
