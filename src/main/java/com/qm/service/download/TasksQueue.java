/*
 * Keeps download tasks in a map keyed by task id that preserves insertion order, and persists that
 * map to a file in the download directory with Java serialization. The constructor loads the saved
 * map and falls back to an empty one when nothing could be read. Both loading and saving set every
 * item's state to 4, so items never come back from disk in their old state. All public methods
 * synchronize on the queue instance, and two of them return snapshots instead of the live map.
 */
package com.qm.service.download;

import com.qm.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 任务队列
 */


public class TasksQueue {
    private static final String QUEUE_PERSISTENCE = ".queue";
    private LinkedHashMap<String, TaskItem> tasks;

    /**
     * load leaves tasks null when the file is absent or any read step throws, so this fallback is
     * what keeps the other methods from hitting a null map.
     */
    public TasksQueue() {
        load();
        if (tasks == null) {
            tasks = new LinkedHashMap<String, TaskItem>();
        }
    }

    /**
     * 从文件中加载保存的队列，有异常就退出
     */
    @SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
    private void load() {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            File queueFile = new File(Constant.DOWNLOAD_PATH+QUEUE_PERSISTENCE);
            if (!queueFile.exists()) {
                return;
            }
            fis = new FileInputStream(queueFile);
            ois = new ObjectInputStream(fis);
            if (ois.available() == 0) {
                tasks = (LinkedHashMap<String, TaskItem>) ois.readObject();
            }
            ois.close();
            for (TaskItem taskItem : tasks.values()) {
                taskItem.setState(4);
            }

        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream under it. The file
            // stream is closed on its own only when the object stream was never created, for
            // example when reading the stream header threw.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This is in the finally block, so any items that were loaded leave load with state 4
            // even if a later step threw.
            if (tasks != null && tasks.size() > 0) {
                for (TaskItem taskItem : tasks.values()) {
                    taskItem.setState(4);
                }
            }
        }
    }

    /**
     * 保存队列到文件
     */
    public synchronized void save() {
        File file = new File(Constant.DOWNLOAD_PATH + QUEUE_PERSISTENCE);
        try {
            // The old file is removed and an empty one created before writing, so the file is
            // replaced rather than appended to.
            if (file.exists()) file.delete();
            file.createNewFile();
            if (tasks != null) {
                // This changes the live items, not copies, so after save every queued item in
                // memory also has state 4.
                for (Iterator<TaskItem> it = tasks.values().iterator(); it.hasNext(); ) {
                    TaskItem item = it.next();
                    item.setState(4);
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Closing the object stream flushes it and closes fos. The outer finally still
                // closes fos if writeObject throws.
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(tasks);
                oos.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            // Failures are only printed, so a caller of save cannot tell whether the file was
            // written.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no task has this id.
     */
    public synchronized TaskItem findTaskItem(String id) {
        return tasks.get(id);
    }

    /**
     * @param item
     * @return 队列中是否添加了该数据项
     */
    public synchronized boolean add(TaskItem item) {
        // A null item and an item whose id is already queued are both rejected, and the existing
        // entry is kept. The nested synchronized call is allowed because Java monitors are
        // reentrant.
        if (item != null && findTaskItem(item.getTaskId()) == null) {
            tasks.put(item.getTaskId(), item);
            return true;
        }
        return false;
    }

    /**
     * @param id
     * @return 队列中是否删除了该数据项
     */
    public synchronized boolean delete(String id) {
        // Returns true only when the id was present and its item was removed.
        return tasks.remove(id) != null;
    }

    /**
     * A copy of the items: pool threads delete finished items while others iterate.
     */
    public synchronized Collection<TaskItem> getTasks() {
        return new ArrayList<TaskItem>(tasks.values());
    }

    /**
     * When the queue is empty this returns null, not an empty array.
     */
    public synchronized TaskItem[] getTasksCopy() {
        if (tasks != null && tasks.size() > 0) {
            return tasks.values().toArray(new TaskItem[tasks.size()]);
        }
        return null;
    }

    /**
     * 获取正在运行的任务
     */
    public synchronized List<TaskItem> getRunningTasks() {
        // Builds a new list on each call, so callers may change it without touching the queue.
        ArrayList<TaskItem> items = new ArrayList<TaskItem>();
        for (Iterator<TaskItem> it = tasks.values().iterator(); it.hasNext(); ) {
            TaskItem item = it.next();
            if (item.getState() == TaskItem.TASK_STATE_RUNNING) {
                items.add(item);
            }
        }
        return items;
    }

}
