/*
 * Delayed hide for one view of ArSelectedActivity. The delay j is passed to DelayedAnimation, and
 * hideView then sets the given view to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class ArSelectedHideTask extends DelayedAnimation {
    final ArSelectedActivity activity;
    final View view;

    ArSelectedHideTask(ArSelectedActivity activity, long j, View view) {
        super(j);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void hideView() {
        // The hidden view frees its layout space.
        this.view.setVisibility(View.GONE);
    }
}
