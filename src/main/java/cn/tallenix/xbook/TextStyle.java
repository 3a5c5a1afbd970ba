package cn.tallenix.xbook;

import android.view.Gravity;

import cn.tallenix.xbook.util.TextContainer;

/**
 * TextStyle 生成样式
 *
 */
public class TextStyle {
	private String fontFamily = null;
	/**
	 * Is bold
	 */
	private boolean bold;
	/**
	 * Is italic
	 */
	private boolean italic;
	/**
	 * Is serif
	 */
	private boolean serif;

	public static final int STYLE_DEFAULT_TEXT = 0;
	public static final int STYLE_FC_TEXT = 1;
	/**
	 * 章节
	 */
	public static final int STYLE_CONTENT_TEXT = 2;
	public static final int STYLE_BC_TEXT = 3;

	
	private int fontSize;


	private int textColor;
	private float lineSpace;
	private float wordSpaceAdd;
	private int gravity;
	private float shadowRadius;
	private float shadowDx;
	private float shadowDy;
	private int shadowColor;
	/**
	 * Character type codes 0, 1 and 2, each one more than the last, passed to setCharType.
	 */
	public static final int CHARACTER_GENERAL = 0;
	public static final int CHARACTER_HAN = CHARACTER_GENERAL + 1;
	public static final int CHARACTER_LATIN = CHARACTER_HAN + 1;
	private int charType;
	private int strokeColor;
	private int strokeWidth;
	private TextContainer textContainer=null;

	/**
	 * 获得文本字体
	 */
	public String getFontFamily() {
		return fontFamily;
	}
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}
	/**
	 * 获得字体大小
	 * @return 字体大小
	 */
	public int getFontSize() {
		return fontSize;
	}
	/**
	 * 设置字体大小
	 * @param size 字体大小
	 */
	public void setFontSize(int size) {
		fontSize = size;
	}
	/**
	 * 获得字体颜色
	 * @return 字体颜色
	 */
	public int getTextColor() {
		return textColor;
	}
	/**
	 * 设置字体颜色
	 * @param color 字体颜色
	 */
	public void setTextColor(int color) {
		textColor = color;
	}
	/**
	 * 
	 * @return 行距
	 */
	public float getLineSpace() {
		return lineSpace;
	}
	/**
	 * 
	 * @return 间隔
	 */
	public float getWordSpaceAdd() {
		return wordSpaceAdd;
	}
	/**
	 * 
	 * @return 重心
	 */
	public int getGravity() {
		return gravity;
	}
	/**
	 * 
	 * @param gravity 重心
	 */
	public void setGravity(int gravity) {
		
		// The input packs two 2-bit fields. Bits 2-3 give horizontal placement (00 start, 01
		// center, 10 end) and bits 0-1 give vertical placement (00 top, 01 center, 10 bottom).
		// Higher bits are masked off. The stored value is the Android Gravity combination, not the
		// raw input. For example, 0b0110 (6) becomes CENTER_HORIZONTAL | BOTTOM.
		int gravity1;
		int gravity2;
		switch(gravity & 0b1100) {
		// default sits above case 0, so the unused code 11 falls through to START. The vertical
		// switch below does the same with TOP.
		default:
		case 0b0000: gravity1 = Gravity.START; break;
		case 0b0100: gravity1 = Gravity.CENTER_HORIZONTAL; break;
		case 0b1000: gravity1 = Gravity.END; break;
		}
		
		switch(gravity & 0b0011) {
		default:
		case 0b00: gravity2 = Gravity.TOP; break;
		case 0b01: gravity2 = Gravity.CENTER_VERTICAL; break;
		case 0b10: gravity2 = Gravity.BOTTOM; break;
		}
		this.gravity = gravity1 | gravity2;
	}
	
	/**
	 * 设置阴影
	 * @param radius 模糊半径
	 * @param dx 横向偏移
	 * @param dy 纵向偏移
	 * @param color 颜色
	 */
	public void setShadow(float radius, float dx, float dy, int color) {
		this.shadowRadius = radius;
		this.shadowDx = dx;
		this.shadowDy = dy;
		this.shadowColor = color;
	}
	
	/**
	 * 
	 * @return 模糊半径
	 */
	public float getShadowRadius() {
		return shadowRadius;
	}
	/**
	 * 
	 * @return 横向偏移
	 */
	public float getShadowDx() {
		return shadowDx;
	}
	/**
	 * 
	 * @return 纵向偏移
	 */
	public float getShadowDy() {
		return shadowDy;
	}
	/**
	 * 
	 * @return 阴影颜色
	 */
	public int getShadowColor() {
		return shadowColor;
	}
	/**
	 * 
	 * @return 字符类型
	 */
	public int getCharType() {
		return charType;
	}
	/**
	 * 
	 * @param charType 字符类型
	 */
	public void setCharType(int charType) {
		this.charType = charType;
	}
	/**
	 * 
	 * @return 字体边框颜色
	 */
	public int getStrokeColor() {
		return strokeColor;
	}
	/**
	 * 
	 * @param textBorderColor 字体边框颜色
	 */
	public void setStrokeColor(int textBorderColor) {
		this.strokeColor = textBorderColor;
	}
	/**
	 * 
	 * @return 字体边框宽度
	 */
	public int getStrokeWidth() {
		return strokeWidth;
	}
	/**
	 * 
	 * @param textBorderWidth 字体边框宽度
	 */
	public void setStrokeWidth(int textBorderWidth) {
		this.strokeWidth = textBorderWidth;
	}
	/**
	 * 
	 * @return TextContainer样式
	 */
	public TextContainer getTextContainer() {
		return textContainer;
	}
	/**
	 * 
	 * @param textContainer
	 */
	public void setTextContainer(TextContainer textContainer) {
		this.textContainer = textContainer;
	}
	/**
	 * 
	 * @return 粗体
	 */
	public boolean isBold() {
		return bold;
	}
	/**
	 * 
	 * @return 斜体
	 */
	public boolean isItalic() {
		return italic;
	}
	/**
	 * 
	 * @return 椎体
	 */
	public boolean isSerif() {
		return serif;
	}
	
	/**
	 * 设置粗体
	 * @param b 
	 */
	public void setBold(boolean b) {
		bold = b;
	}
	/**
	 * 设置斜体
	 * @param b
	 */
	public void setItalic(boolean b) {
		italic = b;
	}
	/**
	 * 设置行间距
	 * @param lineSpace 行间距
	 */
	public void setLineSpace(float lineSpace) {
		this.lineSpace = lineSpace;
	}
	/**
	 * 
	 * @param wordSpaceAdd 间距
	 */
	public void setWordSpaceAdd(float wordSpaceAdd) {
		this.wordSpaceAdd = wordSpaceAdd;
	}
	/**
	 * 设置椎体
	 * @param b
	 */
	public void setSerif(boolean b) {
		serif = b;
	}
	@Override
	public String toString() {
		// Container fields print as null when setTextContainer was never called. This throws
		// NullPointerException if the container's getPadding() returns null.
		return "样式--------\n"
				+ "fontFamily："
				+ fontFamily
				+ "\tbold："
				+ bold
				+ "\titalic："
				+ italic
				+ "\t下划线："
				+ serif
				+ "\tborderWidth:"
				+ (textContainer == null ? null : textContainer.getBorderWidth())
				+ "\tfont-size:"
				+ fontSize
				+ "\tfont-color:"
				+ textColor
				+ "\tshadow-radius:"
				+ shadowRadius
				+ "\tshadow-dx:"
				+ shadowDx
				+ "\tshadow-dy:"
				+ shadowDy
				+ "\tshadow-color"
				+ shadowColor
				+ "\tlineSpace:"
				+ lineSpace
				+ "\t"
				+ "wordSpace:"
				+ wordSpaceAdd
				+ "\tbgColor:"
				+ (textContainer == null ? null : textContainer.getBgColor())
				+ "\tstrokeColor:"
				+ strokeColor
				+ "\tborderColor:"
				+ (textContainer == null ? null : textContainer.getBorderColor())
				+ "\tbgRadius:"
				+ (textContainer == null ? null : textContainer.getBgRadius())
				+ "\tmargin:"
				+ (textContainer == null ? null : textContainer.getPadding().b)
				+ "\tstrokeWidth:"
				+ strokeWidth
				+ "\tgravity:"+gravity;
	}
}
