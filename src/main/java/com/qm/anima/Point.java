/*
 * Mutable integer x, y pair set by the constructor.
 */
package com.qm.anima;

/**
 * 动画结束时的位置（书内坐标）
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
