/*
 * Load-more listener for OfficialActivitiesActivity that calls requestActivities, the same method
 * OfficialLoadMoreListener triggers on refresh.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class OfficialRefreshListener implements OnLoadMoreListener {
	final OfficialActivitiesActivity activity;
	
	OfficialRefreshListener(OfficialActivitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.requestActivities();
	}
}
