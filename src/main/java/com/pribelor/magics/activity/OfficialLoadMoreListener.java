/*
 * Refresh listener for OfficialActivitiesActivity; a pull-to-refresh calls requestActivities, the
 * same method OfficialRefreshListener uses for loading more.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class OfficialLoadMoreListener implements OnRefreshListener {
	final OfficialActivitiesActivity activity;
	
	OfficialLoadMoreListener(OfficialActivitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestActivities();
	}
}
