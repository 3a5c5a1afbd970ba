/*
 * Writes the binary upload format field by field onto a stream supplied by the caller, and close
 * passes through to that stream. processImageFiles is the preparation step: it shrinks and
 * recompresses the chosen images into temporary JPEG files. writeFiles can then stream that list.
 */
package com.qm.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 上传用的二进制输出流，整数均为大端：
 * boolean/int8 1字节，long32 4字节，long64 8字节，stringSp 为4字节长度加UTF-8内容，文件为原始字节。
 * 每次写入后立即 flush，调用方可以在 close 之前读取应答。
 */
public class XbOutputStream {

	/** 上传图片的最大边长 */
	private static final int IMAGE_MAX_SIDE = 1280;

	private final OutputStream out;

	public XbOutputStream(OutputStream out) {
		this.out = out;
	}

	public void writeBoolean(boolean b) throws IOException {
		writeInt8(b ? 1 : 0);
	}

	public void writeInt8(int v) throws IOException {
		// Only the low 8 bits are sent, so 300 goes out as 44.
		out.write(v & 0xFF);
		out.flush();
	}

	public void writeLong32(long v) throws IOException {
		writeBE(v, 4);
	}

	public void writeLong64(long v) throws IOException {
		writeBE(v, 8);
	}

	public void writeStringSp(String s) throws IOException {
		// A null string is sent with length 0. The prefix counts UTF-8 bytes, not characters, so
		// one Chinese character gives length 3.
		byte[] b = (s == null ? "" : s).getBytes("UTF-8");
		writeBE(b.length, 4);
		out.write(b);
		out.flush();
	}

	/**
	 * No length prefix is written before the raw bytes, and the file stream is closed even when a
	 * write fails.
	 */
	public void writeFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		out.flush();
	}

	public void writeFiles(ArrayList<File> files) throws IOException {
		for (File f : files) {
			writeFile(f);
		}
	}

	public void close() throws IOException {
		out.close();
	}

	private void writeBE(long v, int bytes) throws IOException {
		for (int i = bytes - 1; i >= 0; i--) {
			// Most significant byte first, e.g. writeLong32(258) sends 00 00 01 02; bytes beyond
			// the count are dropped.
			out.write((int) (v >>> (i * 8)) & 0xFF);
		}
		out.flush();
	}

	/**
	 * 把待上传的图片缩到最大边长以内并压缩为JPEG（IMG_TEMP_PATH 下），无法解码的图片被跳过。
	 */
	public static ArrayList<File> processImageFiles(ArrayList<String> paths) {
		ArrayList<File> files = new ArrayList<File>();
		new File(Constant.IMG_TEMP_PATH).mkdirs();
		for (int i = 0; i < paths.size(); i++) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(paths.get(i), opts);
			int side = Math.max(opts.outWidth, opts.outHeight);
			if (side <= 0) {
				continue;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles until the sampled side is at most 1280, e.g. 3000 gives 2 (1500), then 4
			// (750).
			while (side / opts.inSampleSize > IMAGE_MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			Bitmap bmp = BitmapFactory.decodeFile(paths.get(i), opts);
			if (bmp == null) {
				continue;
			}
			// Files are named by input index, so skipped images leave gaps such as upload_0 and
			// upload_2. Each call overwrites files from the previous call that share an index.
			File f = new File(Constant.IMG_TEMP_PATH + "upload_" + i + ".jpg");
			try {
				OutputStream os = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
				os.close();
				files.add(f);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The bitmap is released whether or not the compressed file was written.
				bmp.recycle();
			}
		}
		return files;
	}
}
