/*
 * Holds a record of eight properties (code, id, info, lab, mini, miniUpdate, name, url) in a
 * BaseDomain map, with a cached field for each. Setters write both the field and the map, turning
 * ints into decimal strings. Getters, unless isTest(false) reports true, read the map again and
 * fall back to "" or default_int when a key is absent. Map values are used here directly as
 * Strings, and parceling writes and reads only that map.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrevel.client.domain.BaseDomain;

public class Domain_Version extends BaseDomain implements Parcelable {
	/**
	 * Reads back the single map that writeToParcel writes. The cached fields keep Java defaults (0
	 * or null) until a getter reloads them.
	 */
	protected Domain_Version(Parcel in) {
		baseDomain = new BaseDomain();
		baseDomain.domainFields = in.readHashMap(baseDomain.domainFields.getClass().getClassLoader());
	}

	public static final Creator<Domain_Version> CREATOR = new Creator<Domain_Version>() {
		@Override
		public Domain_Version createFromParcel(Parcel in) {
			return new Domain_Version(in);
		}

		@Override
		public Domain_Version[] newArray(int size) {
			return new Domain_Version[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(baseDomain.domainFields);
	}

	public Domain_Version() {
		if (baseDomain == null) {
			baseDomain = new BaseDomain();
		}
	}

	/**
	 * Fills every property; this() must run first so that set() finds a BaseDomain to write into.
	 */
	public Domain_Version(int code, int id, String info, String lab, int mini, String miniUpdate, String name, String url) {
		this();
		set(code, id, info, lab, mini, miniUpdate, name, url);
	}

	/**
	 * Assigns the cached fields and puts each value into domainFields.
	 */
	private void set(int code, int id, String info, String lab, int mini, String miniUpdate, String name, String url) {
		setCode(code);
		setId(id);
		setInfo(info);
		setLab(lab);
		setMini(mini);
		setMiniUpdate(miniUpdate);
		setName(name);
		setUrl(url);
	}

	private final boolean isTest = false;

	public BaseDomain getBaseDomain() {
		return baseDomain;
	}

	public void setBaseDomain(BaseDomain baseDomain) {
		this.baseDomain = baseDomain;
	}

	private BaseDomain baseDomain;

	public boolean hasCode() {
		return baseDomain.hasKey("code");
	}

	private int code;

	public int getCode() {
		// In test mode the cached value is returned untouched. Otherwise the map wins, so if
		// setCode(5) is followed by a direct change of the map value to "7", this returns 7.
		if (isTest(false)) {
			return code;
		}
		// parseInt takes the map value as a String without toString(): text such as "12" gives 12,
		// and non-numeric text throws NumberFormatException.
		code = hasCode() ? Integer.parseInt(baseDomain.domainFields.get("code")) : default_int;
		return code;
	}

	public void setCode(int code) {
		this.code = code;
		// Ints go into the map as text, so 3 becomes "3", which the getter parses back.
		baseDomain.domainFields.put("code", String.valueOf(code));
	}

	public boolean hasId() {
		return baseDomain.hasKey("id");
	}

	private int id;

	public int getId() {
		if (!isTest(false)) {
			id = hasId() ? Integer.parseInt(baseDomain.domainFields.get("id")) : default_int;
		}
		return id;
	}

	public void setId(int id) {
		this.id = id;
		baseDomain.domainFields.put("id", String.valueOf(id));

	}

	public boolean hasInfo() {
		return baseDomain.hasKey("info");
	}

	private String info;

	public String getInfo() {
		if (!isTest(false)) {
			info = hasInfo() ? baseDomain.domainFields.get("info").toString() : "";
		}
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
		baseDomain.domainFields.put("info", info);
	}

	public boolean hasLab() {
		return baseDomain.hasKey("lab");
	}

	private String lab;

	public String getLab() {
		if (!isTest(false)) {
			lab = hasLab() ? baseDomain.domainFields.get("lab").toString() : "";
		}
		return lab;
	}

	public void setLab(String lab) {
		this.lab = lab;
		baseDomain.domainFields.put("lab", lab);
	}

	public boolean hasMini() {
		return baseDomain.hasKey("mini");
	}

	private int mini;

	public int getMini() {
		if (!isTest(false)) {
			mini = hasMini() ? Integer.parseInt(baseDomain.domainFields.get("mini")) : default_int;
		}
		return mini;
	}

	public void setMini(int mini) {
		this.mini = mini;
		baseDomain.domainFields.put("mini", String.valueOf(mini));
	}

	public boolean hasMiniUpdate() {
		return baseDomain.hasKey("miniUpdate");
	}

	private String miniUpdate;

	public String getMiniUpdate() {
		if (!isTest(false)) {
			// The map value is returned without conversion, since the map hands back Strings here.
			miniUpdate = hasMiniUpdate() ? baseDomain.domainFields.get("miniUpdate") : "";
		}
		return miniUpdate;
	}

	public void setMiniUpdate(String miniUpdate) {
		this.miniUpdate = miniUpdate;
		baseDomain.domainFields.put("miniUpdate", miniUpdate);
	}

	public boolean hasName() {
		return baseDomain.hasKey("name");
	}

	private String name;

	public String getName() {
		if (!isTest(false)) {
			name = hasName() ? baseDomain.domainFields.get("name") : "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
		baseDomain.domainFields.put("name", name);
	}

	public boolean hasUrl() {
		return baseDomain.hasKey("url");
	}

	private String url;

	public String getUrl() {
		if (!isTest(false)) {
			url = hasUrl() ? baseDomain.domainFields.get("url") : "";
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		baseDomain.domainFields.put("url", url);
	}

}
