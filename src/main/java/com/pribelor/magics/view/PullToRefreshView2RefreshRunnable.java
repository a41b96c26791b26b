/*
 * Runnable whose run method calls the PullToRefreshView2's loadMore method.
 */
package com.pribelor.magics.view;

class PullToRefreshView2RefreshRunnable implements Runnable {

	final PullToRefreshView2 view;
	
	PullToRefreshView2RefreshRunnable (PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.loadMore();
	}

}
