/*
 * Declares a single call that asks for a resource to be downloaded by id, name, URL and task type.
 */
package com.qm.service.download;

/**
 * 请求下载接口，type 为任务类型（见 TaskItem.TASK_TYPE_*）
 */
public interface DownloadRequestInterface {
    void requestDownload(String id, String name, String url, int type);
}
