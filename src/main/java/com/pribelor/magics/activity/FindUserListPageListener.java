/*
 * Load-more listener: each refresh asks FindUserListActivity to search again with the page from
 * loadState.nextPage().
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class FindUserListPageListener implements OnRefreshListener {
	final FindUserListActivity activity;

	FindUserListPageListener(FindUserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.requestSearch(activity.loadState.nextPage());
	}
}
