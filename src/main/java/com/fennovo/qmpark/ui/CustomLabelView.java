/*
 * Draws a label with no child views: a background, an optional border, a main text, an icon, a
 * right arrow, an option icon and an option text, each placed by hand inside one shared RectF.
 * onLayout sets that rect from the view bounds, shrinking it to leave room for a background
 * shadow. onDraw paints the layers in a fixed order with one reused Paint, and keeps a running x
 * cursor so right-side items sit to the left of the ones drawn before them. onTouchEvent turns a
 * highlighted state on and off; this swaps the background and text colors and can hide the top
 * border of a linked label. Most appearance fields are public and onDraw reads them directly, so
 * changes show on the next draw.
 */
package com.fennovo.qmpark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * 自定义文本控件,可实现上下布局的Button
 */
public class CustomLabelView extends View {

	/**
	 * A null or empty string skips text drawing, and getTextWidth then returns 0.
	 */
	public String text = null;// 显示的文本
	public int textColor = Color.WHITE;// 文本颜色
	public float textSize = 16;// 文本大小
	/**
	 * onDraw masks this against Gravity.START, END, TOP and BOTTOM; a value that matches neither
	 * on an axis is centered on that axis.
	 */
	public int textGravity = Gravity.CENTER;
	public final Typeface textTypeface = Typeface.DEFAULT;

	public String optionText = null;// 另外一段文本
	public int optionTextColor = Color.WHITE;
	public float optionTextSize = 16;

	/**
	 * Zero means no background fill is drawn.
	 */
	public int bgColor = 0x0;// 背景颜色

	/**
	 * A shadow is used only when bgShadowRadius is above 0; the same fields decide how far
	 * onLayout shrinks rect.
	 */
	private int bgShadowDx = 0;
	private int bgShadowDy = 0;
	private int bgShadowRadius = 0;
	private int bgShadowColor = 0x0;

	private boolean canHilighted = false;
	private boolean isHilighted = false;
	private int hilightedBgColor = Color.BLACK;
	/**
	 * hilightedBgColor of 0 means nothing is filled while highlighted.
	 */
	private int hilightedTextColor = -2;// 如果值为-2,则高亮状态下文本颜色与非高亮状态下文本颜色相同
	/**
	 * Zero gives square corners; otherwise roundCornerType picks all four corners, only the top
	 * two or only the bottom two.
	 */
	public float roundCornerSize = 0;

	public static final int ROUND_CORNER_TYPE_NORMAL = 0;
	public static final int ROUND_CORNER_TYPE_TOP = 1;
	public static final int ROUND_CORNER_TYPE_BOTTOM = 2;
	public int roundCornerType = ROUND_CORNER_TYPE_NORMAL;

	/**
	 * Used both as the inset from the edges and as the gap between neighbouring items such as icon
	 * and text.
	 */
	public int padding = 0;// 四边留白

	public Bitmap icon = null;
	public boolean isSelected;
	public Bitmap iconSelected = null;
	public boolean iconCenter = false;

	public Bitmap optionIcon = null;

	/**
	 * WRAP_CONTENT (-2) in these sizes means onDraw uses the bitmap's own size.
	 */
	public int optionIconW;
	public int optionIconH;
	public int iconW;
	public int iconH;

	public int optionIconGravity = Gravity.CENTER_VERTICAL;

	/**
	 * For the top and bottom edges, NONE draws nothing, PADDING_LEFT/RIGHT/BOTH inset the line by
	 * padding at that end, and any other nonzero value spans the full width; the left and right
	 * edges are drawn only for FULL.
	 */
	public final static int BORDER_STYLE_NONE = 0;
	public final static int BORDER_STYLE_FULL = 1;
	public final static int BORDER_STYLE_PADDING_LEFT = 2;
	public final static int BORDER_STYLE_PADDING_RIGHT = 3;
	public final static int BORDER_STYLE_PADDING_BOTH = 4;

	private boolean showRightArrow = false;
	private int arrowColor = Color.WHITE;
	private float arrowWidth, arrowHeight;
	private int arrowStroke = 3;

	public boolean isVertical = false; // 是否竖排，若为true，则icon在上面，text在下面

	/**
	 * Shared by every drawing step and by getTextWidth; its color, size, style and stroke are
	 * overwritten as onDraw goes.
	 */
	public Paint paint = null;

	private boolean hasBorder = false;
	private int borderColor = Color.GRAY;
	private int borderStroke = 1;

	/**
	 * These hold BORDER_STYLE_* values, not widths.
	 */
	private int borderLeft, borderTop, borderRight, borderBottom;

	/**
	 * Set only by hideTopBorder; onDraw checks only for HIDE, so NORMAL and SHOW draw the same.
	 */
	private int topBorderMode = TOP_BORDER_MODE_NORMAL;
	private static final int TOP_BORDER_MODE_NORMAL = 0;
	private static final int TOP_BORDER_MODE_HIDE = 1;
	private static final int TOP_BORDER_MODE_SHOW = 2;
	private boolean hideSelfTopBorder = false;
	/**
	 * Another label whose top border is hidden while this one is pressed.
	 */
	private CustomLabelView viewWithHilighted = null;

	/**
	 * Returned from onTouchEvent when the view is not clickable, so a non-clickable label can
	 * still consume touches.
	 */
	public boolean holdTouchEvent = false;

	public CustomLabelView(Context c) {
		super(c);
		isSelected = false;
		optionIconW = iconW = LayoutParams.WRAP_CONTENT;
		optionIconH = iconH = LayoutParams.WRAP_CONTENT;

		// Path and RectF objects are made once here and reused on every draw.
		path = new Path();
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.LEFT);

		rect = new RectF();
		iconDrawRectF = new RectF();
	}

	/**
	 * Only turns the border on and stores per-edge styles; the stroke width stays as it was (1 by
	 * default).
	 */
	public void setBorder(int color, int borderLeft, int borderTop,
			int borderRight, int borderBottom) {
		hasBorder = true;
		borderColor = color;
		this.borderLeft = borderLeft;
		this.borderTop = borderTop;
		this.borderRight = borderRight;
		this.borderBottom = borderBottom;
	}

	public void setBorder(int color, int strokeWidth, int borderLeft,
			int borderTop, int borderRight, int borderBottom) {
		setBorder(color, borderLeft, borderTop, borderRight, borderBottom);
		borderStroke = strokeWidth;
	}

	/**
	 * Makes the view clickable so onTouchEvent handles presses; the text keeps its normal color
	 * unless the two-color overload is used.
	 */
	public void setHilighted(int hilightedBgColor) {
		canHilighted = true;
		this.hilightedBgColor = hilightedBgColor;
		setClickable(true);
	}

	public void setHilighted(int hilightedBgColor, int hilightedTextColor) {
		canHilighted = true;
		this.hilightedBgColor = hilightedBgColor;
		this.hilightedTextColor = hilightedTextColor;
		setClickable(true);
	}

	/*
	 * 设置高亮方式，hideSelfTopBorder:条目高亮时是否隐藏自己的上边框 viewWithHilighted:自己高亮时使需要隐藏上边框的控件
	 */
	public void setHilightedAction(boolean hideSelfTopBorder,
			CustomLabelView viewWithHilighted) {
		this.hideSelfTopBorder = hideSelfTopBorder;
		this.viewWithHilighted = viewWithHilighted;
	}

	public void setArrow(int color, int w, int h, int stroke) {
		showRightArrow = true;
		arrowColor = color;
		arrowWidth = w;
		arrowHeight = h;
		arrowStroke = stroke;
	}

	public void removeArrow() {
		showRightArrow = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The selected bitmap is used only when isSelected is true and one was given.
		Bitmap icon_drawing = isSelected && iconSelected != null ? iconSelected : this.icon;
		// A WRAP_CONTENT option icon size is laid out at the bitmap size.
		int optionIconH = this.optionIconH, optionIconW = this.optionIconW;
		if (optionIcon != null && optionIconH == LayoutParams.WRAP_CONTENT) {
			optionIconH = optionIcon.getHeight();
		}
		if (optionIcon != null && optionIconW == LayoutParams.WRAP_CONTENT) {
			optionIconW = optionIcon.getWidth();
		}

		// Local copies, so turning WRAP_CONTENT into a bitmap size never changes the fields.
		int iconwidth = iconW, iconheight = iconH;
		boolean drawbg = false;
		// Highlight colors apply only when highlighting was enabled and the view is pressed.
		if (canHilighted && isHilighted) {
			if (hilightedBgColor != 0) {
				paint.setColor(hilightedBgColor);
				drawbg = true;
			}
		} else {
			if (bgColor != 0) {
				paint.setColor(bgColor);
				drawbg = true;
			}
		}

		if (drawbg) {
			// The shadow layer is set only for the fill and cleared below, so border, text and
			// icons are drawn without it.
			if (bgShadowRadius > 0) {
				paint.setShadowLayer(bgShadowRadius, bgShadowDx, bgShadowDy,
						bgShadowColor);
			}
			if (roundCornerSize == 0) {
				canvas.drawRect(rect, paint);
			} else if (roundCornerType == ROUND_CORNER_TYPE_NORMAL) {
				canvas.drawRoundRect(rect, roundCornerSize, roundCornerSize,
						paint);
			} else if (roundCornerType == ROUND_CORNER_TYPE_TOP) {
				// Outline with only the top corners rounded: an arc from 180 to 270 degrees in a
				// 2r box at the top-left, the top edge, an arc from -90 to 0 at the top-right,
				// then square lines down the right edge, along the bottom and back up. With r = 10
				// on a 100x40 rect the arc boxes are (0,0,20,20) and (80,0,100,20).
				path.reset();
				path.moveTo(rect.left, rect.top + roundCornerSize);
				if (dstRF == null) {
					dstRF = new RectF();
				}
				dstRF.left = rect.left;
				dstRF.top = rect.top;
				dstRF.right = rect.left + roundCornerSize * 2;
				dstRF.bottom = rect.top + roundCornerSize * 2;
				path.addArc(dstRF, 180, 90);
				path.lineTo(rect.right - roundCornerSize, rect.top);
				dstRF.left = rect.right - roundCornerSize * 2;
				dstRF.top = rect.top;
				dstRF.right = rect.right;
				dstRF.bottom = rect.top + roundCornerSize * 2;
				path.addArc(dstRF, -90, 90);
				path.lineTo(rect.right, rect.bottom);
				path.lineTo(rect.left, rect.bottom);
				path.lineTo(rect.left, rect.top + roundCornerSize);
				path.close();
				canvas.drawPath(path, paint);
			} else if (roundCornerType == ROUND_CORNER_TYPE_BOTTOM) {
				// Mirror of the top case: it starts on the right edge above the bottom-right
				// corner, with arcs 0..90 and 90..180 at the bottom corners and square top
				// corners.
				path.reset();
				path.moveTo(rect.right, rect.bottom - roundCornerSize);
				if (dstRF == null) {
					dstRF = new RectF();
				}
				dstRF.left = rect.right - roundCornerSize * 2;
				dstRF.top = rect.bottom - roundCornerSize * 2;
				dstRF.right = rect.right;
				dstRF.bottom = rect.bottom;
				path.addArc(dstRF, 0, 90);
				path.lineTo(rect.left + roundCornerSize, rect.bottom);
				dstRF.left = rect.left;
				dstRF.top = rect.bottom - roundCornerSize * 2;
				dstRF.right = rect.left + roundCornerSize * 2;
				dstRF.bottom = rect.bottom;
				path.addArc(dstRF, 90, 90);
				path.lineTo(rect.left, rect.top);
				path.lineTo(rect.right, rect.top);
				path.lineTo(rect.right, rect.bottom - roundCornerSize);
				path.close();
				canvas.drawPath(path, paint);
			}
			if (bgShadowRadius > 0) {
				paint.setShadowLayer(0, 0, 0, 0);
			}
		}

		if (hasBorder) {
			paint.setStrokeWidth(borderStroke);
			paint.setColor(borderColor);
			paint.setStyle(Style.STROKE);
			// An all-corner rounded rect draws the whole outline and ignores the per-edge styles.
			if (roundCornerSize != 0
					&& roundCornerType == ROUND_CORNER_TYPE_NORMAL) {
				canvas.drawRoundRect(rect, roundCornerSize, roundCornerSize,
						paint);
			} else {
				// offset is 0, so the straight edges run along x = 0, y = 0, rect.right and
				// rect.bottom rather than rect.left/top.
				int offset = 0;
				if (borderLeft == BORDER_STYLE_FULL) {
					canvas.drawLine(0, 0, 0, rect.bottom, paint);
				}
				// Hidden when borderTop is NONE, when this view is highlighted with
				// hideSelfTopBorder set, or after hideTopBorder(true). Example: PADDING_LEFT,
				// padding 15, width 300 gives a line from x = 15 to 300.
				if (borderTop != BORDER_STYLE_NONE
						&& !(hideSelfTopBorder && isHilighted)
						&& topBorderMode != TOP_BORDER_MODE_HIDE) {
					canvas.drawLine(
							(borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_LEFT) ? padding
									: 0,
							offset,
							(borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_RIGHT) ? rect.right
									- padding
									: rect.right, offset, paint);
				}
				if (borderRight == BORDER_STYLE_FULL) {
					canvas.drawLine(rect.right - offset, 0,
							rect.right - offset,
							rect.bottom, paint);
				}
				if (borderBottom != BORDER_STYLE_NONE) {
					canvas.drawLine(
							(borderBottom == BORDER_STYLE_PADDING_BOTH || borderBottom == BORDER_STYLE_PADDING_LEFT) ? padding
									: 0,
							rect.bottom - offset,
							(borderBottom == BORDER_STYLE_PADDING_BOTH || borderBottom == BORDER_STYLE_PADDING_RIGHT) ? rect.right
									- padding
									: rect.right,
							rect.bottom - offset, paint);
				}
			}
			paint.setStyle(Style.FILL);
		}

		// A WRAP_CONTENT (-2) icon size takes the bitmap size.
		if ((iconwidth == -2 || iconheight == -2) && icon_drawing != null) {
			// If either size is WRAP_CONTENT, both are replaced with the bitmap's size.
			iconwidth = icon_drawing.getWidth();
			iconheight = icon_drawing.getHeight();
		}
		// 绘制文本
		float itemLeft = -1, itemTop = -1;
		// itemLeft and itemTop stay -1 when no text is drawn; the icon code checks this before
		// reading fm, which is only set when text is drawn.
		FontMetrics fm = null;
		if (text != null && !"".equals(text)) {
			if (canHilighted && isHilighted && hilightedTextColor != -2) {
				paint.setColor(hilightedTextColor);
			} else {
				paint.setColor(textColor);
			}
			paint.setTextSize(textSize);
			paint.setTypeface(textTypeface);
			fm = paint.getFontMetrics();
			float textwidth = paint.measureText(text);
			// 计算文本左边距
			if ((textGravity & Gravity.START) == Gravity.START) {
				// Horizontal layout with an icon starts text after padding, icon and padding;
				// padding 10 and an icon 24 wide give x = 44.
				if (isVertical)
					itemLeft = padding;
				else {
					if (icon_drawing != null) {
						itemLeft = padding * 2 + iconwidth;
					} else {
						itemLeft = padding;
					}
				}
			} else if ((textGravity & Gravity.END) == Gravity.END) {
				// Right-aligned, then moved left past the option icon and the arrow, which are
				// drawn at the right. Width 200, text 50, padding 10 gives 140; an arrow 8 wide
				// moves it to 122.
				itemLeft = rect.right - textwidth - padding;
				if (!isVertical) {
					if (optionIcon != null) {
						itemLeft -= (padding * 1 + optionIconW);
					}
					if (showRightArrow) {
						itemLeft -= arrowWidth + padding * 1;
					}
				}
			} else {
				if (!isVertical && icon_drawing != null && iconCenter) {
					// Centers the icon, the gap and the text as one group. W = 200, text 60, icon
					// 20, padding 10 gives x = 85; the icon later goes at 85 - 10 - 20 = 55, so
					// the group spans 55..145.
					itemLeft = (rect.right - textwidth + iconwidth + padding) / 2;
				} else {
					itemLeft = (rect.right - textwidth) / 2;
				}
			}
			// 计算文本上边距
			if ((textGravity & Gravity.TOP) == Gravity.TOP) {
				// ascent is negative, so subtracting it moves the baseline down by the text's
				// height above the baseline, below the icon in vertical layout.
				if (isVertical && icon_drawing != null)
					itemTop = padding * 2 + iconheight - fm.ascent;
				else
					itemTop = padding - fm.ascent;
			} else if ((textGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				itemTop = rect.bottom - padding - fm.descent;
			} else {
				if (isVertical && icon_drawing != null && iconCenter) {
					// Centers the stack of icon, padding and text height vertically, then puts the
					// baseline below the icon.
					itemTop = (rect.bottom - (fm.descent - fm.ascent) - padding - iconheight)
							/ 2
							+ iconheight
							+ padding
							- fm.ascent;
				} else {
					// Centers the text box around the middle. H = 48, ascent -15, descent 4 gives
					// a baseline at 29.5.
					itemTop = (rect.bottom - fm.descent - fm.ascent) / 2;
				}
			}
			canvas.drawText(text, itemLeft, itemTop, paint);
			if (textTypeface != Typeface.DEFAULT) {
				paint.setTypeface(Typeface.DEFAULT);
			}
		}
		// 绘制图片
		if (icon_drawing != null) {
			// With text drawn, a centered icon sits padding above the text (baseline plus ascent
			// is the text's top) or padding to its left; without text it is centered in rect.
			if (iconCenter) {
				if (isVertical) {
					if (itemTop > -1)
						itemTop = itemTop - padding - iconheight + fm.ascent;
					else
						itemTop = (rect.bottom - iconheight) / 2;
					itemLeft = (rect.right - iconwidth) / 2;
				} else {
					if (itemLeft > -1)
						itemLeft = itemLeft - padding * 1 - iconwidth;
					else
						itemLeft = (rect.right - iconwidth) / 2;
					itemTop = (rect.bottom - iconheight) / 2;
				}
			} else if (isVertical) {
				// A non-centered icon goes top-center in vertical layout, or left and vertically
				// centered otherwise.
				itemLeft = (rect.right - iconwidth) / 2;
				itemTop = padding;
			} else {
				itemLeft = padding;
				itemTop = (rect.bottom - iconheight) / 2;
			}
			// Drawing a recycled bitmap throws, so such an icon is skipped.
			if (!icon_drawing.isRecycled()) {
				iconDrawRectF.left = itemLeft;
				iconDrawRectF.top = itemTop;
				iconDrawRectF.right = itemLeft + iconwidth;
				iconDrawRectF.bottom = itemTop + iconheight;
				// A null source rect scales the whole bitmap into the iconwidth x iconheight box.
				canvas.drawBitmap(icon_drawing, null, iconDrawRectF, paint);
			}
		}
		// 绘制尖头
		if (showRightArrow) {
			// Two lines meet at (right - padding, bottom / 2) to form a '>' shape. Width 200,
			// height 48, padding 10 and an 8x14 arrow give lines from (182,17) and (182,31) to
			// (190,24).
			paint.setStrokeWidth(arrowStroke);
			paint.setColor(arrowColor);
			paint.setStrokeCap(Cap.SQUARE);
			itemLeft = rect.right - padding - arrowWidth * 1;
			canvas.drawLine(itemLeft, (rect.bottom - arrowHeight) / 2,
					rect.right - padding * 1, rect.bottom / 2, paint);
			canvas.drawLine(itemLeft, (rect.bottom + arrowHeight) / 2,
					rect.right - padding * 1, rect.bottom / 2, paint);
		} else {
			// itemLeft is now a right-to-left cursor for the option items; without an arrow it
			// starts at rect.right.
			itemLeft = rect.right;
		}
		// 绘制option的图标
		if (optionIcon != null) {
			if (srcR == null) {
				srcR = new Rect();
			}
			srcR.left = 0;
			srcR.top = 0;
			srcR.right = optionIcon.getWidth();
			srcR.bottom = optionIcon.getHeight();
			if (dstRF == null) {
				dstRF = new RectF();
			}
			// The icon ends padding left of the cursor, and the cursor moves past it. Cursor 182,
			// padding 10, width 16 gives 156..172 and a new cursor of 156.
			dstRF.right = itemLeft - padding * 1;
			itemLeft -= (padding + optionIconW);
			dstRF.left = itemLeft;
			if ((optionIconGravity & Gravity.TOP) == Gravity.TOP) {
				// TOP and BOTTOM align to 0 and rect.bottom; anything else centers vertically.
				dstRF.top = 0;
			} else if ((optionIconGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				dstRF.top = rect.bottom - optionIconH;
			} else {
				dstRF.top = (rect.bottom - optionIconH) / 2;
			}
			dstRF.bottom = dstRF.top + optionIconH;
			// A null paint draws the bitmap without the shared paint's current color or stroke
			// settings.
			canvas.drawBitmap(optionIcon, srcR, dstRF, null);
		}
		//绘制option文本
		if (optionText != null && !"".equals(optionText)) {
			// Vertical layout centers the option text at the bottom; otherwise it ends padding
			// left of the cursor. Cursor 156, padding 10 and text 30 wide give x = 116.
			paint.setColor(optionTextColor);
			paint.setTextSize(optionTextSize);
			fm = paint.getFontMetrics();
			if (isVertical) {
				itemLeft = (rect.right - paint.measureText(optionText)) / 2;
				itemTop = rect.bottom - fm.descent - padding;
			} else {
				itemLeft -= (padding + paint.measureText(optionText));
				itemTop = (rect.bottom - fm.descent - fm.ascent) / 2;
			}
			canvas.drawText(optionText, itemLeft, itemTop, paint);
		}
	}

	/**
	 * Redraws only the top-border strip: the same x range as the line, borderStroke pixels high.
	 */
	public void hideTopBorder(boolean hide) {
		topBorderMode = hide ? TOP_BORDER_MODE_HIDE : TOP_BORDER_MODE_SHOW;
		invalidate(
				(borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_LEFT) ? padding
						: 0,
				0,
				(borderTop == BORDER_STYLE_PADDING_BOTH || borderTop == BORDER_STYLE_PADDING_RIGHT) ? Math
						.round(rect.right) - padding : Math.round(rect.right),
				borderStroke);
	}

	/**
	 * Sets the drawing size directly; the next onLayout overwrites it.
	 */
	public void setSize(int w, int h) {
		rect.right = w;
		rect.bottom = h;
	}

	/**
	 * Takes effect at the next layout, since onLayout works out the insets, and it shows only when
	 * a background is filled.
	 */
	public void setBgShadow(int radius, int dx, int dy, int color) {
		bgShadowRadius = radius;
		bgShadowDx = dx;
		bgShadowDy = dy;
		bgShadowColor = color;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Leaves room on the side the shadow falls toward. Width 100, radius 4: dx 2 gives 0..94,
		// dx -2 gives 6..100, dx 0 gives 4..96. Without a shadow only right and bottom are set,
		// and left/top keep their earlier values.
		if (bgShadowRadius > 0) {
			if (bgShadowDx > 0) {
				rect.left = 0;
				rect.right = right - left - bgShadowDx - bgShadowRadius;
			} else if (bgShadowDx < 0) {
				rect.left = 0 - bgShadowDx + bgShadowRadius;
				rect.right = right - left;
			} else {
				rect.left = bgShadowRadius;
				rect.right = right - left - bgShadowRadius;
			}

			if (bgShadowDy > 0) {
				rect.top = 0;
				rect.bottom = bottom - top - bgShadowDy - bgShadowRadius;
			} else if (bgShadowDy < 0) {
				rect.top = 0 - bgShadowDy + bgShadowRadius;
				rect.bottom = bottom - top;
			} else {
				rect.top = bgShadowRadius;
				rect.bottom = bottom - top - bgShadowRadius;
			}
		} else {
			rect.right = right - left;
			rect.bottom = bottom - top;
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public CustomLabelView clone() {
		// Builds a new view on the same Context instead of calling Object.clone.
		return copyTo(new CustomLabelView(getContext()));
	}

	/**
	 * Copies appearance and border state. Bitmaps are shared by reference, and the
	 * setHilightedAction link and top-border mode are not copied.
	 */
	protected CustomLabelView copyTo(CustomLabelView item) {
		item.text = this.text;
		item.textColor = this.textColor;
		item.hilightedTextColor = this.hilightedTextColor;
		item.textSize = this.textSize;
		item.textGravity = this.textGravity;
		item.optionText = this.optionText;
		item.optionTextColor = this.optionTextColor;
		item.optionTextSize = this.optionTextSize;
		item.bgColor = this.bgColor;
		item.canHilighted = this.canHilighted;
		item.isHilighted = this.isHilighted;
		item.hilightedBgColor = this.hilightedBgColor;
		item.roundCornerSize = this.roundCornerSize;
		item.roundCornerType = this.roundCornerType;
		item.padding = this.padding;
		item.icon = this.icon;
		item.iconCenter = this.iconCenter;
		item.iconSelected = this.iconSelected;
		item.isSelected = this.isSelected;
		item.iconW = this.iconW;
		item.iconH = this.iconH;
		item.optionIconW = this.optionIconW;
		item.optionIconH = this.optionIconH;
		item.optionIcon = this.optionIcon;
		item.optionIconGravity = this.optionIconGravity;
		item.isVertical = this.isVertical;
		item.showRightArrow = this.showRightArrow;
		item.arrowColor = this.arrowColor;
		item.arrowWidth = this.arrowWidth;
		item.arrowHeight = this.arrowHeight;
		item.arrowStroke = this.arrowStroke;
		// Only flags and alignment are copied, since onDraw sets color and size on every draw.
		item.paint.setFlags(this.paint.getFlags());
		item.paint.setTextAlign(this.paint.getTextAlign());
		item.rect.left = this.rect.left;
		item.rect.top = this.rect.top;
		item.rect.right = this.rect.right;
		item.rect.bottom = this.rect.bottom;
		item.hasBorder = this.hasBorder;
		item.borderColor = this.borderColor;
		item.borderLeft = this.borderLeft;
		item.borderTop = this.borderTop;
		item.borderRight = this.borderRight;
		item.borderBottom = this.borderBottom;
		item.borderStroke = this.borderStroke;
		item.bgShadowColor = this.bgShadowColor;
		item.bgShadowDx = this.bgShadowDx;
		item.bgShadowDy = this.bgShadowDy;
		item.bgShadowRadius = this.bgShadowRadius;
		item.holdTouchEvent = this.holdTouchEvent;

		item.setClickable(isClickable());
		return item;
	}

	/**
	 * 测量文本所占的宽度，单位:px
	 */
	public float getTextWidth() {
		// Uses the same paint settings as onDraw so the width matches, but leaves the shared
		// paint's color and size changed.
		float textwidth = 0.0f;
		if (text != null && !"".equals(text)) {
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(textTypeface);
			textwidth = paint.measureText(text);
		}
		return textwidth;
	}

	/**
	 * 获取控件的最小宽度
	 */
	public float getViewMinWidth() {
		// Padding on both sides, plus a gap when both text and icon exist; uses icon's bitmap
		// width, not iconW or iconSelected. Text 60, icon 24, padding 10 gives 114, cut to a whole
		// number.
		float textwidth = getTextWidth();
		float iconwidth = 0.0f;
		if (icon != null) {
			iconwidth = icon.getWidth();
		}
		int add = padding * 2;
		if (textwidth > 0 && iconwidth > 0) {
			add += padding;
		}
		return (int) (textwidth + iconwidth + add);
	}

	private boolean checkOutside(float x, float y) {
		// A point exactly on the edge counts as inside; the left and top limits are 0, not
		// rect.left/top.
		return x < 0 || y < 0 || x > rect.right || y > rect.bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A clickable view consumes every event: it highlights on down and clears on leaving, up
		// or cancel, always telling the linked label to match.
		if (isClickable()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (canHilighted) {
					isHilighted = true;
					invalidate();
					if (viewWithHilighted != null) {
						viewWithHilighted.hideTopBorder(true);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkOutside(event.getX(), event.getY())) {
					if (canHilighted) {
						isHilighted = false;
						invalidate();
						if (viewWithHilighted != null) {
							viewWithHilighted.hideTopBorder(false);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (canHilighted) {
					isHilighted = false;
					invalidate();
					if (viewWithHilighted != null) {
						viewWithHilighted.hideTopBorder(false);
					}
				}
				// The click fires on release inside rect, even after moving out and back, though
				// the highlight is not turned back on.
				if (!checkOutside(event.getX(), event.getY())) {
					performClick();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (canHilighted) {
					isHilighted = false;
					invalidate();
					if (viewWithHilighted != null) {
						viewWithHilighted.hideTopBorder(false);
					}
				}
				break;
			}
			return true;
		}

		return holdTouchEvent;
	}

	private final Path path;
	private final RectF rect;
	/**
	 * Created lazily the first time a rounded edge or option icon needs them, then reused.
	 */
	private RectF dstRF;
	private Rect srcR;
	private final RectF iconDrawRectF;

}
