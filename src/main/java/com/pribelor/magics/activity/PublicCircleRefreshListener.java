package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class PublicCircleRefreshListener implements OnLoadMoreListener {
    final PublicCircleActivity activity;

    PublicCircleRefreshListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    /**
     * Registered for the pull-down refresh, which reloads the hot list from its first page.
     * Load-more is PublicCircleLoadMoreListener.
     */
    @Override
    public void onLoadMore() {
        activity.loadRecommendList(activity.hotPagingHelper.firstPage());
    }
}
