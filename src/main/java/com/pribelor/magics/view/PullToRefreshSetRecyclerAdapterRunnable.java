/*
 * Runnable that passes the view's stored recyclerAdapter to setAdapter when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshSetRecyclerAdapterRunnable implements Runnable {

	final PullToRefreshView view;
	
	PullToRefreshSetRecyclerAdapterRunnable(PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setAdapter(view.recyclerAdapter);
	}

}
