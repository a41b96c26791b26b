package com.dratatec.basic.util;

import android.content.Context;

/**
 * A file operation on a folder, run on its own background thread.
 */
public class FileTask {
	/** Action: delete the files under the folder. */
	public static final int ACTION_DELETE = 2;

	final Context context;
	final int id;
	final int action;
	final String path;

	public FileTask(Context context, int id, int action, String path) {
		this.context = context;
		this.id = id;
		this.action = action;
		this.path = path;
	}

	public void execute() {
		new Thread("file_task_" + id) {
			@Override
			public void run() {
				if (action == ACTION_DELETE) {
					FileHelper.deleteFiles(path);
				}
			}
		}.start();
	}
}
