/*
 * Parses one class record at construction and exposes its four fields read-only.
 */
package com.qm.ecloud.bean;

import cn.tallenix.xbook.util.StringUtil;

/**
 * 班级，记录格式：id`name`chargerName`childNum
 */
public class ECloudGrade {
	private final String id;
	private final String name;
	private final String chargerName;
	private final int childNum;

	public ECloudGrade(String record) {
		// The -1 limit keeps an empty last field, so "1`A`B`" still gives four elements; fewer
		// than four fields throws ArrayIndexOutOfBoundsException.
		String[] s = record.split("`", -1);
		id = s[0];
		name = s[1];
		chargerName = s[2];
		// 0 is passed to StringUtil.toInt as the fallback for the child count.
		childNum = StringUtil.toInt(s[3], 0);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** 班主任 */
	public String getChargerName() {
		return chargerName;
	}

	public int getChildNum() {
		return childNum;
	}
}
