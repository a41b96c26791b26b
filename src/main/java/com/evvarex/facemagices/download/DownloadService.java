/*
 * Background Android service that runs download tasks and reports their state to bound clients.
 * onCreate builds the scheduler, binder and task manager, makes itself the manager's task
 * listener, and registers a receiver for time, timezone and connectivity broadcasts. It then
 * rebuilds taskMap from the manager's tasks and resumes each one. Listener callbacks forward a
 * numeric state code to DownloadBinder.reportState, and startTask runs each task on its own
 * DownloadThread. A static stopped flag decides whether onDestroy starts the service again.
 */
package com.evvarex.facemagices.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service implements TaskListener {
    /**
     * Shared by all instances: it starts true, onCreate clears it, and only markStopped sets it
     * again; restartIfNeeded reads it.
     */
    private static boolean stopped = true;
    public BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    TaskScheduler scheduler;
    DownloadBinder binder;
    TaskManager taskManager;
    /**
     * Keyed by task URL, so when two tasks share a URL, the later one replaces the earlier entry.
     */
    Map<String, com.evvarex.facemagices.download.TaskInfo> taskMap = new HashMap<>();

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The return value is always null,
     * so callers reach the service only through conn.
     */
    public static DownloadService bindToService(Context context, ServiceConnection conn) {
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, conn, BIND_AUTO_CREATE);
        return null;
    }

    // Reports state 3 for the task through the binder.
    static void reportProgress(DownloadService service, DownloadTask task) {
        DownloadBinder.reportState(service.binder, task, 3);
    }

    public static void markStopped() {
        stopped = true;
    }

    public static void unbindFromService(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    final void loadTasks() {
        List<com.evvarex.facemagices.download.DownloadTask> tasks = taskManager.getTasks();
        Iterator<DownloadTask> iterator = tasks.iterator();
        DownloadTask task;
        TaskInfo info;

        // Cleared first so that entries from an earlier load cannot outlive the manager's current
        // task list.
        taskMap.clear();
        while (iterator.hasNext()) {
            task = iterator.next();
            info = new TaskInfo(this);
            info.url = task.getUrl();
            info.filePath = task.getFilePath();
            info.totalSize = task.getTotalSize();
            info.completedSize = task.getCompletedSize();
            // Pending tasks get code 4 and all others get code 5, the same codes onTaskPending and
            // onTaskCancelled report.
            if (task.isPending()) {
                info.state = 4;
            } else {
                info.state = 5;
            }
            taskMap.put(task.getUrl(), info);
            // Each task is resumed only after its entry is already in taskMap.
            task.resume();
        }
    }

    // Starts the service again unless it was explicitly stopped.
    public final void restartIfNeeded() {
        final DownloadService service = this;
        if (!stopped) {
            Intent intent = new Intent(service, DownloadService.class);
            startService(intent);
        }
    }

    /**
     * The state codes sent to the binder are 1 completed, 2 failed, 3 progress, 4 pending and 5
     * cancelled.
     */
    @Override
    public final void onTaskPending(DownloadTask task) {
        DownloadBinder.reportState(binder, task, 4);
    }

    @Override
    public final void onTaskCompleted(DownloadTask task) {
        DownloadBinder.reportState(binder, task, 1);
    }

    @Override
    public final void startTask(DownloadTask task) {
        // Each task gets a new thread with no pooling, so every started task runs concurrently on
        // its own thread.
        DownloadThread thread = new DownloadThread(this, task);
        thread.start();
    }

    @Override
    public final void onTaskFailed(DownloadTask task) {
        DownloadBinder.reportState(binder, task, 2);
    }

    @Override
    public final void onTaskCancelled(DownloadTask task) {
        DownloadBinder.reportState(binder, task, 5);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared at creation so that a later onDestroy restarts the service unless markStopped
        // ran in between.
        stopped = false;
        scheduler = new TaskScheduler(this);
        binder = new DownloadBinder(this);
        taskManager = TaskManager.getInstance(this);
        taskManager.init();
        // The listener is set before loadTasks resumes tasks, so callbacks raised while resuming
        // reach this service.
        taskManager.setTaskListener(this);

        IntentFilter intent = new IntentFilter();
        intent.addAction("android.intent.action.TIME_TICK");
        intent.addAction("android.intent.action.TIME_SET");
        intent.addAction("android.intent.action.TIMEZONE_CHANGED");
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(timeTickReceiver, intent);
        loadTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeTickReceiver);
        // This runs after unregistering, so a restarted instance registers its own receiver again
        // in onCreate.
        restartIfNeeded();
    }
}
