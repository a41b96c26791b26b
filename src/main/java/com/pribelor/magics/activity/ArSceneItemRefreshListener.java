/*
 * Pull-to-refresh handler for the scene item list: it resets the activity's pager to the first
 * page and requests that page.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.OnRefreshCallback;

class ArSceneItemRefreshListener implements OnRefreshCallback {
    final ArSceneItemActivity activity;

    ArSceneItemRefreshListener(ArSceneItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.requestArPage(this.activity.pager.firstPage());
    }
}
