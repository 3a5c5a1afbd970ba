/*
 * Builds one lesson from a backtick-separated record and wraps its book fields in an ECloudBook.
 * After construction only the completion flag can change, through setComplete. isLock combines the
 * stored lock level with the viewer's role.
 */
package com.qm.ecloud.bean;

import cn.tallenix.xbook.util.StringUtil;

/**
 * 一节课的内容。由一条以"`"分隔的记录解析：
 * od`courseId`lessonId`yuerId`lock`complete`thumbUrl`bigThumbUrl`bookOrid`bookName`summary`downUrl
 * lock: 0 未锁, 1 仅对家长锁住, 2 全部锁住; complete: 0/1
 */
public class ECloudContent {
	private final String od;
	private final String courseId;
	private final String lessonId;
	private final String yuerId;
	private final int lock;
	private boolean complete;
	private final String thumbUrl;
	private final String bigThumbUrl;
	private final ECloudBook book;

	public ECloudContent(String record) {
		// The -1 limit keeps trailing empty fields, so a record ending in an empty summary and URL
		// still gives 12 elements. A record with fewer than 12 fields throws
		// ArrayIndexOutOfBoundsException.
		String[] s = record.split("`", -1);
		od = s[0];
		courseId = s[1];
		lessonId = s[2];
		yuerId = s[3];
		lock = StringUtil.toInt(s[4], 0);
		// Only the value 1 marks the lesson complete; 0 is passed to StringUtil.toInt as the
		// fallback for this field and for lock.
		complete = StringUtil.toInt(s[5], 0) == 1;
		thumbUrl = s[6];
		bigThumbUrl = s[7];
		// The last four fields become the book, so getBookId returns field 8 of the record.
		book = new ECloudBook(s[8], s[9], s[10], s[11]);
	}

	public ECloudBook getBook() {
		return book;
	}

	/** 与下载任务ID一致 */
	public String getBookId() {
		return book.getOrid();
	}

	public boolean isLock(boolean isTeacher) {
		// For example: lock 2 gives true for everyone; lock 1 gives false for a teacher and true
		// for anyone else; lock 0 or any other value gives false.
		return lock == 2 || (lock == 1 && !isTeacher);
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getBigThumbUrl() {
		return bigThumbUrl;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getYuerId() {
		return yuerId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getOd() {
		return od;
	}
}
