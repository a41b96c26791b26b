/*
 * Runnable that restarts the details refresh once after DeletePublicCircleTask sets isRefreshing,
 * clearing the flag first; otherwise it just redraws detailAdapter.
 */
package com.pribelor.magics.activity;

class RefreshDetailsRunnable implements Runnable {
	final OfficialActivitiesDetailsActivity activity;
	
	RefreshDetailsRunnable(OfficialActivitiesDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isRefreshing) {
			activity.isRefreshing = false;
			activity.refreshView.startRefresh();
		} else {
			activity.detailAdapter.notifyDataSetChanged();
		}
	}
}
