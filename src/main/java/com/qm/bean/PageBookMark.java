/*
 * Holds a single page index as a bookmark, with NOMARK (-1) meaning none; its text form is the
 * decimal number or an empty string.
 */
package com.qm.bean;

public class PageBookMark extends BookMark {

	private static final long serialVersionUID = 8847252569621158756L;
	private int mark;
	public static final int NOMARK = -1;

	public PageBookMark(String value) {
		// Null, empty or non-numeric text gives NOMARK.
		if(value != null && !"".equals(value)) {
			try {
				mark = Integer.parseInt(value);
			} catch(NumberFormatException e) {
				mark = NOMARK;
			}
		} else {
			mark = NOMARK;
		}
	}

	public void setValue(int mark) {
		this.mark = mark;
	}

	public int getMark() {
		return mark;
	}

	/**
	 * Any value below 0 counts as no mark.
	 */
	@Override
	public boolean hasMark() {
		return mark > NOMARK;
	}

	@Override
	public String toString() {
		return mark > NOMARK ? String.valueOf(mark) : "";
	}
	
	@Override
	public void clear() {
		mark = NOMARK;
	}
	
}
