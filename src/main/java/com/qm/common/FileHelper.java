/*
 * Keeps the local avatar files in step with the account's icon keys, clears the per-user cache
 * directory, and provides toFile, the stream-to-file writer also used by the image and extra-data
 * loaders. updateUserIcon compares the server key with the one stored in Identify. It only touches
 * the file and the stored key when they differ.
 */
package com.qm.common;

import android.content.res.Resources;

import com.qm.bean.AccountInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具
 */
public class FileHelper {

	/** 没有设置头像时的头像key */
	private static final String NO_ICON = "00000000000000000000000000000000";

	/**
	 * 按账户中的头像key更新本地头像文件（PATH_USER_ICON 下 c.jpg/p.jpg）并重新加载头像。
	 * key 与本地已有的相同时不做任何事。
	 * @return false 下载失败
	 */
	public static boolean updateUserIcon(boolean isChild, Resources res) {
		AccountInfo info = Manager.accountInfo;
		if (info == null) {
			return false;
		}
		Identify identify = Manager.getIdentify();
		String key = isChild ? info.userIcon_detail_child : info.userIcon_detail_parent;
		String local = isChild ? identify.getUsericon_detail_child() : identify.getUsericon_detail_parent();
		// A missing key or an unchanged one counts as success without any network call.
		if (key == null || key.equals(local)) {
			return true;
		}
		File file = new File(Constant.PATH_USER_ICON + (isChild ? "c.jpg" : "p.jpg"));
		// This key means no avatar is set, so the local file is removed instead of downloaded.
		if (NO_ICON.equals(key)) {
			file.delete();
		} else {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(Constant.USER_ICON_CHILD_URL.replace("${orid}", key)).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return false;
				}
				toFile(file, conn.getInputStream());
			} catch (IOException e) {
				return false;
			}
		}
		// The key is stored only after the file step succeeds, so a failed download keeps the old
		// key and is retried on the next call.
		if (isChild) {
			identify.setUsericon_detail_child(key);
		} else {
			identify.setUsericon_detail_parent(key);
		}
		info.loadHeadBitmap(isChild, res);
		return true;
	}

	/** 清空与用户相关的缓存 */
	public static void clearUserCacheFile() {
		// listFiles returns null when the directory is missing; subdirectories that are not empty
		// are not removed by delete.
		File[] files = new File(Constant.CACHE_PATH_USER).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 把输入流写入文件（先写临时文件，完成后替换），结束时关闭输入流。
	 */
	public static void toFile(File file, InputStream is) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Writing to a sibling .tmp file means the target name never holds a partly written file.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		// If the rename does not replace an existing target, the target is deleted and the rename
		// is retried once before failing.
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
		}
	}
}
