package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class PublicCircleRefreshListener implements OnLoadMoreListener {
    final PublicCircleActivity activity;

    PublicCircleRefreshListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    /**
     * This load-more callback restarts the hot list at its first page instead of the next one.
     */
    @Override
    public void onLoadMore() {
        activity.loadRecommendList(activity.hotPagingHelper.firstPage());
    }
}
