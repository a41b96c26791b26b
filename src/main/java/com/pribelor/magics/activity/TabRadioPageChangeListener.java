/*
 * Keeps the tab radio group in step with the tab pager: page 0 checks radio1 and every other page
 * checks radio2.
 */
package com.pribelor.magics.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.pribelor.magics.R;

class TabRadioPageChangeListener implements ViewPager.OnPageChangeListener {
    final PublicCircleActivity activity;

    TabRadioPageChangeListener(PublicCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        int resid;
        if (position == 0) {
            resid = R.id.radio1;
        } else {
            // The first switch away from page 0 starts async task 11 and sets isAnimating. Later
            // switches do not start it again while the flag stays set.
            if (!activity.isAnimating) {
                activity.startAsyncTask(11);
                activity.isAnimating = true;
            }
            resid = R.id.radio2;
        }

        // The button is checked only when it differs from the one already checked, so a page
        // change that came from the radio group does not check it a second time.
        if (activity.tabGroup.getCheckedRadioButtonId() != resid) {
            ((RadioButton) activity.tabGroup.findViewById(resid))
                    .setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

}
