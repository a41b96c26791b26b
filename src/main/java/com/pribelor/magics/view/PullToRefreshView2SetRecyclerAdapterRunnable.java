/*
 * Runnable that passes PullToRefreshView2's stored recyclerAdapter to setAdapter when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshView2SetRecyclerAdapterRunnable implements Runnable {

	final PullToRefreshView2 view;
	
	PullToRefreshView2SetRecyclerAdapterRunnable(PullToRefreshView2 view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setAdapter(view.recyclerAdapter);
	}

}
