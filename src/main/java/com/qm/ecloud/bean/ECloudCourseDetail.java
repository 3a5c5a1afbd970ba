/*
 * Holds a course title and the list of its lessons. getContents returns the live list, not a copy,
 * and the service parser adds lessons through it.
 */
package com.qm.ecloud.bean;

import java.util.ArrayList;

/**
 * 课程详情：标题及全部课
 */
public class ECloudCourseDetail {
	private final String title;
	private final ArrayList<ECloudContent> contents = new ArrayList<ECloudContent>();

	public ECloudCourseDetail(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<ECloudContent> getContents() {
		return contents;
	}
}
