/*
 * Carries one downloadable resource's id, name, URL and task type, so that its download address
 * can be fetched again. All four fields are final: they are set once in the constructor and
 * afterwards only read through the getters.
 */
package com.qm.service.download;

/**
 * 下载资源信息：重新获取下载地址时使用（id、名称、地址、任务类型，见 TaskItem.TASK_TYPE_*）
 */
public class DownloadResouceBean {

    private final String id;

    private final String name;

    private final String url;

    private final int taskType;

    public DownloadResouceBean(String id, String name, String url, int taskType) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.taskType = taskType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getTaskType() {
        return taskType;
    }
}
