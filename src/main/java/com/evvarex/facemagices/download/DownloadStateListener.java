package com.evvarex.facemagices.download;

/**
 * Hears a download task's state on the main thread: 1 completed, 2 failed, 3 progress, 4
 * pending, 5 cancelled (the codes DownloadService reports).
 */
public interface DownloadStateListener {
	void onStateChanged(DownloadTask task, int state);
}
