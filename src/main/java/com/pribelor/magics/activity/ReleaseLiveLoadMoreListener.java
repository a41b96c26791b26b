/*
 * Pull-to-refresh handler for ReleaseToLiveActivity: it resets the activity's loader to the first
 * page and requests subscribed lives for that page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class ReleaseLiveLoadMoreListener implements OnRefreshListener {
    final ReleaseToLiveActivity activity;

    ReleaseLiveLoadMoreListener(ReleaseToLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.loadSubscribedLives(this.activity.loader.firstPage());
    }
}
