package com.pribelor.magics.activity;

import com.pribelor.magics.view.PullToRefreshView;

/**
 * A pull on the list asks the server for the top list again.
 */
class ActivitiesRefreshListener implements PullToRefreshView.OnRefreshAllListener {
	final ActivitiesTopListActivity activity;

	ActivitiesRefreshListener(ActivitiesTopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefreshAll() {
		activity.loadTopList();
	}
}
