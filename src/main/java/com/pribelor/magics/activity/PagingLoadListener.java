package com.pribelor.magics.activity;

import com.pribelor.magics.view.PullToRefreshView;

/**
 * Loading more asks for the next page of the user's emoticons (request code 2 appends).
 */
class PagingLoadListener implements PullToRefreshView.OnLoadPagingListener {
	final MeOriginalActivity activity;

	PagingLoadListener(MeOriginalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadPaging() {
		activity.requestEmoticons(2, activity.userLoader.nextPage());
	}
}
