package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class PublicCircleAnimEndListener extends AnimationEndListener {
    final PublicCircleActivity activity;

    PublicCircleAnimEndListener(PublicCircleActivity publicCircleActivity) {
        this.activity = publicCircleActivity;
    }

    @Override // com.dratatec.basic.anim.AnimationEndListener, android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        this.activity.moreMenuView.setVisibility(View.GONE);
    }
}
