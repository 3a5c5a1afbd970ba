/*
 * Callbacks a UI implements to receive per-task download progress, state, errors, creation and
 * deletion, plus a list refresh.
 */
package com.qm.service.download;

/**
 * 该接口定义了和 ui 界面交互的方法
 */
public interface ViewDownloadListener {
    void onProgress(String taskId, int progress);

    void onState(String taskId, int state);

    void onError(String taskId, int status);

    void onCreateDownloadTask(String taskId);

    void onDelete(String taskId);

    void onList();
}
