/*
 * Style for a text box, set once at construction: border width, background and border colours as
 * ints, corner radius, and a Padding holding the four insets. Padding exposes its insets as public
 * final fields that are read directly.
 */
package cn.tallenix.xbook.util;

/**
 * 文本框样式：背景色、边框、圆角和内边距
 */
public class TextContainer {
	private final int borderWidth;
	private final int bgColor;
	private final int borderColor;
	private final int bgRadius;
	private final Padding padding;

	/**
	 * The padding object is stored as given; the constructor does not check it for null.
	 */
	public TextContainer(int borderWidth, int bgColor, int borderColor, int bgRadius, Padding padding) {
		this.borderWidth = borderWidth;
		this.bgColor = bgColor;
		this.borderColor = borderColor;
		this.bgRadius = bgRadius;
		this.padding = padding;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public int getBgColor() {
		return bgColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBgRadius() {
		return bgRadius;
	}

	public Padding getPadding() {
		return padding;
	}

	/** 四边内边距：左、上、右、下 */
	public static class Padding {
		public final int l, t, r, b;

		public Padding(int l, int t, int r, int b) {
			this.l = l;
			this.t = t;
			this.r = r;
			this.b = b;
		}
	}
}
