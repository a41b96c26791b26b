/*
 * Moves the tab pager to match the checked radio button: radio1 goes to page 0 and any other id
 * goes to page 1. setCurrentItem is skipped when the pager is already on that page.
 */
package com.pribelor.magics.activity;

import android.widget.RadioGroup;

import com.pribelor.magics.R;

class PublicCircleTabListener implements RadioGroup.OnCheckedChangeListener {
    final PublicCircleActivity activity;

    PublicCircleTabListener(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.radio1) {
            if (this.activity.tabPager.getCurrentItem() != 0) {
                this.activity.tabPager.setCurrentItem(0);
            }
        } else if (this.activity.tabPager.getCurrentItem() != 1) {
            this.activity.tabPager.setCurrentItem(1);
        }
    }
}
