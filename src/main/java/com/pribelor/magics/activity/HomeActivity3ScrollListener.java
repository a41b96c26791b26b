/*
 * Item scroll listener that passes the item count and the current page count to the home screen's
 * navigation view; the first argument is unused.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.ItemScrollListener;

class HomeActivity3ScrollListener implements ItemScrollListener {
    final HomeActivity3 homeActivity;
    HomeActivity3ScrollListener(HomeActivity3 p){
        homeActivity=p;
    }
    @Override
    public void onItemScrolled(int sc, int count, int currentPageCount) {
        homeActivity.navigationView.updateScroll(count, currentPageCount);
    }
}
