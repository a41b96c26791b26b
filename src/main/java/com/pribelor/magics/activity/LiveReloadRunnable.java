/*
 * Runnable that asks the live activity to delete its cached live data when run.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.runnable.BaseRunnable;

class LiveReloadRunnable extends BaseRunnable {

	final MyLiveActivity host;
	
	LiveReloadRunnable(MyLiveActivity host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		host.deleteCachedLive();
	}
}
