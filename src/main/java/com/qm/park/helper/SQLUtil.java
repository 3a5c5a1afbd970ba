/*
 * Doubles single quotes for SQL literals (it's → it''s); null gives an empty string.
 */
package com.qm.park.helper;

/**
 *	SQL执行时的工具类
 *
 */
public class SQLUtil {

	public static String formatSQLParam(String param) {
		if (param == null) {
			return "";
		}
		return param.replaceAll("'", "''");
	}
}
