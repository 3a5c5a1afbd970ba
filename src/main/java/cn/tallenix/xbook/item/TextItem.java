/*
 * Text item pairing its string with a TextStyle. Both are fixed at construction, and the type is
 * always TYPE_TEXT.
 */
package cn.tallenix.xbook.item;

import cn.tallenix.xbook.TextStyle;

/**
 * 文本项
 */
public class TextItem extends BaseItem {
	private final String text;
	private final TextStyle style;

	public TextItem(int itemId, String text, TextStyle style) {
		super(TYPE_TEXT, itemId);
		this.text = text;
		this.style = style;
	}

	public String getText() {
		return text;
	}

	public TextStyle getStyle() {
		return style;
	}
}
