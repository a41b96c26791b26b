/*
 * Handles load-more despite its name, passing pageHelper.nextPage() to
 * MyCircleActivity.loadCircleMessages for the following page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class MyCircleRefreshListener implements OnLoadMoreListener {
	final MyCircleActivity activity;

	MyCircleRefreshListener(MyCircleActivity mycircleactivity) {
		activity = mycircleactivity;
	}

	@Override
	public void onLoadMore() {
		activity.loadCircleMessages(activity.pageHelper.nextPage());
	}
}
