/*
 * Process-wide singleton that binds to DownloadService and exchanges Messenger messages with it.
 * Requests go through send, which queues them until the service has answered registration with its
 * task list. onList then merges that list into tasks, replays the queue and runs the whenReady
 * callbacks. Replies are handled on the main looper by onReply, which updates tasks and the
 * database download records before notifying listeners, and finishTask moves a completed download
 * into its local directory.
 */
package com.qm.service.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.park.helper.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DownloadService 的客户端：通过 Messenger 与服务通信，保存任务列表的本地镜像（getTask 同步返回），
 * 并在 UI 线程上把服务的消息分发给各个 ViewDownloadListener。
 * 请求：0 注册（replyTo）、1 添加、2 删除、3 开始/暂停；回复：0 任务列表、2 已删除、3 状态、4 进度、5 错误、6 任务已创建。
 */
public class DownloadClient implements DownloadRequestInterface {

    private static DownloadClient instance;

    private final Context context;

    /**
     * Local copy of the service's tasks by id; concurrent, so it can be read from any thread while
     * onReply changes it on the main thread.
     */
    private final Map<String, TaskItem> tasks = new ConcurrentHashMap<String, TaskItem>();

    private final ArrayList<ViewDownloadListener> listeners = new ArrayList<ViewDownloadListener>();

    /** 连接并收到任务列表之前发出的请求 */
    private final ArrayList<Message> pending = new ArrayList<Message>();

    /**
     * Callbacks from whenReady that wait for the first task list; each runs once and is then
     * dropped.
     */
    private final ArrayList<Runnable> readyTasks = new ArrayList<Runnable>();

    private Messenger service;

    private boolean bound;

    /**
     * True only from receipt of a task list while connected until the next disconnect or unbind;
     * send queues while it is false.
     */
    private boolean ready;

    /**
     * Replies are handled on the main looper, so listeners are called on the UI thread.
     */
    private final Handler replyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onReply(msg);
        }
    };

    private final Messenger replyMessenger = new Messenger(replyHandler);

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null) {
                return;
            }
            synchronized (DownloadClient.this) {
                service = new Messenger(binder);
            }
            // Registration is sent directly, bypassing the pending queue, which is flushed only
            // once the service replies with its list.
            register();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DownloadClient.this) {
                service = null;
                // Later requests queue again until a new list arrives.
                ready = false;
            }
        }
    };

    private DownloadClient(Context context) {
        this.context = context;
        // Binding is asynchronous; bound records only whether bindService accepted the request.
        bound = context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static synchronized DownloadClient getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold an activity.
            instance = new DownloadClient(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
        ready = false;
        // Clearing instance lets the next getInstance bind afresh.
        synchronized (DownloadClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void addViewDownloadListener(ViewDownloadListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeViewDownloadListener(ViewDownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public TaskItem getTask(String taskId) {
        // A null id gives null instead of the NullPointerException ConcurrentHashMap throws for a
        // null key.
        return taskId == null ? null : tasks.get(taskId);
    }

    /**
     * 已有同一 id 的任务时只是继续它；否则记录下载资源（以便地址失效后重新获取）并交给服务。
     */
    @Override
    public void requestDownload(String id, String name, String url, int type) {
        // A known id is only resumed; a new task is stored locally at once, so getTask sees it
        // before the service confirms.
        if (tasks.get(id) != null) {
            start(id);
            return;
        }
        TaskItem item = new TaskItem(id, name, url, type);
        tasks.put(id, item);
        DatabaseHelper helper = getHelper();
        if (helper != null) {
            helper.insertDownloadResouceBean(new DownloadResouceBean(id, name, url, type));
        }
        send(Message.obtain(null, 1, item));
    }

    public void start(String taskId) {
        // Start and pause are the same request, with the wanted state in arg1.
        send(Message.obtain(null, 3, TaskItem.TASK_STATE_WAIT, 0, taskId));
    }

    public void pause(String taskId) {
        send(Message.obtain(null, 3, TaskItem.TASK_STATE_PAUSED, 0, taskId));
    }

    public void delete(String taskId) {
        // Unknown ids are not sent; the local entry is removed only when the service confirms the
        // deletion.
        if (getTask(taskId) != null) {
            send(Message.obtain(null, 2, taskId));
        }
    }

    /**
     * 在收到服务的任务列表之后于 UI 线程执行（已就绪时立即投递）
     */
    public synchronized void whenReady(Runnable r) {
        if (ready) {
            // Posting rather than running puts the callback on the UI thread, outside the caller's
            // stack.
            replyHandler.post(r);
        } else {
            readyTasks.add(r);
        }
    }

    private void register() {
        Message msg = Message.obtain(null, 0);
        msg.replyTo = replyMessenger;
        Messenger s;
        synchronized (this) {
            s = service;
        }
        if (s != null) {
            try {
                s.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Queued while not ready, otherwise delivered at once; a RemoteException is swallowed.
     */
    private synchronized void send(Message msg) {
        if (ready && service != null) {
            try {
                service.send(msg);
            } catch (RemoteException e) {
            }
        } else {
            pending.add(msg);
        }
    }

    private static DatabaseHelper getHelper() {
        Manager manager = Manager.getInstanceCanNull();
        return manager == null ? null : manager.getDatabaseHelper();
    }

    @SuppressWarnings("unchecked")
    private void onReply(Message msg) {
        DatabaseHelper helper = getHelper();
        // Replies carry the task id as a String in obj; otherwise id is null.
        String id = msg.obj instanceof String ? (String) msg.obj : null;
        switch (msg.what) {
            case 0:
                // The service's collection is copied before being merged.
                onList(new ArrayList<TaskItem>((Collection<TaskItem>) msg.obj));
                break;
            case DownloadService.DELETE_REPLY:
                tasks.remove(id);
                if (helper != null) {
                    helper.deleteDownloadResouceBean(new DownloadResouceBean(id, null, null, 0));
                }
                for (ViewDownloadListener l : copyListeners()) {
                    l.onDelete(id);
                }
                break;
            case DownloadService.STATE_CAHNGE:
                int state = msg.arg1;
                // On completion the file is moved and the record cleared before listeners hear of
                // it, and the task leaves tasks only afterwards, so listeners can still look it
                // up; a DELETE state writes nothing, since the delete reply clears the record.
                if (state == TaskItem.TASK_STATE_DONE) {
                    finishTask(id, helper);
                } else if (helper != null && state != TaskItem.TASK_STATE_DELETE) {
                    helper.setDownState(id, XbResource.getDownstateByTaskItemState(state));
                }
                for (ViewDownloadListener l : copyListeners()) {
                    l.onState(id, state);
                }
                if (state == TaskItem.TASK_STATE_DONE) {
                    tasks.remove(id);
                }
                break;
            case DownloadService.PROGRESS:
                for (ViewDownloadListener l : copyListeners()) {
                    l.onProgress(id, msg.arg1);
                }
                break;
            case DownloadService.NET_ERROR:
                if (helper != null) {
                    helper.setDownState(id, XbResource.DOWNSTATE_DOWNLOAD_FAILED);
                }
                for (ViewDownloadListener l : copyListeners()) {
                    l.onError(id, msg.arg1);
                }
                break;
            case DownloadService.CREATE_DOWNLOAD_TASK:
                // A task id the client does not hold triggers a re-registration, which fetches a
                // fresh list.
                if (!tasks.containsKey(id)) {
                    register();
                }
                for (ViewDownloadListener l : copyListeners()) {
                    l.onCreateDownloadTask(id);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 合并服务的任务列表；首次收到时发出积压的请求（服务已有的任务改为“开始”），再执行 whenReady 的任务
     */
    private void onList(ArrayList<TaskItem> list) {
        ArrayList<Runnable> runs;
        synchronized (this) {
            HashSet<String> known = new HashSet<String>();
            for (TaskItem item : list) {
                tasks.put(item.getTaskId(), item);
                known.add(item.getTaskId());
            }
            // If the connection dropped before the list arrived, ready stays false and the queue
            // is kept.
            ready = service != null;
            if (ready) {
                for (Message m : pending) {
                    // An add for a task the service already has is turned into a start with state
                    // WAIT, such as a requestDownload made before connecting for a task the
                    // service still held.
                    if (m.what == 1 && known.contains(((TaskItem) m.obj).getTaskId())) {
                        m = Message.obtain(null, 3, TaskItem.TASK_STATE_WAIT, 0, ((TaskItem) m.obj).getTaskId());
                    }
                    try {
                        service.send(m);
                    } catch (RemoteException e) {
                    }
                }
                pending.clear();
            }
            runs = new ArrayList<Runnable>(readyTasks);
            readyTasks.clear();
        }
        // Callbacks run after the lock is released, on the main thread like the onList
        // notifications.
        for (Runnable r : runs) {
            r.run();
        }
        for (ViewDownloadListener l : copyListeners()) {
            l.onList();
        }
    }

    /**
     * 下载完成：DOWNLOAD_PATH 下的文件移到任务的本地目录（书籍 BOOK_SHELF_PATH，音频 FILE_AUDIO_DIR），
     * 数据库中的下载状态置为已下载，并清除下载资源记录
     */
    private void finishTask(String id, DatabaseHelper helper) {
        TaskItem item = tasks.get(id);
        // Without a local entry the type is guessed: an .orf of that id in DOWNLOAD_PATH means a
        // book, otherwise TASK_TYPE_TINGSTORY.
        if (item == null) {
            boolean book = new File(com.qm.common.Constant.DOWNLOAD_PATH + id + ".orf").exists();
            item = new TaskItem(id, null, null, book ? TaskItem.TASK_TYPE_XINGBOOK : TaskItem.TASK_TYPE_TINGSTORY);
        }
        File src = item.getNormalOrfFile();
        String dir = item.getLocalDir();
        // The file moves only when a target directory is known and the download exists; any
        // existing file at the destination is deleted first so the new one replaces it.
        if (dir.length() > 0 && src.exists()) {
            new File(dir).mkdirs();
            File dest = new File(dir + id + item.getSuffix());
            if (!dest.equals(src)) {
                dest.delete();
                src.renameTo(dest);
            }
        }
        if (helper != null) {
            helper.setDownState(id, XbResource.DOWNSTATE_DOWNLOADED);
            helper.deleteDownloadResouceBean(new DownloadResouceBean(id, item.getName(), item.getUrl(), item.getTaskType()));
        }
    }

    /**
     * Listeners are notified from a copy, so they can add or remove themselves during a callback.
     */
    private ArrayList<ViewDownloadListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<ViewDownloadListener>(listeners);
        }
    }
}
