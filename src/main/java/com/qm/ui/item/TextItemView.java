/*
 * Builds a TextView from the item's text and TextStyle. Every size in the style is multiplied by
 * the base view's scale: font, line spacing, shadow, corner radius, border and padding. When the
 * style has a text container, a GradientDrawable supplies its fill colour, rounded corners and
 * optional border, and the container's padding is applied.
 */
package com.qm.ui.item;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import cn.tallenix.xbook.TextStyle;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.TextItem;
import cn.tallenix.xbook.util.TextContainer;

import com.qm.common.DisplayHelper;
import com.qm.ui.page.BasePageView;

/**
 * 文本项：按 TextStyle 显示文字和文本框
 */
public class TextItemView extends BaseItemView {

	public TextItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper) {
		super(context, pageView, item, displayHelper);
		TextItem textItem = (TextItem) item;
		TextStyle style = textItem.getStyle();
		float s = getScale();
		TextView text = new TextView(context);
		text.setText(textItem.getText());
		// Set in pixels after scaling, e.g. a font size of 20 at scale 1.5 gives 30 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getFontSize() * s);
		text.setTextColor(style.getTextColor());
		text.setGravity(style.getGravity());
		// The flags combine, so bold and italic together give BOLD|ITALIC.
		text.setTypeface(Typeface.DEFAULT, (style.isBold() ? Typeface.BOLD : 0) | (style.isItalic() ? Typeface.ITALIC : 0));
		// The scaled space is added in pixels with multiplier 1, so each line's height grows by
		// that amount.
		text.setLineSpacing(style.getLineSpace() * s, 1f);
		// A radius of zero or less means no shadow layer at all.
		if (style.getShadowRadius() > 0)
			text.setShadowLayer(style.getShadowRadius() * s, style.getShadowDx() * s, style.getShadowDy() * s, style.getShadowColor());
		TextContainer box = style.getTextContainer();
		if (box != null) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(box.getBgColor());
			bg.setCornerRadius(box.getBgRadius() * s);
			if (box.getBorderWidth() > 0)
				bg.setStroke(Math.round(box.getBorderWidth() * s), box.getBorderColor());
			text.setBackgroundDrawable(bg);
			TextContainer.Padding p = box.getPadding();
			text.setPadding(Math.round(p.l * s), Math.round(p.t * s), Math.round(p.r * s), Math.round(p.b * s));
		}
		addView(text);
	}
}
