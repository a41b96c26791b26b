/*
 * Runnable that passes PullToRefreshView2's stored listAdapter to setAdapter when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshView2SetListAdapterRunnable implements Runnable {

	final PullToRefreshView2 view;
	
	PullToRefreshView2SetListAdapterRunnable(PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setAdapter(view.listAdapter);
	}

}
