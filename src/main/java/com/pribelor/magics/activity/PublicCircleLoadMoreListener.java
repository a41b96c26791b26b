/*
 * When its onRefresh fires, asks the activity to load the recommend list at the page number
 * returned by hotPagingHelper.nextPage().
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshListener;

class PublicCircleLoadMoreListener implements OnRefreshListener {
    final PublicCircleActivity activity;

    PublicCircleLoadMoreListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadRecommendList(activity.hotPagingHelper.nextPage());
    }
}
