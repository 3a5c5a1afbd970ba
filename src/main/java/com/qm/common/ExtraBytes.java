package com.qm.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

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

	public interface OnExtraBytesReady {
		void onExtraBytesReady(ExtraBytes extraBytes);

		void onLoadingFromNet(Object tag);

		void onNetFileNotFound(Object tag);

		void onLoadNetFileError(Object tag);

		void onLocalFileReadError(Object tag);

		void onLocalFileNotFound(Object tag);
	}
}
