/*
 * Loads network images into ImageViews through two cache levels: a memory LruCache keyed by URL
 * plus shape, and files under CACHE_PATH filled by fetch. Each request records its key in pending
 * for the view and shows a memory hit at once. Otherwise it shows the default image and hands
 * download, decoding and shaping to a two-thread pool. The result is posted to the main thread and
 * shown only if the view still wants that key. A separate thumbnail LruCache stores page
 * thumbnails under keys chosen by the caller.
 */
package com.qm.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.fennovo.qmpark.R;

import cn.tallenix.xbook.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 + 文件缓存（CACHE_PATH 下以 URL 的 MD5 命名），
 * 后台线程下载解码，主线程设置到 ImageView（以最后一次请求的 URL 为准）。
 * 另有书籍页面缩略图的内存缓存。
 */
public class ImageHelper {

	/** 非大图解码时的最大边长 */
	private static final int THUMB_MAX_SIDE = 720;

	/**
	 * A memory budget in bytes: one eighth of the heap, capped at 32 MB. The thumbnail cache gets
	 * half of it.
	 */
	private static final int CACHE_SIZE = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L << 20);
	private static final LruCache<String, Bitmap> imageCache = new BitmapCache(CACHE_SIZE);
	private static final LruCache<String, Bitmap> thumbCache = new BitmapCache(CACHE_SIZE / 2);
	/**
	 * Weak keys let a discarded ImageView drop out of the map. Access is synchronized because both
	 * the calling thread and the main-thread callback touch it.
	 */
	private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static class BitmapCache extends LruCache<String, Bitmap> {
		BitmapCache(int size) {
			super(size);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Measures entries in bytes, so the cache limit is a byte budget rather than an entry
			// count.
			return value.getByteCount();
		}
	}

	/**
	 * @param defaultResId 加载前及失败时显示的图，-1（或0）为不设置
	 * @param isBig 大图：按原尺寸解码，且不进入内存缓存
	 * @param fadeIn 图片到达时淡入
	 * @param roundPx 圆角半径，0 为直角
	 */
	public static void setImageWithCache(String url, ImageView iv, int defaultResId, boolean isBig, boolean fadeIn, float roundPx) {
		setRoundImageWithCache(url, iv, defaultResId, isBig, fadeIn, roundPx, 0, null, false, null, null);
	}

	/**
	 * @param defaultBitmap 没有 defaultResId 时显示的图，可为 null
	 * @param circle 裁成圆形（头像）
	 */
	public static void setRoundImageWithCache(String url, ImageView iv, int defaultResId, boolean isBig, boolean fadeIn, float roundPx,
			Bitmap defaultBitmap, boolean circle) {
		setRoundImageWithCache(url, iv, defaultResId, isBig, fadeIn, roundPx, 0, null, circle, defaultBitmap, null);
	}

	/**
	 * @param borderWidth 圆形头像的描边宽度（px），0 为不描边
	 * @param borderColor 描边颜色，null 为白色
	 * @param onLoaded 图片设置完成后在主线程执行，可为 null
	 */
	public static void setRoundImageWithCache(final String url, final ImageView iv, final int defaultResId, final boolean isBig,
			final boolean fadeIn, final float roundPx, final int borderWidth, final Integer borderColor, final boolean circle,
			Bitmap defaultBitmap, final Runnable onLoaded) {
		if (iv == null) {
			return;
		}
		// The shape is part of the key, so the same URL as a circle with border 2 ("url#c2") and
		// with corner 8 ("url#r8.0") are separate entries.
		final String key = url + (circle ? "#c" + borderWidth : "#r" + roundPx);
		synchronized (pending) {
			// Recorded before any early return, so even a null or non-http URL replaces an earlier
			// request for this view and that request's late result is discarded.
			pending.put(iv, key);
		}
		Bitmap cached = url == null ? null : imageCache.get(key);
		if (cached != null) {
			// A memory hit never fades in, even when fadeIn is true.
			show(iv, cached, false, onLoaded);
			return;
		}
		// A resource id above zero takes precedence over defaultBitmap.
		if (defaultResId > 0) {
			iv.setImageResource(defaultResId);
		} else if (defaultBitmap != null) {
			iv.setImageBitmap(defaultBitmap);
		}
		if (url == null || !url.startsWith("http")) {
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				// Download failures and undecodable files yield null and leave the default image
				// in place.
				Bitmap bmp = decode(fetch(url), isBig ? 0 : THUMB_MAX_SIDE);
				if (bmp == null) {
					return;
				}
				if (circle) {
					// Circle images are cropped to the shorter side, e.g. 400x300 becomes a
					// 300x300 circle of radius 150.
					int size = Math.min(bmp.getWidth(), bmp.getHeight());
					bmp = withBorder(getRoundedCornerBitmap(bmp, size / 2f, size, true), borderWidth, borderColor);
				} else if (roundPx > 0) {
					bmp = round(bmp, roundPx);
				}
				// Big images bypass the memory cache, so each request for one decodes the file
				// again.
				if (!isBig) {
					imageCache.put(key, bmp);
				}
				final Bitmap result = bmp;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						String want;
						synchronized (pending) {
							want = pending.get(iv);
						}
						// Drops the result when the view was reused for another URL or shape while
						// this load ran.
						if (key.equals(want)) {
							show(iv, result, fadeIn, onLoaded);
						}
					}
				});
			}
		});
	}

	private static void show(ImageView iv, Bitmap bmp, boolean fadeIn, Runnable onLoaded) {
		// A scale type stored in the view's tag is applied only when a cached or loaded image is
		// shown, so the default image keeps the view's own scale type.
		Object scaleType = iv.getTag(R.id.imageview_tag_scaletype);
		if (scaleType instanceof ImageView.ScaleType) {
			iv.setScaleType((ImageView.ScaleType) scaleType);
		}
		iv.setImageBitmap(bmp);
		if (fadeIn) {
			AlphaAnimation ani = new AlphaAnimation(0f, 1f);
			ani.setDuration(300);
			iv.startAnimation(ani);
		}
		if (onLoaded != null) {
			onLoaded.run();
		}
	}

	/** URL 对应的缓存文件，必要时下载；失败返回 null */
	private static File fetch(String url) {
		File file = new File(Constant.CACHE_PATH + StringUtil.MD5(url));
		// A zero-length file is treated as absent and downloaded again.
		if (file.exists() && file.length() > 0) {
			return file;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			FileHelper.toFile(file, conn.getInputStream());
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	/** maxSide 为 0 时按原尺寸解码 */
	private static Bitmap decode(File file, int maxSide) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (maxSide > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int side = Math.max(opts.outWidth, opts.outHeight);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Halves while the next halving still leaves at least maxSide. A 3000-pixel side with
			// 720 gives 2, then 4 (750 pixels), and stops before 8 (375). The decoded side
			// therefore stays at or above maxSide when the original was.
			while (side / (opts.inSampleSize * 2) >= maxSide) {
				opts.inSampleSize *= 2;
			}
		}
		try {
			return BitmapFactory.decodeFile(file.getPath(), opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 文件缓存中已有的图片，没有时为 null（不下载） */
	static Bitmap getCachedBitmap(String url) {
		if (url == null) {
			return null;
		}
		File file = new File(Constant.CACHE_PATH + StringUtil.MD5(url));
		// Only reads the file cache and never downloads, so it returns null until an earlier load
		// has fetched the URL.
		return file.exists() ? decode(file, THUMB_MAX_SIDE) : null;
	}

	private static Bitmap round(Bitmap src, float roundPx) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), roundPx, roundPx, paint);
		return out;
	}

	private static Bitmap withBorder(Bitmap circle, int borderWidth, Integer borderColor) {
		if (borderWidth > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor == null ? 0xFFFFFFFF : borderColor);
			float r = circle.getWidth() / 2f;
			// The stroke is centred on its path, so shrinking the radius by half the width keeps
			// the whole border inside the bitmap.
			new Canvas(circle).drawCircle(r, r, r - borderWidth / 2f, paint);
		}
		return circle;
	}

	/**
	 * 生成 size x size 的圆角图（radius 为 size/2 时为圆形）。
	 * @param centerCrop true 时按短边居中裁剪，false 时拉伸填满
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap src, float radius, int size, boolean centerCrop) {
		if (src == null || src.isRecycled() || size <= 0) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		float sx = size / (float) src.getWidth(), sy = size / (float) src.getHeight();
		if (centerCrop) {
			// The larger factor covers the square. For 400x300 into 300, the factors are 0.75 and
			// 1, so scale is 1 and the shift is -50 in x, cutting 50 pixels from each side.
			// Without centerCrop the width is squeezed by 0.75 instead.
			float s = Math.max(sx, sy);
			m.setScale(s, s);
			m.postTranslate((size - src.getWidth() * s) / 2, (size - src.getHeight() * s) / 2);
		} else {
			m.setScale(sx, sy);
		}
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
		return out;
	}

	/** 清空网络图片的内存缓存 */
	public static void clearImageCache() {
		imageCache.evictAll();
	}

	/** 清空书籍缩略图缓存 */
	public static void clearBookCache() {
		thumbCache.evictAll();
	}

	public static Bitmap getThumbWithCache(String key) {
		return thumbCache.get(key);
	}

	/** 缓存中已有该 key 时返回已缓存的图 */
	public static Bitmap putThumb2Cache(String key, Bitmap bmp) {
		// The first bitmap stored under a key wins; callers should use the returned bitmap rather
		// than the one they passed.
		Bitmap old = thumbCache.get(key);
		if (old != null) {
			return old;
		}
		thumbCache.put(key, bmp);
		return bmp;
	}

	/**
	 * 把网络图片保存为书架缩略图 THUMB_PATH/&lt;orid&gt;.jpg（在工作线程调用）。
	 */
	public static boolean img2File(String url, String orid) {
		// Reuses the file cache, downloading when needed, then copies the cached file; toFile
		// closes the FileInputStream.
		File src = url == null ? null : fetch(url);
		if (src == null) {
			return false;
		}
		try {
			FileHelper.toFile(new File(Constant.THUMB_PATH + orid + ".jpg"), new FileInputStream(src));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
