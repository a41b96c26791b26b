/*
 * Scroll listener for the other-user page. It switches the top bar between a transparent,
 * title-less look and the normal header colour, depending on how far the list has scrolled.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.widget.AbsListView;

import com.pribelor.magics.R;

class ListScrollListener implements AbsListView.OnScrollListener {
    final OthersPersonCenterActivity activity;

    ListScrollListener(OthersPersonCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.activity.pageNumber <= 0) {
            // pageNumber is reused as a pixel threshold: header height minus top bar height. It is
            // computed lazily because measured heights are 0 before layout, and it is recomputed
            // while it is still 0 or less.
            this.activity.pageNumber = this.activity.headerView.getMeasuredHeight() - this.activity.topView.getMeasuredHeight();
        }

        // A missing list, a missing first child, or any first visible item past 0 means the header
        // is out of view, so the opaque bar is shown.
        if(this.activity.expandableListView == null || this.activity.expandableListView.getChildAt(0) == null || firstVisibleItem > 0) {
            this.activity.titleView.setVisibility(View.VISIBLE);
            this.activity.topView.setBackgroundColor(this.activity.getResources().getColor(R.color.AppHeaderBackgroundColor));
            return;
        }

        // the title bar stays transparent until the header has scrolled out
        if (this.activity.expandableListView.getChildAt(0).getTop() > -this.activity.pageNumber) {
            this.activity.titleView.setVisibility(View.INVISIBLE);
            this.activity.topView.setBackgroundColor(this.activity.getResources().getColor(R.color.transparent));
        } else {
            this.activity.titleView.setVisibility(View.VISIBLE);
            this.activity.topView.setBackgroundColor(this.activity.getResources().getColor(R.color.AppHeaderBackgroundColor));
        }

    }
}
