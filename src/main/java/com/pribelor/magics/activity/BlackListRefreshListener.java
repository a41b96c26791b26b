/*
 * Forwards each load-more event to MyBlackListActivity.requestUserList and keeps no paging state
 * of its own.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class BlackListRefreshListener implements OnLoadMoreListener {
	final MyBlackListActivity activity;

	BlackListRefreshListener(MyBlackListActivity myblacklistactivity) {
		activity = myblacklistactivity;
	}

	@Override
	public void onLoadMore() {
		activity.requestUserList();
	}
}
