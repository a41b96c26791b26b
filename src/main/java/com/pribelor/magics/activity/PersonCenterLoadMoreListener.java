/*
 * Refresh callback for the other-user page that advances the loader of the current tab and
 * requests that page. Tab 0 uses circleLoadState and circle messages; any other tab uses
 * liveLoadState and joined lives.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class PersonCenterLoadMoreListener implements OnRefreshListener {
    final OthersPersonCenterActivity activity;

    PersonCenterLoadMoreListener(OthersPersonCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (this.activity.tabIndex == 0) {
            this.activity.requestCircleMessages(this.activity.circleLoadState.nextPage());
        } else {
            this.activity.requestJoinLive(this.activity.liveLoadState.nextPage());
        }

    }
}
