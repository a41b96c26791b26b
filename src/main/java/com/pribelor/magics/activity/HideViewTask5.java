/*
 * Holds a view and a delay. When onDelayEnd is called after the delay handed to DelayedAnimation,
 * it sets that view to GONE so it no longer takes layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideViewTask5 extends DelayedAnimation {
    final PublicCircleActivity activity;
    final View view;

    HideViewTask5(PublicCircleActivity activity, long delay, View view) {
        super(delay);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onDelayEnd() {
        view.setVisibility(View.GONE);
    }
}
