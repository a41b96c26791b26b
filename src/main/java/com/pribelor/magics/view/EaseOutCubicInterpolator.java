/*
 * Ease-out cubic curve 1 + (t - 1)^3, fast at first and slow near the end: t = 0.5 gives 1 - 0.125
 * = 0.875.
 */
package com.pribelor.magics.view;

import android.view.animation.Interpolator;

class EaseOutCubicInterpolator implements Interpolator {
    final InfiniteViewPager host;

    EaseOutCubicInterpolator(InfiniteViewPager viewpager) {
        this.host = viewpager;
    }

    @Override
    public float getInterpolation(float t) {
        // The pre-decrement changes t to t - 1 before both uses, so g is (t - 1) squared.
        float g = --t * t;
        return 1.0f + t * g;
    }

}
