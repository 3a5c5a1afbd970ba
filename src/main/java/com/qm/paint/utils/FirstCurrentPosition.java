/*
 * Holds a start and a current x/y pair as public floats, all zeroed on construction.
 */
package com.qm.paint.utils;

public class FirstCurrentPosition {
	
	public float firstX;
	public float firstY;
	public float currentX;
	public float currentY;
	
	public FirstCurrentPosition() {
		firstX = 0;
		firstY = 0;
		currentX = 0;
		currentY = 0;
	}

}
