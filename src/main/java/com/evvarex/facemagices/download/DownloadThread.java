/*
 * Runs one task's HTTP download on its own thread, streaming the body into the task's file and
 * reporting progress to DownloadService after each chunk. Any IOException, including one thrown
 * for a non-200 status, deletes the partial file. TaskManager.finished is called after the try in
 * both cases, so the task's running flag is cleared and its listener hears completed or failed.
 */
package com.evvarex.facemagices.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches a task's URL into its file, reporting progress; a failed download leaves no file. */
final class DownloadThread extends Thread {
	private final DownloadService service;
	private final DownloadTask task;

	DownloadThread(DownloadService service, DownloadTask task) {
		super("magic-download");
		this.service = service;
		this.task = task;
	}

	@Override
	public void run() {
		File file = new File(task.getFilePath());
		boolean completed = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + task.getUrl());
			}
			// getContentLength gives -1 when the server sends no length, so totalSize can be -1
			// while completedSize still grows.
			task.totalSize = connection.getContentLength();
			task.completedSize = 0;
			File dir = file.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					task.completedSize += n;
					DownloadService.reportProgress(service, task);
				}
			} finally {
				out.close();
				in.close();
			}
			completed = true;
		} catch (IOException e) {
			file.delete();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		TaskManager.instance().finished(task, completed);
	}
}
