/*
 * Runnable that calls the view's reset method when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshResetRunnable implements Runnable {

	final PullToRefreshView view;
	
	PullToRefreshResetRunnable (PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.reset();
	}
	
}
