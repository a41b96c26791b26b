package com.evvarex.facemagices.download;

import com.evvarex.facemagices.utils.NetworkUtil;

/** On the service's time and network broadcasts, resumes the tasks that stopped, when online. */
final class TaskScheduler {
	private final DownloadService service;

	TaskScheduler(DownloadService service) {
		this.service = service;
	}

	void onTick() {
		if (!NetworkUtil.isConnected(service)) {
			return;
		}
		for (DownloadTask task : service.taskManager.getTasks()) {
			if (!task.isRunning()) {
				task.resume();
			}
		}
	}
}
