/*
 * Worker thread for ThreadPool. At background priority it polls PoolTasks from the pool's shared
 * queue, which is also the lock it waits on. While the queue is empty it marks itself idle and
 * waits; otherwise it runs each task and then sleeps the task's delay. On exit it removes itself
 * from the pool's workers list.
 */
package com.dratatec.basic.util;

public class PoolWorker extends Thread {
	private boolean running = true;
	final ThreadPool pool;
	public boolean idle = false;

	public PoolWorker(ThreadPool pool) {
		this.pool = pool;
	}

	private PoolTask nextTask() {
		synchronized (pool.tasks) {
			return pool.tasks.isEmpty() ? null : pool.tasks.poll();
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (running) {
			if (pool.tasks.size() == 0) {
				synchronized (pool.tasks) {
					if (running) {
						try {
							idle = true;
							// Checked again under the lock, so a task added since the check above
							// is not missed.
							if (pool.tasks.size() == 0)
								pool.tasks.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
			} else {
				PoolTask task = nextTask();
				if (task == null) {
					continue;
				}
				// A stop task ends the loop without running execute.
				running = !task.stopFlag;
				if (running) {
					idle = false;
					task.execute(task.args);
					if (task.delayMillis > 0) {
						try {
							Thread.sleep(task.delayMillis);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// 线程退出前，从线程池中移除自己
		if (!running) {
			synchronized (pool.workers) {
				pool.workers.remove(this);
			}
		}
	}

}
