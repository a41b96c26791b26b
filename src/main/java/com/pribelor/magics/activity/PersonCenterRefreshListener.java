/*
 * Load-more callback for the other-user page that resets the current tab's loader to its first
 * page and requests it. Tab 0 reloads circle messages; any other tab reloads joined lives.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class PersonCenterRefreshListener implements OnLoadMoreListener {
    final OthersPersonCenterActivity activity;

    PersonCenterRefreshListener(OthersPersonCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (this.activity.tabIndex == 0) {
            this.activity.requestCircleMessages(this.activity.circleLoadState.firstPage());
        } else {
            this.activity.requestJoinLive(this.activity.liveLoadState.firstPage());
        }

    }
}
