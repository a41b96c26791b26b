/*
 * After the delay given to the constructor, sets the view it was given to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class PublicCircleHideTask extends DelayedAnimation {
    final PublicCircleActivity activity;
    final View view;

    PublicCircleHideTask(PublicCircleActivity publicCircleActivity, long j, View view) {
        super(j);
        this.activity = publicCircleActivity;
        this.view = view;
    }

    @Override
    public void onEnd() {
        this.view.setVisibility(View.GONE);
    }
}
