package com.evvarex.facemagices.download;

import android.app.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks not yet completed (one list for the process): a task is added and started,
 * its listener (the DownloadService) hears its states and runs its download.
 */
public class TaskManager {
	private static TaskManager instance;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private TaskListener taskListener;

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance(Service service) {
		return instance();
	}

	static synchronized TaskManager instance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/** A new service starts: tasks that are not running wait to be resumed. */
	public synchronized void init() {
		for (DownloadTask task : tasks) {
			if (!task.running) {
				task.pending = false;
			}
		}
	}

	public synchronized List<DownloadTask> getTasks() {
		return new ArrayList<DownloadTask>(tasks);
	}

	public synchronized void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	synchronized void addTask(DownloadTask task) {
		if (!tasks.contains(task)) {
			tasks.add(task);
		}
		start(task);
	}

	synchronized void start(DownloadTask task) {
		if (task.running || taskListener == null) {
			return;
		}
		task.pending = true;
		task.running = true;
		taskListener.onTaskPending(task);
		taskListener.startTask(task);
	}

	/** The download ended: a completed task leaves the list, a failed one stays to be resumed. */
	synchronized void finished(DownloadTask task, boolean completed) {
		task.running = false;
		task.pending = false;
		if (completed) {
			tasks.remove(task);
		}
		if (taskListener != null) {
			if (completed) {
				taskListener.onTaskCompleted(task);
			} else {
				taskListener.onTaskFailed(task);
			}
		}
	}
}
