/*
 * Runnable that calls the view's loadMore method when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshFinishRunnable implements Runnable {

	final PullToRefreshView view;
	
	PullToRefreshFinishRunnable (PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.loadMore();
	}

}
