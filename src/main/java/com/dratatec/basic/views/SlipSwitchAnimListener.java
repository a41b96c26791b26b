package com.dratatec.basic.views;

import android.view.View;
import android.view.animation.Animation;

/**
 * Base for the slip-switch animation listeners. It holds the switch and the animated view, and
 * leaves repeat and start as no-ops so subclasses only supply onAnimationEnd.
 */
abstract class SlipSwitchAnimListener implements Animation.AnimationListener {
    final LSlipSwitch2 switchView;
    /**
     * The view that subclasses lay out when the animation ends.
     */
    public View target;

    SlipSwitchAnimListener(LSlipSwitch2 switchView,View target) {
        this.switchView=switchView;
        this.target = target;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
