package com.evvarex.facemagices.download;

/** Told by the TaskManager of each task's states, and asked to start its download. */
public interface TaskListener {
	void onTaskPending(DownloadTask task);

	void onTaskCompleted(DownloadTask task);

	void onTaskFailed(DownloadTask task);

	void onTaskCancelled(DownloadTask task);

	void startTask(DownloadTask task);
}
