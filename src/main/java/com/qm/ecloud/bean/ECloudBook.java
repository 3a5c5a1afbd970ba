/*
 * Immutable record of a lesson's e-book: id, name, summary and download URL. Whether the book is
 * downloaded is not stored; it is worked out each time from the file system.
 */
package com.qm.ecloud.bean;

import com.qm.common.Constant;

import java.io.File;

/**
 * 课程电子书
 */
public class ECloudBook {
	private final String orid;
	private final String name;
	private final String summary;
	private final String downUrl;

	public ECloudBook(String orid, String name, String summary, String downUrl) {
		this.orid = orid;
		this.name = name;
		this.summary = summary;
		this.downUrl = downUrl;
	}

	public String getOrid() {
		return orid;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getDownUrl() {
		return downUrl;
	}

	/**
	 * 课程书下载完成后位于书架目录(TaskItem.getLocalDir)，以此判断是否已下载
	 */
	public boolean isDownloadComplete() {
		// Checks for the file BOOK_SHELF_PATH + orid + ".orf"; for example, orid "abc" checks
		// "abc.orf" in the shelf directory. A null orid gives false without touching the disk.
		return orid != null && new File(Constant.BOOK_SHELF_PATH + orid + ".orf").exists();
	}
}
