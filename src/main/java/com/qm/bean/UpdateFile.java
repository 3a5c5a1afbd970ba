/*
 * Immutable pair of a file name and its digest.
 */
package com.qm.bean;

/**
 * 升级包中的一个文件及其摘要
 */
public class UpdateFile {
	public final String file;
	public final String digest;

	public UpdateFile(String file, String digest) {
		this.file = file;
		this.digest = digest;
	}
}
