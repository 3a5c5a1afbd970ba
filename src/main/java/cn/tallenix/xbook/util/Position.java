/*
 * Mutable x, y point; the no-argument constructor leaves both at 0.
 */
package cn.tallenix.xbook.util;

/**
 * 坐标点（图书设计坐标）
 */
public class Position {
	public int x;
	public int y;

	public Position() {
	}

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
