/*
 * Pull-to-refresh handler for SubscribeLiveActivity: it resets the activity's loader to the first
 * page and fetches live states for that page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class SubscribeLiveLoadMoreListener2 implements OnRefreshListener {
    final SubscribeLiveActivity activity;

    SubscribeLiveLoadMoreListener2(SubscribeLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.fetchLiveStates(this.activity.loader.firstPage());
    }
}
