/*
 * When an animation ends, sets activity.shareMenuView to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class HideViewAnimationListener3 extends AnimationEndListener {
    final PublicCircleActivity activity;

    HideViewAnimationListener3(PublicCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the menu no longer takes up layout space.
        activity.shareMenuView.setVisibility(View.GONE);
    }
}
