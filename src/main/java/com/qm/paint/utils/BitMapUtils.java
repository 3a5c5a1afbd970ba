/*
 * Writes a bitmap as PNG to the given path, creating missing parent directories, and reports
 * success as a boolean instead of throwing.
 */
package com.qm.paint.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitMapUtils {

	/**
	 * 以PNG格式保存图片，成功返回true
	 */
	public static boolean saveToSdCard(String filePath, Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored; the return value is compress's
			// own success flag.
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
