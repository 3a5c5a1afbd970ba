package com.qm.park.helper;

/**
 * 进度通知接口
 *
 */
public interface RecoveryBooksProgressListener {
	/**
	 * 返回完成情况
	 * @param resultCode
	 */
	public void onComplete(int resultCode);
	
	/**
	 * 文件发生改变
	 * @param filePath
	 * @param operateCode
	 */
	public void onFileChange(String filePath, int operateCode);
}
