/*
 * Asks the home activity to start its async task with handle 2, which MyHomeAsyncWorker treats as
 * clearing the cache.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.runnable.BaseRunnable;

/**
 * 清除缓存Runnable
 */
class ClearCacheRunnable extends BaseRunnable  {

	final MyHomeActivity host;
	
	ClearCacheRunnable(MyHomeActivity host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		host.startAsyncTask(2);
	}
}
