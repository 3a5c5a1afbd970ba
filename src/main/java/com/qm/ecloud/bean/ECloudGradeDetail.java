/*
 * Mutable holder filled field by field by the service's XML parser, which writes the public fields
 * directly. The adapter and screens read the same values either through the fields or through the
 * getters. Each lesson slot stays null if the reply lacked that element.
 */
package com.qm.ecloud.bean;

import com.qm.group.bean.Group;
import com.qm.group.bean.Topic;

import java.util.ArrayList;

/**
 * 班级详情：班级、课程、本期/上期/下期课及班级群话题
 */
public class ECloudGradeDetail {
	public boolean teacher;
	public String gradeId;
	public String gradeName;
	public String courseId;
	public String courseName;
	public int courseNum;
	/** 幼儿园图标 */
	public String iconUrl;
	/**
	 * group and topics are created with the object, so the parser can set the group id and add
	 * topics straight away. getGroup never returns null.
	 */
	public final Group group = new Group();
	public ECloudContent curContent;
	public ECloudContent prevContent;
	public ECloudContent nextContent;
	public final ArrayList<Topic> topics = new ArrayList<Topic>();

	public ECloudContent getCurContent() {
		return curContent;
	}

	public ECloudContent getNextContent() {
		return nextContent;
	}

	/**
	 * Returns prevContent despite the "Context" spelling in its name.
	 */
	public ECloudContent getPrevContext() {
		return prevContent;
	}

	public Group getGroup() {
		return group;
	}

	public boolean isTeacher() {
		return teacher;
	}
}
