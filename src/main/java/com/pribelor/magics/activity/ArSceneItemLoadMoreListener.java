/*
 * Load-more handler for the scene item list: it advances the activity's pager and requests that
 * next page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnLoadMoreCallback;

class ArSceneItemLoadMoreListener implements OnLoadMoreCallback {
    final ArSceneItemActivity activity;

    ArSceneItemLoadMoreListener(ArSceneItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        this.activity.requestArPage(this.activity.pager.nextPage());
    }
}
