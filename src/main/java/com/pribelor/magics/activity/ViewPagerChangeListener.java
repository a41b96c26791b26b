package com.pribelor.magics.activity;

import com.pribelor.magics.R;

/**
 * Drives updateMoreButton and page-by-page loading for the details pager.
 */
class ViewPagerChangeListener implements android.support.v4.view.cn_2 {
    final OfficialActivitiesDetailsActivity activity;

    ViewPagerChangeListener(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int position) {
        // Runs on every position change, whether or not a load follows.
        this.activity.updateMoreButton(position);
        // reaching the last page loads the next one
        if (this.activity.pagerAdapter.getCount() > 0 && position == this.activity.pagerAdapter.getCount() - 1 && !this.activity.isBusy && this.activity.isLoading) {
            // The mask and both progress views are shown before the request starts and stay
            // visible until other code hides them.
            this.activity.getView(R.id.maskBar1).setVisibility(0);
            this.activity.getView(R.id.progress2).setVisibility(0);
            this.activity.getView(R.id.progressBar1).setVisibility(0);
            this.activity.requestMessages(this.activity.executor.nextPage());
        }

    }

    @Override
    public void a(int position, float offset, int offsetPixels) {
    }

    @Override
    public void b(int state) {
    }
}
