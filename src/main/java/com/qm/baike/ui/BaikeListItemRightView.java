/*
 * Draws the right-hand text block of a list row onto a canvas: the item name with an optional
 * recommend icon before it and an age badge after it, then the expert name with a level icon, then
 * the brief. updateDate stores the bean and text sizes and rebuilds the icon bitmaps. onLayout
 * records the view size, and onDraw wraps each text character by character within that width.
 * Output is capped at four rows, and cut text ends in an ellipsis. onDraw reads the icons without
 * null checks, so updateDate must run before the first draw.
 */
package com.qm.baike.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.qm.baike.bean.BaikeBean;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;

public class BaikeListItemRightView extends View {

	/**
	 * Scale factor for the vertical top offset and icon spacing; text sizes get it only through
	 * the constructor defaults, since updateDate may replace them.
	 */
	private final float uiScale;
	public static final int BASE_TEXTSIZE_AGE = 18;

	private float titleTextsize;
	private float titleLineHeight;
	private float contentTextsize;
	private float contentLineHeight;

	private final int titleColor = 0xFF333333;
	private final int contentColor = 0xFF999999;

	private BaikeBean baike;

	/**
	 * Only right and bottom are set, and they hold the view's width and height from onLayout;
	 * onDraw draws nothing while either is zero.
	 */
	private final RectF rect;

	/**
	 * The recommend icon is decoded once and rescaled in place; the age and level icons are
	 * rebuilt on every updateDate, and the old ones are recycled.
	 */
	private Bitmap iconRecommend;
	private Bitmap iconAge;
	private Bitmap iconLevel;

	private Paint paint = null;

	public BaikeListItemRightView(Context context) {
		super(context);
		// The context need not be an Activity (the list row passes the application context), in
		// which case null goes to Manager.getUiScale.
		Activity act = null;
		if (context instanceof Activity) {
			act = (Activity) context;
		}
		uiScale = Manager.getUiScale(act);
		titleTextsize = 35 * uiScale;
		titleLineHeight = 49 * uiScale;
		contentTextsize = 31 * uiScale;
		contentLineHeight = 45 * uiScale;

		paint = new Paint();

		rect = new RectF();

		iconRecommend = CommonFun.decodeBitmap(getResources(),
				R.drawable.baike_list_recomment);
	}

	/**
	 * Reuses whatever sizes the fields hold, which start as the constructor's scaled defaults.
	 */
	public void updateDate(BaikeBean baike) {
		updateDate(baike, titleTextsize, titleLineHeight, contentTextsize,
				contentLineHeight);
	}

	public void updateDate(BaikeBean baike, float titleTextsize,
			float titleLineHeight, float conentTextsize, float contentLineHeight) {
		this.baike = baike;

		this.titleTextsize = titleTextsize;
		this.titleLineHeight = titleLineHeight;
		this.contentTextsize = conentTextsize;
		this.contentLineHeight = contentLineHeight;

		// Icon height is the text size plus a third of the line's extra leading; at uiScale 1 that
		// is 35 + 14/3, truncated to 39 px. The width keeps the aspect ratio.
		int recommend_h = (int) (titleTextsize + (titleLineHeight - titleTextsize)
				/ 3);
		int recommend_w = iconRecommend.getWidth() * recommend_h
				/ iconRecommend.getHeight();
		// Once scaled, the height matches, so later calls with unchanged sizes skip rescaling; the
		// replaced bitmap is recycled, so nothing else may still draw it.
		if (iconRecommend.getHeight() != recommend_h) {
			Bitmap temp = Bitmap.createScaledBitmap(iconRecommend, recommend_w,
					recommend_h, false);
			iconRecommend.recycle();
			iconRecommend = temp;
		}

		if (iconAge != null) {
			iconAge.recycle();
		}
		// The age badge gets the same height as the recommend icon so both sit alike in a title
		// row.
		iconAge = getAgeBitmap(baike.getMinAge(), baike.getMaxAge(),
				recommend_h);

		if (iconLevel != null) {
			iconLevel.recycle();
		}
		// Same height formula on the content sizes, 31 + 14/3, giving 35 px at uiScale 1.
		iconLevel = getLevelBitmap(baike.getExpert().getLevel(),
				(int) (contentTextsize + (contentLineHeight - contentTextsize)
						/ 3));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// left and top track the pen position, row counts rows used, and lineW is the usable width
		// of the current row.
		if (baike != null && rect.right != 0 && rect.bottom != 0) {
			float left = 0;
			int top = (int) (3 * uiScale);
			float topadd = 0;
			float lineW = rect.right;
			int row = 1;

			int recommend_h = iconRecommend.getHeight();
			int recommend_w = iconRecommend.getWidth();
			int age_h = iconAge.getHeight();
			int age_w = iconAge.getWidth();

			// 是否推荐
			if (baike.isRecommend()) {
				canvas.drawBitmap(iconRecommend, left,
						top + (titleLineHeight - recommend_h) / 2, null);
				left += recommend_w + 5 * uiScale;
			}
			paint.setColor(titleColor);
			paint.setTextSize(titleTextsize);
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT);

			Paint.FontMetrics fm = paint.getFontMetrics();
			// Baseline offset that centres text in a line; ascent is negative, so this adds half
			// of the text's full height to half the line height, minus descent.
			topadd = (titleLineHeight - fm.descent - fm.ascent) / 2;
			// 内容标题
			String content = baike.getName();
			if (content != null) {
				// There are three cases: the name overflows even alone, the name fits but not with
				// the age badge after it, or both fit on one row.
				if (paint.measureText(content) + left > lineW) {
					int count = content.length();
					float[] widths = new float[count];
					paint.getTextWidths(content, widths);
					float sum = left;
					int addIndex = 0;

					int j = 0;
					for (j = 0; j < count; j++) {
						sum += widths[j];
						// On a row 1 overflow, the prefix that fits is drawn, and row 2 is
						// narrowed by the badge width so the badge always fits after the text.
						if (sum > lineW) {
							if (row == 1) {
								canvas.drawText(
										content.substring(addIndex, j), left,
										(top + topadd), paint);
								addIndex = j;
								sum = widths[j];
								left = 0;
								top += titleLineHeight;
								row++;
								lineW = rect.right - age_w;
							} else if (row == 2) {
								String text = "…";
								float tempLeft = 0;
								if (j - 2 > addIndex) {
									text = content.substring(addIndex, j - 2)
											+ "…";
									tempLeft = sum - widths[j] - widths[j - 1]
											- widths[j - 2];
									tempLeft += paint.measureText("…");
								} else {
									tempLeft = paint.measureText("…");
								}
								canvas.drawText(text, left, (top + topadd),
										paint);
								left = tempLeft;

								canvas.drawBitmap(iconAge, left, top
										+ (titleLineHeight - recommend_h) / 2,
										null);
								// Setting j to 0 makes the check after the loop skip drawing the
								// remainder a second time.
								j = 0;
								left = 0;
								top += titleLineHeight;
								row++;
								lineW = rect.right;
								break;
							}
						}
					}
					// The loop ended without truncation, so the rest is drawn; sum is its end x
					// because the new row began at x 0.
					if (j > 0 && sum > 0) {
						canvas.drawText(content.substring(addIndex, j), left,
								(top + topadd), paint);
						left = sum;

						canvas.drawBitmap(iconAge, left, top
								+ (titleLineHeight - age_h) / 2, null);
						left = 0;
						top += titleLineHeight;
						row++;
						lineW = rect.right;
					}
				} else if (paint.measureText(content) + left + age_w > lineW) {
					canvas.drawText(content.substring(0, content.length() - 1),
							left, (top + topadd), paint);
					left = 0;
					top += titleLineHeight;
					row++;
					lineW = rect.right;

					canvas.drawText(
							content.substring(content.length() - 1,
									content.length()), left, (top + topadd),
							paint);
					left = paint.measureText(content.substring(
							content.length() - 1, content.length()));
					canvas.drawBitmap(iconAge, left,
							top + (titleLineHeight - age_h) / 2, null);
					left = 0;
					top += titleLineHeight;
					row++;
					lineW = rect.right;
				} else {
					canvas.drawText(content, left, top + topadd, paint);
					left += paint.measureText(content);
					canvas.drawBitmap(iconAge, left, top
							+ (titleLineHeight - age_h) / 2, null);
					left = 0;
					top += titleLineHeight;
					row++;
					lineW = rect.right;
				}
			}
			// The content color set here is replaced right after the metrics are read; the expert
			// name uses the fixed colour with the content size and serif face.
			paint.setColor(contentColor);
			paint.setTextSize(contentTextsize);
			paint.setTypeface(Typeface.SERIF);
			fm = paint.getFontMetrics();
			paint.setColor(0xFFFECD06);
			topadd = (contentLineHeight - fm.descent - fm.ascent) / 2;
			content = baike.getExpert().getName();
			if (content != null) {
				// Wraps like the name but without a badge; from row 4 on, an overflowing row is
				// cut with an ellipsis and the loop stops.
				if (paint.measureText(content) > lineW) {

					int count = content.length();
					float[] widths = new float[count];
					paint.getTextWidths(content, widths);
					float sum = 0;
					int addIndex = 0;
					int j = 0;
					for (j = 0; j < count; j++) {
						sum += widths[j];
						if (sum > lineW) {
							if (row >= 4) {
								String text = "…";
								if (j - 2 > addIndex) {
									text = content.substring(addIndex, j - 2)
											+ "…";
								}
								canvas.drawText(text, left, top + topadd, paint);
								j = 0;
								left = 0;
								top += titleLineHeight;
								row++;
								lineW = rect.right;
								break;
							}

							canvas.drawText(content.substring(addIndex, j),
									left, top + topadd, paint);
							addIndex = j;
							sum = widths[j];
							left = 0;
							top += titleLineHeight;
							row++;
							lineW = rect.right;
						}
					}
					if (j > 0 && sum > 0) {
						canvas.drawText(content.substring(addIndex, j), left,
								top + topadd, paint);
						left = sum;
					}
				} else {
					canvas.drawText(content, left, top + topadd, paint);
					left += paint.measureText(content);
				}

				int level_w = iconLevel.getWidth();
				int level_h = iconLevel.getHeight();
				// The level icon moves to a new row if it does not fit after the name; past row 4,
				// nothing more is drawn, the brief included.
				if (level_w + left > lineW) {
					left = 0;
					top += titleLineHeight;
					row++;
					lineW = rect.right;
				}
				if (row > 4) {
					super.onDraw(canvas);
					return;
				}
				canvas.drawBitmap(iconLevel, left, top
						+ (contentLineHeight - level_h) / 2, null);
				left += level_w;
			}

			// The brief continues right after the level icon, so its first row only has the
			// remaining width.
			lineW = rect.right - left;
			content = baike.getBrief();
			if (content != null) {
				paint.setColor(contentColor);
				// Uses the same wrapping and row-4 ellipsis as the expert name, in the content
				// color.
				if (paint.measureText(content) > lineW) {
					int count = content.length();
					float[] widths = new float[count];
					paint.getTextWidths(content, widths);
					float sum = 0;
					int addIndex = 0;
					int j = 0;
					for (j = 0; j < count; j++) {
						sum += widths[j];
						if (sum > lineW) {
							if (row >= 4) {
								String text = "…";
								if (j - 2 > addIndex) {
									text = content.substring(addIndex, j - 2)
											+ "…";
								}
								canvas.drawText(text, left, top + topadd, paint);
								j = 0;
								left = 0;
								top += titleLineHeight;
								row++;
								lineW = rect.right;
								break;
							}

							canvas.drawText(content.substring(addIndex, j),
									left, top + topadd, paint);
							addIndex = j;
							sum = widths[j];
							left = 0;
							top += titleLineHeight;
							row++;
							lineW = rect.right;
						}
					}
					if (j > 0 && sum > 0) {
						canvas.drawText(content.substring(addIndex, j), left,
								top + topadd, paint);
					}
				} else {
					canvas.drawText(content, left, top + topadd, paint);
					left += paint.measureText(content);
				}
			}
			super.onDraw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Stores only the size; onDraw treats x from 0 to rect.right as the full line width.
		rect.right = right - left;
		rect.bottom = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * The label is "n" when both ages match, "min+" when min exceeds max (12 and 0 give "12+"),
	 * else "min-max" such as "3-6".
	 */
	private Bitmap getAgeBitmap(int minAge, int maxAge, int dstHeight) {
		String age;
		if (minAge == maxAge) {
			age = String.valueOf(minAge);
		} else if (minAge > maxAge) {
			age = minAge + "+";
		} else {
			age = minAge + "-" + maxAge;
		}

		Bitmap imgMarker = CommonFun.decodeBitmap(getResources(),
				R.drawable.baike_list_age_bg);
		int width = imgMarker.getWidth();
		int height = imgMarker.getHeight();
		// The badge is drawn at the background drawable's own pixel size with unscaled text
		// settings, then scaled as a whole.
		Bitmap imgTemp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(imgTemp);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);

		// 绘制原图
		Rect src = new Rect(0, 0, width, height);
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(imgMarker, src, dst, paint);

		// 绘制数字
		int age_x = 0;
		float age_y = 19;
		Paint tp = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tp.setTextSize(BASE_TEXTSIZE_AGE);
		tp.setTypeface(Typeface.DEFAULT_BOLD);
		tp.setColor(Color.WHITE);
		// Fixed x offsets by label length shift shorter labels right; lengths outside 1 to 4 use
		// the 4-char offset.
		if (age.length() == 4) {
			age_x = 21;
		} else if (age.length() == 3) {
			age_x = 25;
		} else if (age.length() == 2) {
			age_x = 29;
		} else if (age.length() == 1) {
			age_x = 34;
		} else {
			age_x = 21;
		}
		canvas.drawText(age, age_x, age_y, tp);

		// 保存画布
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 恢复画布
		canvas.restore();
		// Scaled to dstHeight with the aspect ratio kept, e.g. a 60x30 background at dstHeight 39
		// becomes 78x39.
		if (dstHeight != height) {
			Bitmap temp = Bitmap.createScaledBitmap(imgTemp, width * dstHeight
					/ height, dstHeight, false);
			imgTemp.recycle();
			imgTemp = temp;
		}
		return imgTemp;
	}

	/**
	 * Levels 1 to 5 map to their own drawables; any other value, such as 0 or 6, uses the
	 * unknown-level drawable.
	 */
	public Bitmap getLevelBitmap(int level, int height) {
		int id = 0;
		switch (level) {
		case 1:
			id = R.drawable.baike_expert_level_1;
			break;
		case 2:
			id = R.drawable.baike_expert_level_2;
			break;
		case 3:
			id = R.drawable.baike_expert_level_3;
			break;
		case 4:
			id = R.drawable.baike_expert_level_4;
			break;
		case 5:
			id = R.drawable.baike_expert_level_5;
			break;
		default:
			id = R.drawable.baike_expert_level_unkown;
			break;
		}
		Bitmap bitmap = CommonFun.decodeBitmap(getResources(), id);
		// The scale factor keeps the aspect ratio, e.g. an 80x40 image at height 35 gives 0.875
		// and 70x35; the decoded bitmap is recycled after scaling.
		float scale = height / (float) bitmap.getHeight();
		if (scale != 1) {
			Bitmap temp = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), false);
			bitmap.recycle();
			bitmap = temp;
		}
		return bitmap;
	}

}
