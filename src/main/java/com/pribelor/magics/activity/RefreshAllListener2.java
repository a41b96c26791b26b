package com.pribelor.magics.activity;

import com.pribelor.magics.view.PullToRefreshView;

/**
 * A pull reloads the first page of the user's emoticons (request code 1 replaces the list).
 */
class RefreshAllListener2 implements PullToRefreshView.OnRefreshAllListener {
	final MeOriginalActivity activity;

	RefreshAllListener2(MeOriginalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefreshAll() {
		activity.requestEmoticons(1, activity.userLoader.firstPage());
	}
}
