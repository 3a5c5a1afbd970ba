/*
 * Offers a fixed set of colour filters. getMenuList builds one entry per name with a shared icon,
 * and a menu position is passed unchanged to changeStyle as styleIndex. changeStyle draws the
 * source through a ColorMatrix into a new ARGB_8888 bitmap of the same size.
 */
package com.qm.paint.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.fennovo.qmpark.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片滤镜，菜单顺序与样式序号一致
 */
public class ImageFilter {
	private static final String[] NAMES = { "原图", "黑白", "怀旧", "反色", "明亮" };

	public static ArrayList<HashMap<String, Object>> getMenuList() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String name : NAMES) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.default_icon);
			map.put("enum_name", name);
			list.add(map);
		}
		return list;
	}

	public static Bitmap changeStyle(Bitmap src, int styleIndex) {
		ColorMatrix matrix = new ColorMatrix();
		// Index 1 drops saturation to grey and 2 applies a fixed channel-mixing matrix. Index 3
		// sets each colour channel to 255 minus itself. Index 4 scales the colour channels by 1.2
		// with alpha unchanged, so 200 becomes 240 and anything above about 212 caps at 255.
		switch (styleIndex) {
			case 1:
				matrix.setSaturation(0);
				break;
			case 2:
				matrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 });
				break;
			case 3:
				matrix.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
				break;
			case 4:
				matrix.setScale(1.2f, 1.2f, 1.2f, 1);
				break;
			default:
				// Index 0 and any unknown index return src itself, not a copy, so recycling the
				// result also recycles the source.
				return src;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}
}
