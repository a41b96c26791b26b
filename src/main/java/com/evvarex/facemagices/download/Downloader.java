package com.evvarex.facemagices.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The DownloadService's face to its clients: adds tasks by key and tells listeners their states. */
public class Downloader {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final DownloadService service;
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private final List<DownloadStateListener> listeners = new ArrayList<DownloadStateListener>();

	Downloader(DownloadService service) {
		this.service = service;
	}

	/** Whether the task added under the key is downloading now. */
	public synchronized boolean isDownloading(String key) {
		DownloadTask task = tasks.get(key);
		return task != null && task.isRunning();
	}

	public void addTask(DownloadTask task, String key) {
		synchronized (this) {
			tasks.put(key, task);
		}
		TaskManager.getInstance(service).addTask(task);
	}

	public synchronized void addListener(DownloadStateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(DownloadStateListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners on the main thread. */
	void dispatch(final DownloadTask task, final int state) {
		main.post(new Runnable() {
			@Override
			public void run() {
				List<DownloadStateListener> targets;
				synchronized (Downloader.this) {
					targets = new ArrayList<DownloadStateListener>(listeners);
				}
				for (DownloadStateListener listener : targets) {
					listener.onStateChanged(task, state);
				}
			}
		});
	}
}
