/*
 * Row for one saved drawing. setData takes an image file path and shows the file name without its
 * extension, the file's modification time and a downsampled thumbnail. The row owns that thumbnail
 * and recycles the previous one when it is reused for another path. Taps pass the current path to
 * the Callback.
 */
package com.qm.paint.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 我的作品列表项：缩略图、名称、保存时间
 */
public class MyArtListItemUI extends LinearLayout implements View.OnClickListener {
	private static final int BASE_THUMB_WIDTH = 240, BASE_THUMB_HEIGHT = 160;
	private static final int BASE_PADDING = 20, BASE_NAME_TEXTSIZE = 32, BASE_TIME_TEXTSIZE = 24;

	private final Callback callback;
	private final ImageView thumbView;
	private final TextView nameView;
	private final TextView timeView;
	/**
	 * Thumbnail size in pixels, used both for the image view's layout and to choose the decode
	 * sample size.
	 */
	private final int thumbWidth, thumbHeight;
	private String imgPath;
	private Bitmap thumb;

	public MyArtListItemUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.callback = callback;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (BASE_PADDING * uiScale);
		setPadding(padding, padding / 2, padding, padding / 2);
		setOnClickListener(this);

		thumbWidth = (int) (BASE_THUMB_WIDTH * uiScale);
		thumbHeight = (int) (BASE_THUMB_HEIGHT * uiScale);
		thumbView = new ImageView(context);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbView.setBackgroundColor(0xffeeeeee);
		addView(thumbView, new LayoutParams(thumbWidth, thumbHeight));

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(VERTICAL);
		LayoutParams textLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		textLp.leftMargin = padding;
		addView(textLayout, textLp);

		nameView = new TextView(context);
		nameView.setTextColor(0xff333333);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		nameView.setSingleLine(true);
		textLayout.addView(nameView);

		timeView = new TextView(context);
		timeView.setTextColor(0xff999999);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TIME_TEXTSIZE * uiScale);
		textLayout.addView(timeView);
	}

	public void setData(String imgPath) {
		this.imgPath = imgPath;
		File file = new File(imgPath);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension is removed, and a leading dot is kept: "a.b.png" shows "a.b" and
		// ".png" stays ".png".
		nameView.setText(dot > 0 ? name.substring(0, dot) : name);
		timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm", file.lastModified()));

		// 按缩略图大小采样解码
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(imgPath, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers the thumbnail in both directions;
		// e.g. 1920x1280 into 480x320 goes 1, 2, 4 and stops, decoding a 480x320 bitmap.
		while (options.outWidth / (sample * 2) >= thumbWidth && options.outHeight / (sample * 2) >= thumbHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// The view drops the old bitmap before it is recycled, so it never draws a recycled one.
		thumbView.setImageBitmap(null);
		if (thumb != null) {
			thumb.recycle();
		}
		thumb = BitmapFactory.decodeFile(imgPath, options);
		thumbView.setImageBitmap(thumb);
	}

	@Override
	public void onClick(View v) {
		// Taps before the first setData are ignored.
		if (imgPath != null) {
			callback.showDetail(imgPath);
		}
	}

	public interface Callback {
		void showDetail(String imgPath);
	}
}
