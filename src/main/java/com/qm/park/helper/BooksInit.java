/*
 * Makes sure each bundled book listed in orfs exists in the bookshelf directory, copying it from
 * the classpath when absent. init walks the list, checkBook tests for the file and copyBook
 * streams the resource into place.
 */
package com.qm.park.helper;

import android.util.Log;

import com.qm.common.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BooksInit {
	private final static String TAG = BooksInit.class.getSimpleName();
	/**
	 * Each entry is a file name stem; ".orf" is appended both for the target path and for the
	 * resource path under /assets/.
	 */
	public final static String[] orfs = new String[] {
			"18340d99773049c199dfd0bfdd07a12b-128-3",};

	public static void init(Class<InputStream> owner) {
		if (orfs.length > 0) {
			// 检测有没有
			for (int i = 0; i < orfs.length; i++) {
				boolean bookExist = checkBook(i);
				if (!bookExist) {
					try {
						copyBook(i, owner);
					} catch (IOException e) {
						// The checked IOException becomes an Error, which ends the loop, so later
						// entries are not attempted.
						throw new Error("Error copying book");
					}
				}
			}
		}

	}

	/** 检测必要的数据是否存在 */
	public static boolean checkBook(int idx) {
		boolean flag = false;
		try {
			String dbName = Constant.BOOK_SHELF_PATH + orfs[idx] + ".orf";
			File dbFile = new File(dbName);
			flag = dbFile.exists();
		} catch (Exception e) {
		}
		return flag;
	}

	/** 复制图书到指定位置 */
	public static void copyBook(int idx, Class<InputStream> owner) throws IOException {
		String dbName = Constant.BOOK_SHELF_PATH + orfs[idx] + ".orf";
		File dir = new File(Constant.BOOK_SHELF_PATH);
		if (!dir.exists()) {
			dir.mkdir();
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(dbName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		InputStream is = owner.getResourceAsStream("/assets/" + orfs[idx] + ".orf");
		byte[] b = new byte[8192];
		int c;
		try {
			// Copies in 8 KB chunks until read returns -1 (or 0).
			while ((c = is.read(b)) > 0) {
				os.write(b, 0, c);
				os.flush();
			}
		} catch (IOException e1) {
			Log.w(TAG, "Method copyBook throws IOException!");
			try {
				is.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Deleting the partial output makes checkBook report the book missing, so the next
			// init copies it again.
			new File(dbName).delete();
			throw e1;
		}
		try {
			is.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
