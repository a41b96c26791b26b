package com.pribelor.magics.activity;

import com.pribelor.magics.view.PullToRefreshView;

/**
 * Loading more asks for the next page of circles (method 2 appends).
 */
class LoadPagingListener implements PullToRefreshView.OnLoadPagingListener {
	final CircleRecommendActivity activity;

	LoadPagingListener(CircleRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadPaging() {
		activity.loadCircles(2, activity.paging.nextPage());
	}
}
