package com.pribelor.magics.activity;

import android.support.v4.view.ViewPager;

import com.dratatec.basic.util.NotificationHelper;

class HomeActivity2PageListener implements ViewPager.OnPageChangeListener {
    final HomeActivity2 homeActivity;

    HomeActivity2PageListener(HomeActivity2 p) {
        homeActivity = p;
    }

    /**
     * Page 2 cancels notification 1001 and shows the circle tip until the flag is set.
     */
    @Override
    public void onPageSelected(int arg0) {
        if (arg0 == 2) {//third page
            NotificationHelper.cancel(1001);
            if (!homeActivity.hasFlag("circle_first_start_key")) {//tip
                homeActivity.showCircleTip();
            }
        }
        // Only without the floating camera button does page 0 show the camera button and any other
        // page hide it.
        if (homeActivity.floatCameraButton == null) {
            if (arg0 == 0) {
                homeActivity.showCameraButton();
            } else {
                homeActivity.hideCameraButton();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
