/*
 * Public fields for this month's check-in streak and the user's gold totals.
 */
package com.qm.bean;

public class XingbiInfo {
	// 当月签到情况
	public int mYear;
	public int mMonth;
	public int continuousCount;
	public boolean isEarnToday;

	// 奇米收入情况
	public int todayGolds;
	public int lastGolds;
	public int allGolds;
}
