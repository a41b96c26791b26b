/*
 * Runnable that passes the view's stored gridAdapter to setAdapter when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshSetGridAdapterRunnable implements Runnable {

	final PullToRefreshView view;
	
	PullToRefreshSetGridAdapterRunnable(PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setAdapter(view.gridAdapter);
	}

}
