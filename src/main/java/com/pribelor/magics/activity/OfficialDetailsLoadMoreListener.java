package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

/**
 * Refresh callback that advances to executor.nextPage() instead of reloading the first page.
 */
class OfficialDetailsLoadMoreListener implements OnRefreshListener {
    final OfficialActivitiesDetailsActivity activity;

    OfficialDetailsLoadMoreListener(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // nextPage() changes executor before the request is sent, even if that request later
        // fails.
        this.activity.requestMessages(this.activity.executor.nextPage());
    }
}
