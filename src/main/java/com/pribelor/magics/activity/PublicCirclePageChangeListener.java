/*
 * Requests another page when the user reaches the last page of the detail pager. It does so only
 * if no detail load is running and the latest response reported more pages.
 */
package com.pribelor.magics.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pribelor.magics.R;

class PublicCirclePageChangeListener implements ViewPager.OnPageChangeListener {
    final PublicCircleActivity activity;

    PublicCirclePageChangeListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // 翻到最后一页时加载下一页
        if (activity.detailAdapter.getCount() > 0
                && position == activity.detailAdapter.getCount() - 1 && !activity.isBusy) {
            // Reached only on the last page of a non-empty adapter while isBusy is false: with 10
            // items, selecting position 9 qualifies. isPendingRefresh comes from the latest hot or
            // detail response.
            if (activity.isPendingRefresh) {
                // The overlay shown here is hidden again in the onFinish of the hot or detail
                // task.
                activity.getView(R.id.maskBar1).setVisibility(View.VISIBLE);
                activity.getView(R.id.progress2).setVisibility(View.VISIBLE);
                activity.getView(R.id.progressBar1).setVisibility(View.VISIBLE);
                // The tab pager decides which list pages on: tab 0 loads the next hot page, and
                // any other tab loads the next detail page of the current sender.
                if (activity.tabPager.getCurrentItem() == 0) {
                    activity.loadRecommendList(activity.hotPagingHelper.nextPage());
                } else {
                    activity.loadCircleDetail(
                            activity.currentSenderId,
                            activity.detailPagingHelper.nextPage());
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
