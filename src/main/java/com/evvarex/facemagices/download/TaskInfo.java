package com.evvarex.facemagices.download;

/** What DownloadService knows of a task: its URL, file, sizes and last state code. */
final class TaskInfo {
	String url;
	String filePath;
	long totalSize;
	long completedSize;
	int state;

	TaskInfo(DownloadService service) {
	}
}
