/*
 * Carries each bar button's text, id and VIP-icon flag; an id of zero or less hides it.
 */
package com.qm.ui;

public class XbBuyViewInfo {
	public String leftText;
	public int leftId;
	public boolean leftVip;
	public String centerText;
	public int centerId;
	public boolean centerVip;
	public String rightText;
	public int rightId;
	public boolean rightVip;

}
