/*
 * Single thread owned by a TaskRunner, with its own queue that also serves as the lock for wait
 * and notify. It runs queued Tasks in order, sleeps each task's delay afterwards, and waits while
 * the queue is empty. requestStop drops pending tasks and queues a StopTask; taking that task
 * clears the queue again and ends the loop.
 */
package com.dratatec.basic.util;

import java.util.LinkedList;
import java.util.Queue;

public class TaskWorker extends Thread {
	private boolean running = true;
	final TaskRunner owner;
	public final Queue<Task> tasks = new LinkedList<Task>();

	public TaskWorker(TaskRunner owner) {
		this.owner = owner;
	}

	private Task nextTask() {
		synchronized (tasks) {
			return tasks.isEmpty() ? null : tasks.poll();
		}
	}

	public void requestStop() {

		synchronized (tasks) {
			if (tasks.size() > 0) {
				tasks.clear();
			}
		}
		try {
			synchronized (tasks) {
				tasks.add(new StopTask());
				tasks.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		while (running) {
			// busy is set at the start of every pass, including passes that only wait, and cleared
			// when the pass ends.
			owner.busy = true;
			if (tasks.size() == 0) {
				synchronized (tasks) {
					try {
						// Checked again under the lock, so a task added since the check above is
						// not missed.
						if (tasks.size() == 0)
							tasks.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Task task = nextTask();
				if (task == null) {
					continue;
				}
				if (task.stopFlag) {
					synchronized (tasks) {
						tasks.clear();
					}
					running = false;
				} else {
					task.execute(task.args);
				}
				if (task.delayMillis > 0) {
					try {
						Thread.sleep(task.delayMillis);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			owner.busy = false;
		}

	}

}
