/*
 * String formatting helpers for display text and media durations.
 */
package com.qm.common;

/**
 * 格式化工具
 */
public class FormatUtil {

	/**
	 * 去掉首尾空白，连续的空格合并为一个，连续的换行（含其间空白）合并为一个换行。
	 */
	public static String removeRedundantSpaceAndNewLine(String str) {
		if (str == null) {
			return null;
		}
		// Order matters: tabs and full-width spaces collapse to one space first, then any run of
		// newlines with the whitespace around it becomes a single newline.
		return str.trim().replaceAll("[ \\t\\u3000]+", " ").replaceAll("\\s*[\\r\\n]\\s*", "\n");
	}

	/**
	 * 时长（毫秒）格式化，例如 (185000, false, true, true) 为 "03:05"。
	 * 不显示小时时分钟不进位，不显示分钟时秒数不进位。
	 */
	public static String formatDuration(long ms, boolean showHour, boolean showMinute, boolean showSecond) {
		// Negative input counts as zero. For example, 3725000 ms with only minutes and seconds
		// gives "62:05", and with only hours and seconds gives "01:125".
		long total = Math.max(ms, 0) / 1000;
		long h = total / 3600, m = total / 60, s = total;
		StringBuilder sb = new StringBuilder();
		if (showHour) {
			sb.append(String.format("%02d", h));
			m %= 60;
		}
		if (showMinute) {
			if (sb.length() > 0) sb.append(':');
			sb.append(String.format("%02d", m));
			s %= 60;
		} else if (showHour) {
			s %= 3600;
		}
		if (showSecond) {
			if (sb.length() > 0) sb.append(':');
			sb.append(String.format("%02d", s));
		}
		return sb.toString();
	}
}
