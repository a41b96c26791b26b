/*
 * Refresh listener for MySubscribeLiveActivity; a pull-to-refresh fetches from
 * dataManager.firstPage(), and LoadSubscribeLiveTask then clears the old list before showing the
 * result.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class SubscribeLiveLoadMoreListener implements OnRefreshListener {
	final MySubscribeLiveActivity activity;
	
	SubscribeLiveLoadMoreListener(MySubscribeLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.fetchSubscribedLives(activity.dataManager.firstPage());
	}
}
