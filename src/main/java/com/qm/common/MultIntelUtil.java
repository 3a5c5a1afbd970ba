/*
 * Maps the bit flags of an mi value to the eight intelligence names in INTEL_NAMES order; bits
 * above 7 are ignored.
 */
package com.qm.common;

import java.util.ArrayList;

/**
 * 多元智能：资源的 mi 字段按位表示所属的智能（第0位为自我认知，依次类推）
 */
public class MultIntelUtil {

	private static final String[] INTEL_NAMES = { "自我认知", "人际交往", "身体运动", "语言能力", "数学逻辑", "音乐智能", "艺术空间", "自然探索" };

	/** 第一个所属智能的名称，没有时为 "" */
	public static String getFirstIntelName(long mi) {
		for (int i = 0; i < INTEL_NAMES.length; i++) {
			if ((mi & (1L << i)) != 0) {
				return INTEL_NAMES[i];
			}
		}
		return "";
	}

	/**
	 * Example: mi 20 has bits 2 and 4 set, giving two names in bit order; mi 0 gives an empty
	 * list.
	 */
	public static ArrayList<String> getIntelNames(long mi) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < INTEL_NAMES.length; i++) {
			if ((mi & (1L << i)) != 0) {
				names.add(INTEL_NAMES[i]);
			}
		}
		return names;
	}
}
