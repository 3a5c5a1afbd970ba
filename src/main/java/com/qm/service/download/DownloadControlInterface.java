/*
 * Declares the controls over download tasks. Callers can list every task or only one category of
 * them, look one up by id, add, delete or clear tasks, and start or pause one task or all of them.
 */
package com.qm.service.download;

import java.util.Collection;

/**
 * 下载任务的控制接口
 */
public interface DownloadControlInterface {

    Collection<TaskItem> getTasks();

    Collection<TaskItem> getShelfBookTasks();

    Collection<TaskItem> getCourseBookTasks();

    Collection<TaskItem> getTingStoryTasks();

    Collection<TaskItem> getTingMusicTasks();

    Collection<TaskItem> getTingTasks();

    TaskItem getTask(String taskId);

    void add(TaskItem item);

    void clearAll();

    void delete(String taskId);

    void startAll();

    void pauseAll();

    void start(String taskId);

    void pause(String taskId);
}
