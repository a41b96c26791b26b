/*
 * Runnable that passes the view's stored listAdapter to setAdapter when it runs.
 */
package com.pribelor.magics.view;

class PullToRefreshSetListAdapterRunnable implements Runnable {

	final PullToRefreshView view;
	
	PullToRefreshSetListAdapterRunnable(PullToRefreshView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.setAdapter(view.listAdapter);
	}

}
