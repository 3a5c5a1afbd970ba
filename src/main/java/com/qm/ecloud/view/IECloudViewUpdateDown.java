/*
 * Receives a view refresh keyed by an owner id and a code, progress per download URL, and the
 * creation of a download task per URL.
 */
package com.qm.ecloud.view;

public interface IECloudViewUpdateDown {
	void updateView(String belongId, int what);// 更新这个界面
	void updateProgress(String url,int progress);//更新进度
	void onCreateDownloadTask(String url);//创建任务
  
}
