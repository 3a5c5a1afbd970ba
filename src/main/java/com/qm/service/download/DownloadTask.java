/*
 * Downloads one TaskItem's URL into its temp file on a pool thread, resuming from the bytes
 * already on disk with an HTTP Range request. run checks the URL and storage, then matches the
 * server's answer against the recorded total size and Last-Modified value. It copies the body
 * while reporting whole-percent progress, and on completion renames the temp file to its final
 * name. Most outcomes go through changeTaskItemState, which updates the item and calls the
 * listener's onState or onError. The service calls setStop from another thread to end the copy
 * loop, after which the task reports PAUSED.
 */
package com.qm.service.download;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.Constant;
import com.qm.common.XbUtils;
import com.qm.park.net.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadTask implements Runnable {

    /**
     * Also the largest chunk written per read.
     */
    private static final int BUFFER_SIZE = 4096;

    private final TaskItem taskItem;

    private final ViewDownloadListener listener;

    /**
     * Set when the task object is built, not when it starts running.
     */
    private final long ctime = System.currentTimeMillis();

    private boolean stop;

    public DownloadTask(TaskItem taskItem, ViewDownloadListener listener) {
        this.taskItem = taskItem;
        this.listener = listener;

        // Runs on the creating thread, before the task reaches any pool.
        this.listener.onCreateDownloadTask(taskItem.getTaskId());
    }

    @Override
    public void run() {
        String taskId = taskItem.getTaskId();

        // Reported before any network or file work.
        changeTaskItemState(taskItem, TaskItem.TASK_STATE_PREPARE, false);

        String url = taskItem.getUrl();
        // In these app modes the default CDN port in the URL is swapped for the download port.
        switch (Constant.TJ_APPMODE) {
            case ENUM_APPMODE_DEV:
            case ENUM_APPMODE_PRO:
            case ENUM_APPMODE_PRO_DEMO:
            case ENUM_APPMODE_ALI:
                if (url != null) {
                    url = url.replace(XbResource.SERVER_CDN_DEFAULT_PORT, XbResource.SERVER_CDN_DOWNLOAD_PORT);
                }
               break;
            default:
                break;
        }

        // A missing or empty URL fails with TASK_ERROR_URL before any file is touched.
        if (url == null || "".equals(url)) {
            changeTaskItemState(taskItem, TaskItem.TASK_ERROR_URL, true);
            return;
        }

        long mediaAvailable = XbUtils.getSDcardAvailableStorage();
        if (mediaAvailable < 0) {
            // -1 means read-only media and any other negative value means no media; onError is
            // called directly, so the item's state is set by the listener, not here.
            listener.onError(taskId, (mediaAvailable == -1) ? TaskItem.TASK_ERROR_MEDIA_READONLY : TaskItem.TASK_ERROR_MEDIA_UNAVAILABLE);
            return;
        }

        RandomAccessFile acFile = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            long realDoneSize = 0;
            File tmpFile = taskItem.getTempOrfFile();
            // Mode "rw" creates the file if it is missing, so the exists check below passes
            // whenever the open succeeded.
            acFile = new RandomAccessFile(tmpFile, "rw");

            // resume from the temp file if it is not shorter than the recorded progress
            if (tmpFile.exists()) {
                realDoneSize = tmpFile.length();
                // E.g. a 60000-byte file with 50000 recorded resumes at 60000; a 40000-byte file
                // with 50000 recorded is truncated and starts over with the total unknown.
                if (realDoneSize >= taskItem.getDoneSize()) {
                    acFile.seek(realDoneSize);
                    taskItem.setDoneSize(realDoneSize);
                } else {
                    realDoneSize = 0;
                    acFile.setLength(0);
                    taskItem.setDoneSize(0);
                    taskItem.setTotalSize(-1);
                }
            }

            connection = HttpClient.getConnection(url);
            connection.setRequestProperty("User-Agent", "Openread/DownloadService/Android");
            if (taskItem.getDoneSize() > 0) {
                // E.g. resuming at 60000 sends "bytes=60000-".
                connection.setRequestProperty("RANGE", "bytes=" + realDoneSize + '-');
            }

             long totalSize = 0;
             long contentLength = connection.getContentLength();
             if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && contentLength > 0) {
                 // A full response replaces any partial data on disk.
                 if (realDoneSize > 0) {
                     realDoneSize = 0;
                     acFile.setLength(0);
                     taskItem.setDoneSize(0);
                 }
     		        totalSize = contentLength;
     		        taskItem.setTotalSize(totalSize);
 		         // Kept for comparison with the next resume's Last-Modified header.
 		         taskItem.netFileLastModify = connection.getLastModified();
     		      } else if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && contentLength > 0) {
     		        // 存在ContentLength
     		        totalSize = contentLength + realDoneSize;
     		        // E.g. 60000 done plus a 40000-byte partial body gives 100000; a different
     		        // stored total or a changed Last-Modified means the file changed, so the temp
     		        // file is wiped.
     		        if (taskItem.getTotalSize() != totalSize
     		            || taskItem.netFileLastModify != connection.getLastModified()) {
     		          changeTaskItemState(taskItem, TaskItem.TASK_ERROR_LOCAL_FILE, true);
     		          acFile.setLength(0);
     		          acFile.close();
     		          connection.disconnect();
     		          if (tmpFile.exists()) {
     		            tmpFile.delete();
     		          }
     		          taskItem.setDoneSize(0);
     		          taskItem.setTotalSize(-1);
     		          return;
     		        }
     		      } else if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && contentLength <= 0) {
     		        // 不存在ContentLength,尝试获取content-range
     		        try {
     		          String conentRange = connection.getHeaderFields().get("Content-Range").get(0);
     		          // Takes the number after the slash, e.g. "bytes 60000-99999/100000" gives
     		          // 100000; any parse failure gives -1, which then fails the match below.
     		          totalSize = StringUtil.toLong(conentRange.substring(conentRange.indexOf("/") + 1), 0);
     		        } catch (Exception e) {
     		          totalSize = -1;
     		          e.printStackTrace();
     		        }

     		        if (taskItem.getTotalSize() != totalSize) {
     		          changeTaskItemState(taskItem, TaskItem.TASK_ERROR_LOCAL_FILE, true);
     		          acFile.setLength(0);
     		          acFile.close();
     		          connection.disconnect();
     		          if (tmpFile.exists()) {
     		            tmpFile.delete();
     		          }
     		          taskItem.setDoneSize(0);
     		          taskItem.setTotalSize(-1);
     		          return;
     		        }
     		      } else {
     		        // Any other response code, or a 200 with no length, is a connection error.
     		        changeTaskItemState(taskItem, TaskItem.TASK_ERROR_NET_CONNECTION, true);
     		        acFile.close();
     		        connection.disconnect();
     		        return;
     		      }

             if (totalSize <= 0) {
     		        changeTaskItemState(taskItem, TaskItem.TASK_ERROR_NET_FILE, true);
     		        acFile.close();
     		        connection.disconnect();
     		        return;
     		      }

            // Compares the whole file size, not just the remaining bytes, with free space.
            if (totalSize > mediaAvailable) {
                changeTaskItemState(taskItem, TaskItem.TASK_ERROR_MEDIA_NOSPACE, true);
                acFile.close();
                connection.disconnect();
                return;
            }

            // bytes per percent step
            int _100percent = (int) totalSize / 100;
            if (_100percent == 0) {
                _100percent = 1;
            }
            // E.g. a 250000-byte file gives 2500 bytes per step, and resuming at 50000 starts at
            // 20 percent; the floor of 1 avoids dividing by zero for files under 100 bytes.
            int percent = (int) realDoneSize / _100percent;

            changeTaskItemState(taskItem, TaskItem.TASK_STATE_RUNNING, false);

            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            int addTemp = 0;
            is = connection.getInputStream();
            while ((len = is.read(buf)) != -1) {
                // Checked after each read and before writing, so the chunk just read is dropped;
                // the next resume starts from the file length.
                if (isStop()) {
                    break;
                }
                addTemp += len;
                acFile.write(buf, 0, len);
                realDoneSize += len;
                taskItem.setDoneSize(realDoneSize);

                // E.g. with 2500 bytes per step, a 4096-byte read adds 1 percent and keeps 1596;
                // the next read makes 5692, adds 2 and keeps 692.
                if (addTemp >= _100percent) {
                    percent += addTemp / _100percent;
                    listener.onProgress(taskId, percent);
                    addTemp %= _100percent;
                }
            }
            is.close();
            acFile.close();
            connection.disconnect();

            if (isStop()) {
                // PAUSED is also the report the service uses to finish a delete made while
                // running.
                changeTaskItemState(taskItem, TaskItem.TASK_STATE_PAUSED, false);
                return;
            }

            // Only an exact byte match counts as complete; a short body ends in
            // TASK_ERROR_UNKNOWN.
            if (taskItem.getTotalSize() == taskItem.getDoneSize()) {
                if (!tmpFile.renameTo(taskItem.getNormalOrfFile())) {
                    changeTaskItemState(taskItem, TaskItem.TASK_ERROR_UNKNOWN, true);
                    return;
                }

                changeTaskItemState(taskItem, TaskItem.TASK_STATE_DONE, false);
            } else {
                changeTaskItemState(taskItem, TaskItem.TASK_ERROR_UNKNOWN, true);
            }
        } catch (IOException e) {
            // Out-of-space is told apart from other I/O failures only by the exception message
            // text.
            if (e.getMessage() != null && e.getMessage().startsWith("No space left on device")) {
                changeTaskItemState(taskItem, TaskItem.TASK_ERROR_MEDIA_NOSPACE, true);
            } else {
                changeTaskItemState(taskItem, TaskItem.TASK_ERROR_NET_IO, true);
            }
        } finally {
            // Repeats the closes so the early-return and exception paths also release the stream,
            // file and connection.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (acFile != null) {
                    acFile.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * If isError is set, the item goes to the error state and state is reported as the error code.
     */
    private void changeTaskItemState(TaskItem taskItem, int state, boolean isError) {
        if (taskItem != null) {
            // Error codes share numbers with states, e.g. 5 is both TASK_ERROR_NET_IO and
            // TASK_STATE_DONE, so this flag, not the value, picks the callback.
            if (isError) {
                taskItem.setState(TaskItem.TASK_STATE_ERROR);
                if (listener != null) {
                    listener.onError(taskItem.getTaskId(), state);
                }
            } else {
                taskItem.setState(state);
                if (listener != null) {
                    listener.onState(taskItem.getTaskId(), state);
                }
            }
        }
    }

    /**
     * Called from the service's handler thread while run reads the flag on a pool thread;
     * synchronization makes the change visible there.
     */
    public synchronized void setStop(boolean stop) {
        this.stop = stop;
    }

    private synchronized boolean isStop() {
        return stop;
    }

    public String getTaskId() {
        return taskItem.getTaskId();
    }

    public long getCtime() {
        return ctime;
    }

}
