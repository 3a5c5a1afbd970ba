/*
 * Serializable record of one download: id, name, URL, type, state, byte counts and creation time,
 * shared between the service, its queue and the running DownloadTask. The state, error and type
 * constants are the numbers carried in client messages, and the type picks the file suffix from
 * which the temp and final file names are built.
 */
package com.qm.service.download;

import com.qm.park.common.Constant;

import java.io.File;
import java.io.Serializable;

public class TaskItem implements Serializable {

    private static final long serialVersionUID = 2310782114177123166L;

    /**
     * States 0 to 7; a client's start is accepted only from NEW, PAUSED or ERROR.
     */
    public static final int TASK_STATE_NEW = 0;

    public static final int TASK_STATE_WAIT = 1;

    public static final int TASK_STATE_PREPARE = 2;

    public static final int TASK_STATE_RUNNING = 3;

    public static final int TASK_STATE_PAUSED = 4;

    public static final int TASK_STATE_DONE = 5;

    public static final int TASK_STATE_ERROR = 6;

    public static final int TASK_STATE_DELETE = 7;

    /**
     * Error codes travel as arg1 of NET_ERROR messages and overlap the state numbers.
     */
    public static final int TASK_ERROR_UNKNOWN = 0;

    public static final int TASK_ERROR_URL = 1;

    public static final int TASK_ERROR_NET_CONNECTION = 2;

    public static final int TASK_ERROR_NET_FILE = 3;

    public static final int TASK_ERROR_LOCAL_FILE = 4;

    public static final int TASK_ERROR_NET_IO = 5;

    public static final int TASK_ERROR_MEDIA_UNAVAILABLE = 7;

    public static final int TASK_ERROR_MEDIA_NOSPACE = 6;

    public static final int TASK_ERROR_MEDIA_READONLY = 8;

    public static final int TASK_ERROR_DB_WRITE = 9;

    /**
     * Type values key the service's pools and select suffix and directory.
     */
    public static final int TASK_TYPE_XINGBOOK = 1;
    
    public static final int TASK_TYPE_COURSEBOOK = 2;
    
    public static final int TASK_TYPE_TINGSTORY = 3;
    
    public static final int TASK_TYPE_TINGMUSIC = 4;
    
    /**
     * Equals the number of type constants above.
     */
    public static final int TASK_TYPE_SIZE = 4;

    private final String taskId;

    private int state;

    private long totalSize;

    private final String name;

    private long doneSize;

    private final String url;

    private final long ctime;

    private final int taskType;
    
    /**
     * Server Last-Modified value from the last full response, compared on a partial resume to
     * detect a changed file.
     */
    public long netFileLastModify;

    public TaskItem(String Id, String name, String url, int taskType) {
        this.taskId = Id;
        this.name = name;
        this.url = url;
        this.taskType = taskType;
        ctime = System.currentTimeMillis();
        state = TASK_STATE_NEW;
        // -1 marks the total as unknown until the server answers.
        totalSize = -1;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getName() {
        return name;
    }

    public long getDoneSize() {
        return doneSize;
    }

    public int getPercent() {
        // E.g. 750 of 1000 bytes gives 75; needs a positive totalSize.
        return (int) (doneSize * 100 / totalSize);
    }

    public String getUrl() {
        return url;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCtime() {
        return ctime;
    }

    public void setDoneSize(long doneSize) {
        this.doneSize = doneSize;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getSuffix() {
        switch (getTaskType()) {
            case TASK_TYPE_XINGBOOK:
            case TASK_TYPE_COURSEBOOK:
                return ".orf";
            case TASK_TYPE_TINGSTORY:
            case TASK_TYPE_TINGMUSIC:
                return ".mp4";
        }
        // An unknown type gets no suffix.
        return "";
    }

    public String getLocalDir() {
        switch (getTaskType()) {
            case TASK_TYPE_COURSEBOOK:
            case TASK_TYPE_XINGBOOK:
                return com.qm.common.Constant.BOOK_SHELF_PATH;
            case TASK_TYPE_TINGSTORY:
            case TASK_TYPE_TINGMUSIC:
                return Constant.AUDIOFILE.FILE_AUDIO_DIR;
            default:
            return "";
        }
    }

    public File getTempOrfFile() {
        // E.g. book id abc gives DOWNLOAD_PATH + "abc.orf.tmp", renamed on completion to the name
        // from getNormalOrfFile, "abc.orf".
        return new File(com.qm.common.Constant.DOWNLOAD_PATH + taskId + getSuffix() + ".tmp");
    }

    public File getNormalOrfFile() {
        return new File(com.qm.common.Constant.DOWNLOAD_PATH + taskId + getSuffix());
    }

}
