/*
 * Page listener for the home pager. It keeps the fold view group and the navigation view in step
 * with the pager's selection and scroll offset, and it shows the circle tip on page 1.
 */
package com.pribelor.magics.activity;

import android.support.v4.view.ViewPager;

class HomeActivity3PageListener implements ViewPager.OnPageChangeListener {
    final HomeActivity3 homeActivity;

    HomeActivity3PageListener(HomeActivity3 p) {
        homeActivity = p;
    }

    @Override
    public void onPageSelected(int arg0) {
        // Page 0 maps to index 0 and every other page maps to index 1. Nothing changes while
        // foldViewGroup is null.
        if (homeActivity.foldViewGroup != null) {
            if (arg0 == 0) {
                homeActivity.foldViewGroup.setCurrentIndex(0);
                homeActivity.navigationView.setSelectedIndex(0);
            } else {
                homeActivity.foldViewGroup.setCurrentIndex(1);
                homeActivity.navigationView.setSelectedIndex(1);
            }
        }
        if (arg0 == 1) {
            // On page 1, the circle tip is shown until the activity has the circle_first_start_key
            // flag.
            if (!homeActivity.hasFlag("circle_first_start_key")) {//tip
                homeActivity.showCircleTip();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // The scroll position and offset go to each of the two views that exists, so they follow
        // the swipe as it happens.
        if (homeActivity.navigationView != null) {
            homeActivity.navigationView.onPageScrolled(arg0, arg1);
        }
        if(homeActivity.foldViewGroup!=null){
            homeActivity.foldViewGroup.onPageScrolled(arg0,arg1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
