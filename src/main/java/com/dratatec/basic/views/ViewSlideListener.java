package com.dratatec.basic.views;

import android.view.View;

/**
 * Callback given the sliding view and a float offset percentage.
 */
public interface ViewSlideListener {
    void onSlide(View slideView, float offsetPercentage);
}
