/*
 * Runs downloads in the background and talks to one bound client through a Messenger. Client
 * requests arrive on RequestHandler as message codes 0 to 3 and call add, delete, start or pause.
 * These build DownloadTask runnables and hand them to a single-threaded pool for their task type,
 * so at most one download of each type runs at a time. Tasks report back through downloadListener
 * from pool threads, which updates the shared TasksQueue, taskMap and deleteList and forwards
 * state, progress and errors to the client. Unbinding pauses every active task, saves the queue
 * and stops the service; with no client bound, it also stops once the last active task reports.
 */
package com.qm.service.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.qm.audio.bean.AudioBean;
import com.qm.audio.helper.AudioPurchase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.helper.DatabaseHelper;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.helper.XingBookPurchase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service implements DownloadControlInterface {

	private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Gates the self-stop in onState, which runs when no client is bound and no active task is
     * left.
     */
    public static final boolean AUTO_CLEAR_DONETASK = true;

    private static final int THREADPOLL_CONSIZE = 1;

    /**
     * Holds every known TaskItem; getters and listener callbacks look items up here, and
     * queue.save() is called on unbind, on destroy and before a self-stop.
     */
    TasksQueue queue;

    /**
     * Tasks handed to a pool and not yet finished, paused or failed, keyed by task id. Its size
     * reaching zero lets the service stop itself when no client is bound. Pool threads change it
     * as tasks report, so it and deleteList are concurrent collections.
     */
    Map<String, DownloadTask> taskMap;

    /**
     * Ids of tasks deleted while RUNNING; their temp file and queue entry are removed when the
     * stopped task makes its next onState report.
     */
    List<String> deleteList;

    
    /**
     * Keyed by TaskItem type constant; add and start look the pool up by the item's type and
     * execute nothing when no pool exists for it.
     */
    HashMap<Integer, ExecutorService> taskPoolMap = null;

    /**
     * Acquired in onCreate and released only in onDestroy, so Wi-Fi stays on for the whole life of
     * the service.
     */
    WifiManager.WifiLock mWifiLock;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client request therefore arrives as a Message on requestHandler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {

    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	// WIFI_MODE_FULL keeps the Wi-Fi radio fully active while the lock is held.
    	mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"downloadlock");
        mWifiLock.acquire();

        // The root must exist before a DownloadTask opens its temp file in it.
        File rootDownloadPath = new File(Constant.DOWNLOAD_PATH);
        if (!rootDownloadPath.exists()) {
            if (!rootDownloadPath.mkdirs()) {
            }
        }

        // one single-threaded pool per task type
        taskPoolMap = new HashMap<Integer, ExecutorService>();
        taskPoolMap.put(TaskItem.TASK_TYPE_XINGBOOK, Executors.newFixedThreadPool(1));
        taskPoolMap.put(TaskItem.TASK_TYPE_COURSEBOOK, Executors.newFixedThreadPool(1));
        taskPoolMap.put(TaskItem.TASK_TYPE_TINGMUSIC, Executors.newFixedThreadPool(1));
        taskPoolMap.put(TaskItem.TASK_TYPE_TINGSTORY, Executors.newFixedThreadPool(1));
        
        queue = new TasksQueue();
        taskMap = new ConcurrentHashMap<String, DownloadTask>();
        deleteList = new CopyOnWriteArrayList<String>();

        // Items in ERROR or DONE are dropped along with their temp files; all other items stay in
        // the queue but are not started until a client sends a start request.
        TaskItem[] items = queue.getTasksCopy();
        if (items != null) {
            for (TaskItem item : items) {
                int state = item.getState();
                if (state == TaskItem.TASK_STATE_ERROR || state == TaskItem.TASK_STATE_DONE) {
                    File tmpFile = item.getTempOrfFile();
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    queue.delete(item.getTaskId());
                    continue;
                }

                boolean inThePool = false;
                for (DownloadTask task : taskMap.values()) {
                    if (task.getTaskId().equals(item.getTaskId())) {
                        inThePool = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service if its process is killed while it is
        // started.
        return Service.START_STICKY;
    }

    /**
     * Linear scan of deleteList; called by onState from pool threads, which is why deleteList is a
     * copy-on-write list.
     */
    boolean inDeleteList(String taskId) {
        for (String id : deleteList) {
            if (id.equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {

        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }

        try {
            if (taskMap != null && taskMap.size() > 0) {
                // copy the keys first, pause() removes entries from taskMap
                List<String> keyList = new ArrayList<String>();
                for (String key : taskMap.keySet()) {
                    keyList.add(key);
                }

                if (keyList.size() > 0) {
                    for (String key : keyList) {
                        pause(key);
                    }
                }
            }

            // shutdown refuses new work, but runnables already queued still run; each paused one
            // has its stop flag set.
            for (ExecutorService taskPool : taskPoolMap.values()) {
                if (!taskPool.isShutdown()) {
                    taskPool.shutdown();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Method onDestroy throws Exception!");
        }

        // Saved after the tasks are told to stop, so the queue is written even when pausing threw.
        queue.save();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the client first sends the pause reports that follow down the listener's
        // no-client branch instead of to the departing client.
        clientMessenger = null;

        try {
            if (taskMap != null && taskMap.size() > 0) {
                // copy the keys first, pause() removes entries from taskMap
                List<String> keyList = new ArrayList<String>();
                for (String key : taskMap.keySet()) {
                    keyList.add(key);
                }

                if (keyList.size() > 0) {
                    for (String key : keyList) {
                        pause(key);
                    }
                }
            }

            for (ExecutorService taskPool : taskPoolMap.values()) {
                if (!taskPool.isShutdown()) {
                    taskPool.shutdown();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Method onUnbind throws Exception!");
        }

        queue.save();
        stopSelf();
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }

    @Override
    public Collection<TaskItem> getTasks() {
        return queue.getTasks();
    }
    
    @Override
    public Collection<TaskItem> getShelfBookTasks() {
        // Builds a new list on each call, keeping only TASK_TYPE_XINGBOOK items; the getters below
        // do the same for their own types.
        ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
        for (TaskItem item : queue.getTasks()) {
            if (item.getTaskType() == TaskItem.TASK_TYPE_XINGBOOK) {
            	_tasks.add(item);
            }
        }
        return _tasks;
    }

    @Override
    public Collection<TaskItem> getCourseBookTasks() {
        ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
        for (TaskItem item : queue.getTasks()) {
            if (item.getTaskType() == TaskItem.TASK_TYPE_COURSEBOOK) {
            	_tasks.add(item);
            }
        }
        return _tasks;
    }

    @Override
    public ArrayList<TaskItem> getTingStoryTasks() {
    	ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
        for (TaskItem item : queue.getTasks()) {
            if (item.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY) {
            	_tasks.add(item);
            }
        }
        return _tasks;
    }

    @Override
    public ArrayList<TaskItem> getTingMusicTasks() {
    	ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
        for (TaskItem item : queue.getTasks()) {
            if (item.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC) {
                _tasks.add(item);
            }
        }
        return _tasks;
    }
    
    @Override
    public ArrayList<TaskItem> getTingTasks() {
    	ArrayList<TaskItem> _tasks = new ArrayList<TaskItem>();
        for (TaskItem item : queue.getTasks()) {
            // Combines both audio types, story and music, into one list.
            if (item.getTaskType() == TaskItem.TASK_TYPE_TINGMUSIC || item.getTaskType() == TaskItem.TASK_TYPE_TINGSTORY) {
                _tasks.add(item);
            }
        }
        return _tasks;
    }

    @Override
    public TaskItem getTask(String taskId) {
        return queue.findTaskItem(taskId);
    }

    @Override
    public void add(TaskItem item) {
        // The item is queued before the DownloadTask is built because the task's constructor calls
        // onCreateDownloadTask, which notifies the client only if the queue already holds the
        // item.
        queue.add(item);
        DownloadTask task = new DownloadTask(item, downloadListener);
        taskMap.put(item.getTaskId(), task);
        ExecutorService taskPool = taskPoolMap.get(item.getTaskType());
        if (taskPool != null) {
            taskPool.execute(task);
        }
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void delete(String taskId) {
        // An unknown id is ignored.
        TaskItem taskItem = queue.findTaskItem(taskId);
        if (taskItem == null) {
            return;
        }

        if (taskItem.getState() == TaskItem.TASK_STATE_RUNNING) {
            DownloadTask task = taskMap.get(taskId);
            if (task != null) {
                // the running task is stopped first, deletion happens on its next state callback
                task.setStop(true);
                taskMap.remove(taskId);
                deleteList.add(taskId);
            } else {
                // A RUNNING item with no active task is deleted at once, since no task will report
                // again to trigger the deferred delete.
                downloadListener.onDelete(taskId);
            }
        } else {
            // A task still waiting in its pool is stopped too, so it does not run later.
            DownloadTask task = taskMap.remove(taskId);
            if (task != null) {
                task.setStop(true);
            }
            downloadListener.onDelete(taskId);
        }
    }

    @Override
    public void startAll() {
    }

    @Override
    public void pauseAll() {
    }

    @Override
    public void start(String taskId) {
        TaskItem taskItem = queue.findTaskItem(taskId);
        if (taskItem == null) {
        	// With no queued item, the stored download record for the id decides what happens; it
        	// is deleted before a purchase helper is built on HomeActivity's current instance.
        	DatabaseHelper databaseHelper = Manager.getInstance(getApplicationContext()).getDatabaseHelper();
        	DownloadResouceBean res = databaseHelper.findDownloadResouceBean(taskId);
        	if (res != null) {
        		databaseHelper.deleteDownloadResouceBean(res);
        		// The values 1, 3 and 4 equal TaskItem's book, story and music type constants; any
        		// other type starts no purchase.
        		if (res.getTaskType() == 1) {
        			XingBookBean story = new XingBookBean(res);
                    XingBookPurchase purchase = new XingBookPurchase(HomeActivity.getInstance(), story, (DownloadRequestInterface) HomeActivity.getInstance(), null);
                    purchase.transact(0);
        		} else if (res.getTaskType() == 4 || res.getTaskType() == 3) {
        			AudioBean audio = new AudioBean(res);
        			AudioPurchase purchase = new AudioPurchase(HomeActivity.getInstance(), audio, (DownloadRequestInterface) HomeActivity.getInstance());
        			purchase.transact();
        		}
        	} else {
        		// With no stored record either, delete is called and a short toast is shown.
        		delete(taskId);
        		Toast.makeText(HomeActivity.getInstance(), "下载地址获取失败，信息已清除", Toast.LENGTH_SHORT).show();
        	}
        	
        	
        } else {
        	// Only paused, new or failed items that no task holds can start. Setting WAIT below means
        	// a second start for the same id is ignored until the task stops again.
        	if (!taskMap.containsKey(taskId) && (taskItem.getState() == TaskItem.TASK_STATE_PAUSED || taskItem.getState() == TaskItem.TASK_STATE_NEW || taskItem.getState() == TaskItem.TASK_STATE_ERROR)) {
        		
        		// A NEW item keeps its state until the task moves it to PREPARE.
        		if (taskItem.getState() != TaskItem.TASK_STATE_NEW) {
        			taskItem.setState(TaskItem.TASK_STATE_WAIT);
        		}
        		DownloadTask task = new DownloadTask(taskItem, downloadListener);
        		taskMap.put(taskId, task);
        		ExecutorService taskPool = taskPoolMap.get(taskItem.getTaskType());
        		if (taskPool != null) {
        			taskPool.execute(task);
        		}
        	}
		}
    }

    @Override
    public void pause(String taskId) {
        // Removing the entry at once lets start accept the id again before the stopped task sends
        // its PAUSED report, which then finds nothing to remove.
        DownloadTask task = taskMap.get(taskId);
        if (task != null) {
            task.setStop(true);
            taskMap.remove(taskId);
        }
    }

    /**
     * Each callback runs on the thread that calls it: onCreateDownloadTask on the caller of add or
     * start, the others on the pool thread running the task.
     */
    private final ViewDownloadListener downloadListener = new ViewDownloadListener() {

        @Override
        public void onCreateDownloadTask(String taskId) {
            if (clientMessenger != null) {
                TaskItem view = queue.findTaskItem(taskId);
                if (view != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, DownloadService.CREATE_DOWNLOAD_TASK, taskId));
                    } catch (RemoteException e) {
                    }
                }
            }
        }

        @Override
        public void onDelete(String taskId) {
            // Reached from delete, from the start path and from onState for ids in deleteList; the
            // temp file, queue entry and pending-delete mark are removed in that order.
            File file = queue.findTaskItem(taskId).getTempOrfFile();
            if (file.exists()) {
                file.delete();
            }

            queue.delete(taskId);
            deleteList.remove(taskId);

            if (clientMessenger != null) {
                try {
                    clientMessenger.send(Message.obtain(null, DownloadService.DELETE_REPLY, 0, 0, taskId));
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onList() {
            if (clientMessenger != null) {
                try {
                    // Code 0 carries the whole task list as the message object, the same reply a
                    // client gets when it registers.
                    clientMessenger.send(Message.obtain(null, 0, 0, 0, getTasks()));
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onError(String taskId, int errorCode) {
            TaskItem view = queue.findTaskItem(taskId);
            if (view != null) {
                // Marking ERROR and dropping the active entry lets start accept this id again.
                view.setState(TaskItem.TASK_STATE_ERROR);
                taskMap.remove(taskId);

                if (clientMessenger != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, DownloadService.NET_ERROR, errorCode, 0, taskId));
                    } catch (RemoteException e) {
                    }
                }
            }
        }

        @Override
        public void onState(String taskId, int state) {
            // Any state report from a task deleted while running ends in deletion instead of a
            // state change.
            if (inDeleteList(taskId)) {
                onDelete(taskId);
                return;
            }

            TaskItem view = queue.findTaskItem(taskId);
            if (view != null) {
                view.setState(state);

                // A finished item leaves the queue, so it is not shown or restored later.
                if (state == TaskItem.TASK_STATE_DONE) {
                    queue.delete(taskId);
                }

                // Only terminal states free the taskMap entry; PREPARE and RUNNING keep it.
                if (state == TaskItem.TASK_STATE_DONE || state == TaskItem.TASK_STATE_PAUSED || state == TaskItem.TASK_STATE_ERROR) {
                    taskMap.remove(taskId);
                }
                
                if (clientMessenger != null) {
                    try {
                        // arg2 carries the total size only with RUNNING, e.g. RUNNING for a
                        // 250000-byte file sends arg1 3 and arg2 250000; other states send 0.
                        clientMessenger.send(Message.obtain(null, DownloadService.STATE_CAHNGE, state, (state == TaskItem.TASK_STATE_RUNNING) ? (int) view.getTotalSize() : 0, taskId));
                    } catch (RemoteException e) {
                    }
                } else {

                    // no client bound: stop the service once nothing is left to download
                    if (AUTO_CLEAR_DONETASK) {
                        // Stops only when this report emptied taskMap.
                        if (taskMap.size() == 0) {
                            for (ExecutorService taskPool : taskPoolMap.values()) {
                                taskPool.shutdown();
                            }
                            queue.save();
                            stopSelf();
                        }
                    }

                }
            }
        }

        @Override
        public void onProgress(String taskId, int percent) {

            if (clientMessenger != null) {
                TaskItem view = queue.findTaskItem(taskId);
                if (view != null) {
                    try {
                        // arg1 is the whole percent and arg2 the bytes written so far.
                        clientMessenger.send(Message.obtain(null, DownloadService.PROGRESS, percent, (int) view.getDoneSize(), taskId));
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    };

    /**
     * Codes of messages sent to the client; code 0 carries the task list.
     */
    static final int DELETE_REPLY = 2;

    static final int STATE_CAHNGE = 3;

    static final int PROGRESS = 4;

    static final int NET_ERROR = 5;

    static final int CREATE_DOWNLOAD_TASK = 6;

    /**
     * Must be initialized before serviceMessenger.
     */
    private final Handler requestHandler = new RequestHandler(this);

    static class RequestHandler extends Handler {

        /**
         * Weak so the handler does not hold the service; once it is collected, incoming messages
         * are ignored.
         */
        private final WeakReference<DownloadService> ref;

        RequestHandler(DownloadService downloadService) {
            this.ref = new WeakReference<DownloadService>(downloadService);
        }

        @Override
        public void handleMessage(Message msg) {

            DownloadService service = ref.get();

            if (service != null) {
                switch (msg.what) {
                    case 0:
                        // client registers itself and receives the task list
                        service.clientMessenger = msg.replyTo;
                        try {
                            service.clientMessenger.send(Message.obtain(null, 0, service.getTasks()));
                        } catch (RemoteException e) {
                        }
                        break;
                    case 2:
                        service.delete((String) msg.obj);
                        break;
                    case 3:
                        // arg1 equal to TASK_STATE_PAUSED pauses; any other value is treated as a
                        // start request.
                        if (msg.arg1 == TaskItem.TASK_STATE_PAUSED) {
                            service.pause((String) msg.obj);
                        } else {
                            service.start((String) msg.obj);
                        }
                        break;
                    case 1:
                        service.add((TaskItem) msg.obj);
                        break;
                    default:
                        // Unknown codes go to the default Handler behaviour.
                        super.handleMessage(msg);
                        break;
                }

            }

        }
    }

    /**
     * Field initializers run in the order written, so requestHandler is already set when this
     * Messenger wraps it.
     */
    private final Messenger serviceMessenger = new Messenger(requestHandler);

    /**
     * Only one client at a time; a new registration with code 0 replaces the previous one.
     */
    Messenger clientMessenger = null;

}
