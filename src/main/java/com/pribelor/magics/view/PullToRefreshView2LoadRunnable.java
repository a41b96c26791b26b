/*
 * Runnable whose run method calls the PullToRefreshView2's reset method.
 */
package com.pribelor.magics.view;

class PullToRefreshView2LoadRunnable implements Runnable {

	final PullToRefreshView2 view;
	
	PullToRefreshView2LoadRunnable (PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.reset();
	}

}
