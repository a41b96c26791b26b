package com.evvarex.facemagices.download;

import android.os.Binder;

/** The binder of DownloadService: hands out its Downloader. */
public class DownloadBinder extends Binder {
	private final Downloader downloader;

	DownloadBinder(DownloadService service) {
		downloader = new Downloader(service);
	}

	public Downloader getDownloader() {
		return downloader;
	}

	/** Reports the task's state to the downloader's listeners. */
	static void reportState(DownloadBinder binder, DownloadTask task, int state) {
		binder.downloader.dispatch(task, state);
	}
}
