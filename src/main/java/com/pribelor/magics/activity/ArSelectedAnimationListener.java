/*
 * Hides ArSelectedActivity's menu panel with GONE once the animation it listens to ends, so the
 * panel stays visible while that animation plays.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class ArSelectedAnimationListener extends AnimationEndListener {
    final ArSelectedActivity activity;

    ArSelectedAnimationListener(ArSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.menuPanel.setVisibility(View.GONE);
    }
}
