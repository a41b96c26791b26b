package com.pribelor.magics.activity;

import com.pribelor.magics.view.PullToRefreshView;

/**
 * A pull reloads the first page of circles (method 1 replaces the list).
 */
class RefreshAllListener implements PullToRefreshView.OnRefreshAllListener {
	final CircleRecommendActivity activity;

	RefreshAllListener(CircleRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefreshAll() {
		activity.loadCircles(1, activity.paging.firstPage());
	}
}
