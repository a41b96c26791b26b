/*
 * Refreshes only the adapter of the visible tab: page 0 uses the hot adapter, and any other page
 * uses the follow adapter.
 */
package com.pribelor.magics.activity;

class PublicCircleRefreshTask implements Runnable {
    final PublicCircleActivity activity;

    PublicCircleRefreshTask(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override
    public void run() {
        if (this.activity.tabPager.getCurrentItem() == 0) {
            this.activity.hotAdapter.notifyDataSetChanged();
        } else {
            this.activity.followAdapter.notifyDataSetChanged();
        }
    }
}
