/*
 * Sets the Panel's state around the slide that PanelAnimateRunnable starts: ANIMATING when the
 * slide begins, and at the end READY, with the content hidden if it was closing, then postProcess.
 * Clearing animating last lets PanelTouchListener pass touches through again.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * <p>
 * Drawer的动画监听，监听Drawer打开关闭时的状态改变<br>
 * 
 * 
 */
class PanelAnimationListener implements Animation.AnimationListener {
    final Panel panel;

    PanelAnimationListener(Panel drawer) {
        this.panel = drawer;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.state = PanelState.READY;
        if (panel.shrinking) {
            panel.content.setVisibility(View.GONE);
        }
        panel.postProcess();
        panel.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.state = PanelState.ANIMATING;
    }

}
