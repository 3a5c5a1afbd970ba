/*
 * Supplies an extra data file attached to a resource, identified by an opaque tag that is passed
 * back in every callback. load runs on the shared thread pool and serves a file already cached
 * under the MD5 of the URL. Otherwise it downloads the file into that cache through
 * FileHelper.toFile. It reports one result callback, preceded by onLoadingFromNet when a download
 * starts.
 */
package com.qm.common;

import cn.tallenix.xbook.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 附加数据文件（如歌词），tag 标识所属资源
 */
public class ExtraBytes {

	public Object tag;
	private final File file;

	public ExtraBytes(Object tag, File file) {
		this.tag = tag;
		this.file = file;
	}

	/** 文件内容，文件不存在时为 null */
	public InputStream getInputStream() {
		try {
			return file == null ? null : new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 在线程池中取网络文件：缓存（CACHE_PATH + MD5(url)）中已有时直接使用，否则下载到缓存；结果在该线程上回调
	 */
	public static void load(final String url, final Object tag, final OnExtraBytesReady listener) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				File cache = new File(Constant.CACHE_PATH + StringUtil.MD5(url));
				// A cached file is reused without any freshness check, so a changed remote file is
				// not fetched again while the cache entry exists.
				if (cache.exists()) {
					if (cache.canRead()) {
						listener.onExtraBytesReady(new ExtraBytes(tag, cache));
					} else {
						listener.onLocalFileReadError(tag);
					}
					return;
				}
				// All callbacks, this one included, run on the pool thread, not the UI thread.
				listener.onLoadingFromNet(tag);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					// A 404 is reported separately from other non-200 codes, which go to
					// onLoadNetFileError.
					if (code == HttpURLConnection.HTTP_NOT_FOUND) {
						listener.onNetFileNotFound(tag);
						return;
					}
					if (code != HttpURLConnection.HTTP_OK) {
						listener.onLoadNetFileError(tag);
						return;
					}
					// The cache file only appears under its final name after a complete copy, so
					// the exists check above never picks up a partial download.
					FileHelper.toFile(cache, conn.getInputStream());
					listener.onExtraBytesReady(new ExtraBytes(tag, cache));
				} catch (IOException e) {
					listener.onLoadNetFileError(tag);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	public interface OnExtraBytesReady {
		void onExtraBytesReady(ExtraBytes extraBytes);

		void onLoadingFromNet(Object tag);

		void onNetFileNotFound(Object tag);

		void onLoadNetFileError(Object tag);

		void onLocalFileReadError(Object tag);

		void onLocalFileNotFound(Object tag);
	}
}
