/*
 * Grows a set of PoolWorker threads on demand up to maxThreads, all taking PoolTasks from one
 * shared queue that is also their wait and notify lock. The constructor starts one worker and a
 * Timer that runs IdleCheckTask every 15 s to stop surplus idle workers. shutdown cancels the
 * timer, drops queued tasks and queues one PoolStopTask per worker.
 */
package com.dratatec.basic.util;

import com.dratatec.basic.NamedTimerTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;

public class ThreadPool {

	final List<PoolWorker> workers = new ArrayList<PoolWorker>();
	public final Queue<PoolTask> tasks = new LinkedList<PoolTask>();
	private int maxThreads;
	private Timer timer;
	int minFree = 3;// 最少保留空闲线程数
	private NamedTimerTask idleChecker = new IdleCheckTask(this, "check_thread_free_task");

	/***
	 * 
	 * @param threadCount 最大线程数
	 */
	public ThreadPool(int threadCount) {
		initialize(threadCount, 15000);
	}

	private void initialize(int maxThreads, int timePeriod) {
		this.maxThreads = maxThreads;
		PoolWorker work = new PoolWorker(this);
		workers.add(work);
		work.start();

		timer = new Timer();
		timer.scheduleAtFixedRate(idleChecker, timePeriod, timePeriod);
	}

	public void shutdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			idleChecker = null;
		}

		try {
			synchronized (tasks) {
				int size = tasks.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						tasks.poll();
					}
				}
				size = workers.size();
				for (int i = 0; i < size; i++) {
					tasks.add(new PoolStopTask());
					tasks.notify();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保留空闲线程数，不能大于最大线程数
	 * 
	 * @param free
	 */
	public void setMinFree(int free) {
		minFree = Math.min(free, maxThreads);
	}

	public void submit(PoolTask task) {
		synchronized (tasks) {
			// A worker is added only when tasks are already waiting or no worker exists, and only
			// below maxThreads. Example: with maxThreads 4, one worker and one queued task, submit
			// starts a second worker.
			if (tasks.size() > 0 || workers.size() <= 0) {
				// 存在等候执行的任务或没有工作线程时，在不超过最大线程数的前提下增加一个

				if (workers.size() < maxThreads) {
					PoolWorker work = new PoolWorker(this);
					workers.add(work);
					work.start();
				}
			}
			tasks.add(task);
			tasks.notify();
		}
	}

}
