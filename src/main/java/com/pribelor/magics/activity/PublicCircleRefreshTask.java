package com.pribelor.magics.activity;

class PublicCircleRefreshTask implements Runnable {
    final PublicCircleActivity activity;

    PublicCircleRefreshTask(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity.contentPager.getCurrentItem() == 0) {
            this.activity.firstPageAdapter.notifyDataSetChanged();
        } else {
            this.activity.secondPageAdapter.notifyDataSetChanged();
        }
    }
}
