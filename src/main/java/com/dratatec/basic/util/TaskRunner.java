/*
 * Front end for one TaskWorker thread: submit queues a Task and wakes the worker, and stop asks
 * the worker to end. A runner built with false accepts nothing until start is called; rejected
 * submissions are only logged.
 */
package com.dratatec.basic.util;

public class TaskRunner {

	private boolean enabled;
	private TaskWorker worker;
	boolean busy;

	public TaskRunner(boolean flag) {
		enabled = flag;
		if (enabled) {
			start();
		}
		setup();
	}

	private void setup() {

	}

	public void start() {
		enabled = true;
		worker = new TaskWorker(this);
		worker.start();

	}

	public void submit(Task task) {
		if (worker == null || !enabled) {
			Logger.error("您没有启用任务功能，不能调用该方法！");
		} else {
			synchronized (worker.tasks) {
				worker.tasks.add(task);
				worker.tasks.notify();
			}
		}
	}

	public void stop() {
		enabled = false;
		if (worker != null) {
			worker.requestStop();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

}
