package com.dratatec.basic.views.anim;

import android.view.View;

/**
 * A ViewAnimator whose animateVisibility is startAnimation.
 */
public class ViewVisibilityAnimator extends ViewAnimator {

    public void animateVisibility(View target, int visibility, int type) {
        startAnimation(target, visibility, type);
    }
}
