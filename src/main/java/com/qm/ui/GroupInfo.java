/*
 * Holds a fixed starting rectangle and an integer tag.
 */
package com.qm.ui;

import android.graphics.RectF;

public class GroupInfo {
	
	private final RectF initRect;
	
	private int tag;
	
	public GroupInfo(float x, float y, float w, float h) {
		// Converts size to edges, e.g. x 10 and w 30 give left 10 and right 40.
		this.initRect = new RectF(x, y, x + w, y + h);
	}
	
	public int getTag() {
		return this.tag;
	}
	
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public RectF getInitRect() {
		return this.initRect;
	}
	
}
