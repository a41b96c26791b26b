package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

/**
 * Load-more callback that restarts the list from executor.firstPage() rather than advancing it.
 */
class OfficialDetailsRefreshListener implements OnLoadMoreListener {
    final OfficialActivitiesDetailsActivity activity;

    OfficialDetailsRefreshListener(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // firstPage() runs before requestMessages, so the state is reset by the time the request is
        // built.
        this.activity.requestMessages(this.activity.executor.firstPage());
    }
}
