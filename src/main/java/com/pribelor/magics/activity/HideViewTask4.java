/*
 * Delayed animation step that hides the view it is given by setting it to GONE when onEnd fires.
 * The delay is handed to DelayedAnimation.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewTask4 extends DelayedAnimation {
    final View view;
    final OfficialActivitiesDetailsActivity activity;

    HideViewTask4(OfficialActivitiesDetailsActivity activity, long delay, View view) {
        super(delay);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onEnd() {
        this.view.setVisibility(View.GONE);
    }
}
