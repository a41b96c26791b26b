/*
 * Load-more handler for ReleaseToLiveActivity: it advances the activity's loader and requests
 * subscribed lives for the next page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class ReleaseLiveRefreshListener implements OnLoadMoreListener {
    final ReleaseToLiveActivity activity;

    ReleaseLiveRefreshListener(ReleaseToLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        this.activity.loadSubscribedLives(this.activity.loader.nextPage());
    }
}
