/*
 * Header data for one block of resources: its type, its displayed title and the parameters behind
 * a "more" link. It does not override equals or hashCode, so when it is used as a map key only the
 * same instance finds the entry.
 */
package com.qm.park.bean;

/**
 * 资源块的标题栏信息（类型、标题、“更多”链接参数），同时作为分块数据的键
 */
public class XbResourceBlockTitle {

	/**
	 * listMyAudios stores a base type here, or that type combined with the series mark.
	 */
	private int resType;
	private String title;
	private boolean showMore;
	/** “更多”链接参数，如 "xl:i=..,t=.." 或 "ss:key=..,t=.." */
	private String moreParams;
	/** 本地附加信息 */
	private String localExInfo;

	public XbResourceBlockTitle() {
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowMore() {
		return showMore;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public String getMoreParams() {
		return moreParams;
	}

	public void setMoreParams(String moreParams) {
		this.moreParams = moreParams;
	}

	public String getLocalExInfo() {
		return localExInfo;
	}

	public void setLocalExInfo(String localExInfo) {
		this.localExInfo = localExInfo;
	}
}
