/*
 * When the animation ends, sets the more menu view to GONE so it stops taking layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class PublicCircleAnimEndListener extends AnimationEndListener {
    final PublicCircleActivity activity;

    PublicCircleAnimEndListener(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.moreMenuView.setVisibility(View.GONE);
    }
}
