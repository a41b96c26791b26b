/*
 * ThreadPool's timer runs this check to shrink the pool while its queue is empty. Under the queue
 * lock it counts idle workers and queues one PoolStopTask per surplus idle worker, keeping minFree
 * workers. Example: 6 workers, minFree 3 and 4 idle give min(3, 4) = 3 stop tasks.
 */
package com.dratatec.basic.util;

import com.dratatec.basic.NamedTimerTask;

class IdleCheckTask extends NamedTimerTask {
	final ThreadPool pool;

	IdleCheckTask(ThreadPool pool, String taskName) {
		super(taskName);
		this.pool = pool;
	}

	@Override
	public void run() {
		if (pool.tasks != null && pool.tasks.size() <= 0) {
			synchronized (pool.tasks) {
				int size = pool.workers.size();
				// 除去空闲的需要留下的空闲线程
				if (size > pool.minFree) {
					PoolWorker worker;
					// 检测空闲线程数量
					int freeThres = 0;
					for (int i = 0; i < size; i++) {
						worker = pool.workers.get(i);
						freeThres = worker.idle ? freeThres + 1 : freeThres;
					}
					// 实际需要释放的空闲线程数量
					freeThres = Math.min(size - pool.minFree, freeThres);
					if (freeThres > 0) {
						for (int i = 0; i < freeThres; i++) {
							pool.tasks.add(new PoolStopTask());
						}
						pool.tasks.notify();
					}
				}
			}
		}
	}
}
