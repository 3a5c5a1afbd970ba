/*
 * Immutable share content for one resource. The page URL is built from the resource type and id,
 * and the thumbnail comes only from ImageHelper's file cache.
 */
package com.qm.common;

import android.graphics.Bitmap;

import com.qm.park.common.NewConstant;

import java.util.ArrayList;

/**
 * 分享内容：资源、标题、描述和缩略图，分享页地址由资源类型和id生成
 */
public class ShareData {

	private final int resType;
	private final String id;
	private final String title;
	private final String description;
	private final String thumbImgUrl;

	public ShareData(int resType, String id, String title, String description, String thumbImgUrl) {
		this.resType = resType;
		this.id = id;
		this.title = title;
		this.description = description;
		this.thumbImgUrl = thumbImgUrl;
	}

	public int getResType() {
		return resType;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbImgUrl() {
		return thumbImgUrl;
	}

	/** 分享页 */
	public String getWebpageUrl() {
		// Example: type 3 and id abc give the base URL followed by ?t=3&i=abc; the id is appended
		// as it is.
		return NewConstant.SERVER_PARK_SP_PAGEURL + "?t=" + resType + "&i=" + id;
	}

	public ArrayList<String> getImgUrlList() {
		ArrayList<String> list = new ArrayList<String>();
		// A null or empty thumbnail URL gives an empty list, never null.
		if (thumbImgUrl != null && !"".equals(thumbImgUrl)) {
			list.add(thumbImgUrl);
		}
		return list;
	}

	/** 已缓存的缩略图，没有时为 null */
	public Bitmap getThumbBitmap() {
		// Returns null when the URL is null or was never downloaded; it does not start a download.
		return ImageHelper.getCachedBitmap(thumbImgUrl);
	}
}
