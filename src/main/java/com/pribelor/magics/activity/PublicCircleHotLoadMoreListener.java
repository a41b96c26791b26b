/*
 * When its onRefresh fires, asks the activity to load the follow list at the page number returned
 * by followPagingHelper.nextPage().
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class PublicCircleHotLoadMoreListener implements OnRefreshListener {
    final PublicCircleActivity activity;

    PublicCircleHotLoadMoreListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadFollowList(activity.followPagingHelper.nextPage());
    }
}
