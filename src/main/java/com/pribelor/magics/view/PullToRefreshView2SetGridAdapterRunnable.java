/*
 * Runnable that passes PullToRefreshView2's stored gridAdapter to setAdapter when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshView2SetGridAdapterRunnable implements Runnable {

	final PullToRefreshView2 view;
	
	PullToRefreshView2SetGridAdapterRunnable(PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setAdapter(view.gridAdapter);
	}

}
