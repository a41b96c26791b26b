/*
 * Delayed hide for one view of ReleaseActivity. The delay j is passed to DelayedAnimation, and
 * hideView sets the given view to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewTask6 extends DelayedAnimation {
    final ReleaseActivity activity;
    final View view;

    HideViewTask6(ReleaseActivity activity, long j, View view) {
        super(j);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void hideView() {
        // The view also gives up its layout space.
        this.view.setVisibility(View.GONE);
    }
}
