/*
 * Pager listener for the official activity page. It updates the more button on every page change
 * and, on reaching the last page, shows loading indicators and requests the next page of messages.
 */
package com.pribelor.magics.activity;

import android.support.v4.view.ViewPager;

import com.pribelor.magics.R;

import android.view.View;
class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
    final OfficialActivitiesDetailsActivity activity;

    ViewPagerChangeListener(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.updateMoreButton(position);
        // reaching the last page loads the next one
        if (this.activity.pagerAdapter.getCount() > 0 && position == this.activity.pagerAdapter.getCount() - 1 && !this.activity.isBusy && this.activity.isLoading) {
            // Loading starts only when the pager is not empty, isBusy is false and isLoading is
            // true; with 5 pages, selecting position 4 triggers it. The mask and both progress
            // views are shown before the request goes out.
            this.activity.getView(R.id.maskBar1).setVisibility(View.VISIBLE);
            this.activity.getView(R.id.progress2).setVisibility(View.VISIBLE);
            this.activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
            this.activity.requestMessages(this.activity.executor.nextPage());
        }

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
