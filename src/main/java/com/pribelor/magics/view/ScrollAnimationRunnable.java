/*
 * Runs a 500 ms animation on InfiniteViewPager, repeating every 16 ms. Each run passes one minus
 * the elapsed fraction to the pager's interpolator, stores the result as animationProgress and
 * redraws, e.g. 250 ms in the input is 0.5. After 500 ms it sets progress to 0, redraws and calls
 * stop().
 */
package com.pribelor.magics.view;

import android.view.animation.AnimationUtils;

class ScrollAnimationRunnable implements Runnable {
    final InfiniteViewPager owner;

    ScrollAnimationRunnable(InfiniteViewPager maxViewPager) {
        this.owner = maxViewPager;
    }

    @Override
    public void run() {
        long delta = AnimationUtils.currentAnimationTimeMillis() - owner.animationStartTime;

        if (delta >= 500L) {
            owner.animationProgress = 0.0f;
            owner.invalidate();

            owner.stop();
        } else {
            owner.animationProgress = owner.interpolator.getInterpolation(1.0f - delta
                    / 500.0f);
            owner.invalidate();

            owner.postDelayed(owner.animationRunnable, 16);
        }
    }
}
