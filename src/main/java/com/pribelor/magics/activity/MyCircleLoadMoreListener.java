/*
 * Handles pull-to-refresh despite its name, passing pageHelper.firstPage() to
 * MyCircleActivity.loadCircleMessages.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class MyCircleLoadMoreListener implements OnRefreshListener {
	final MyCircleActivity activity;

	MyCircleLoadMoreListener(MyCircleActivity mycircleactivity) {
		activity = mycircleactivity;
	}

	@Override
	public void onRefresh() {
		activity.loadCircleMessages(activity.pageHelper.firstPage());
	}
}
