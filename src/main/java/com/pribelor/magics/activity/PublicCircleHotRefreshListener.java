/*
 * When its onLoadMore fires, asks the activity to reload the follow list from the page number
 * returned by followPagingHelper.firstPage().
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class PublicCircleHotRefreshListener implements OnLoadMoreListener {
    final PublicCircleActivity activity;

    PublicCircleHotRefreshListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        activity.loadFollowList(activity.followPagingHelper.firstPage());
    }
}
