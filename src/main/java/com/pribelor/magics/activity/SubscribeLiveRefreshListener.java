/*
 * Load-more listener for MySubscribeLiveActivity that fetches the page given by
 * dataManager.nextPage(); LoadSubscribeLiveTask appends the result to the list.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class SubscribeLiveRefreshListener implements OnLoadMoreListener {
	final MySubscribeLiveActivity activity;
	
	SubscribeLiveRefreshListener(MySubscribeLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.fetchSubscribedLives(activity.dataManager.nextPage());
	}
}
