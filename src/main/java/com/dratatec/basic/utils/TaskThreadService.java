package com.dratatec.basic.utils;

import java.util.LinkedList;

/**
 * One background thread that runs the added tasks in order.
 */
public class TaskThreadService {
	private final LinkedList<Task> tasks = new LinkedList<Task>();
	private volatile Thread worker;
	private boolean running;

	/**
	 * @param start true to start the thread now
	 */
	public TaskThreadService(boolean start) {
		if (start) {
			start();
		}
	}

	public synchronized void start() {
		if (worker != null) {
			return;
		}
		running = true;
		worker = new Thread("task_thread_service") {
			@Override
			public void run() {
				loop();
			}
		};
		worker.start();
	}

	private void loop() {
		Thread self = Thread.currentThread();
		while (true) {
			Task task;
			synchronized (tasks) {
				while (running && worker == self && tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!running || worker != self) {
					return;
				}
				task = tasks.peekFirst();
			}
			try {
				task.taskStart(task.args);
			} catch (Exception e) {
				e.printStackTrace();
			}
			synchronized (tasks) {
				tasks.remove(task);
			}
		}
	}

	public void addTask(Task task) {
		synchronized (tasks) {
			tasks.add(task);
			tasks.notifyAll();
		}
	}

	/** Number of tasks waiting or running. */
	public int getTaskCount() {
		synchronized (tasks) {
			return tasks.size();
		}
	}

	/** Drops the waiting tasks and ends the thread after the running one. */
	public void stopTask() {
		synchronized (tasks) {
			running = false;
			tasks.clear();
			tasks.notifyAll();
		}
		worker = null;
	}

	public abstract static class Task {
		public final Object[] args;

		public Task(Object... args) {
			this.args = args;
		}

		public abstract void taskStart(Object... args);
	}
}
