/*
 * Serializable holder for one expert's name, level, brief text and thumbnail URL; the fields are
 * package-private and exposed only through getters.
 */
package com.qm.baike.bean;

import java.io.Serializable;

/**
 * 百科专家
 */
public class ExpertBean implements Serializable {
	private static final long serialVersionUID = 1L;

	String name;
	/** 等级 1~5，其它为未知 */
	int level;
	String brief;
	String imgUrlThumb;

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getBrief() {
		return brief;
	}

	public String getImgUrlThumb() {
		return imgUrlThumb;
	}
}
