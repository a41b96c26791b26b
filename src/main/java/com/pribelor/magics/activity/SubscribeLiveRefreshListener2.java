package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreListener;

class SubscribeLiveRefreshListener2 implements OnLoadMoreListener {
    final SubscribeLiveActivity activity;

    SubscribeLiveRefreshListener2(SubscribeLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        this.activity.fetchLiveStates(this.activity.loader.nextPage());
    }
}
