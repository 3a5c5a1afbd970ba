/*
 * Holds one shop section: a title object and a list of shop items, each kept in the BaseDomain map
 * as a fastjson string. Setters serialize into the map and cache the object, while getters, unless
 * isTest(false) reports true, parse the string again on every call. The map is the source of
 * truth, and parceling carries only the map.
 */
package com.brabeNor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alrevel.client.domain.BaseDomain;

import java.util.List;

public class Domain_ShopSectionItem extends BaseDomain implements Parcelable {
	/**
	 * Restores the map written by writeToParcel; the nested title and list come back as the JSON
	 * strings they were stored as.
	 */
	protected Domain_ShopSectionItem(Parcel in) {
		baseDomain = new BaseDomain();
		baseDomain.domainFields = in.readHashMap(baseDomain.domainFields.getClass().getClassLoader());
	}

	public static final Creator<Domain_ShopSectionItem> CREATOR = new Creator<Domain_ShopSectionItem>() {
		@Override
		public Domain_ShopSectionItem createFromParcel(Parcel in) {
			return new Domain_ShopSectionItem(in);
		}

		@Override
		public Domain_ShopSectionItem[] newArray(int size) {
			return new Domain_ShopSectionItem[size];
		}
	};

	public Domain_ShopSectionItem() {
		if (baseDomain == null) {
			baseDomain = new BaseDomain();
		}
	}

	private final boolean isTest = false;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(baseDomain.domainFields);
	}

	public BaseDomain getBaseDomain() {
		return baseDomain;
	}

	public void setBaseDomain(BaseDomain baseDomain) {
		this.baseDomain = baseDomain;
	}

	private BaseDomain baseDomain;

	public boolean hasSectionTitle() {
		return baseDomain.hasKey("sectionTitle");
	}

	private Domain_ShopSectionTitle sectionTitle;

	public Domain_ShopSectionTitle getSectionTitle() {
		if (isTest(false)) {
			return sectionTitle;
		}
		if (!hasSectionTitle()) {
			return sectionTitle;
		}
		Object string = baseDomain.domainFields.get("sectionTitle");
		if (string == null) {
			return sectionTitle;
		}
		// The map value must be a String here, because any other type makes this cast throw
		// ClassCastException.
		String sectionTitleStr = (String) string;
		sectionTitle = JSON.parseObject(sectionTitleStr, Domain_ShopSectionTitle.class);
		return sectionTitle;
	}

	public void setSectionTitle(Domain_ShopSectionTitle sectionTitle) {
		this.sectionTitle = sectionTitle;
		baseDomain.domainFields.put("sectionTitle", JSON.toJSONString(sectionTitle));
	}

	public boolean hasShopItemList() {
		return baseDomain.hasKey("shopItemList");
	}

	private List<Domain_ShopItem> shopItemList;

	public List<Domain_ShopItem> getShopItemList() {
		if (isTest(false)) {
			return shopItemList;
		}
		if (!hasShopItemList()) {
			return shopItemList;
		}
		Object string = baseDomain.domainFields.get("shopItemList");
		if (string == null) {
			return shopItemList;
		}
		String shopItemListStr = JSON.toJSONString(string);
		shopItemListStr = (String) string;
		// Each call parses a new list of new Domain_ShopItem objects. Changes made to a returned
		// list or to its items reach the map only through setShopItemList.
		shopItemList = JSON.parseArray(shopItemListStr, Domain_ShopItem.class);
		return shopItemList;
	}

	public void setShopItemList(List<Domain_ShopItem> shopItemList) {
		this.shopItemList = shopItemList;
		// The list is turned into text at this moment, so later edits to the same list object
		// leave the map unchanged.
		baseDomain.domainFields.put("shopItemList", JSON.toJSONString(shopItemList));
	}
}
