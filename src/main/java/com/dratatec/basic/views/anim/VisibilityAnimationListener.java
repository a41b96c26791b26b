package com.dratatec.basic.views.anim;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets the final visibility of the view when the animation ends
 * and forwards the callbacks to the animator's listener.
 * */
class VisibilityAnimationListener implements Animation.AnimationListener {
    final ViewAnimator animator;
    int visibility;
    View view;

    /**
     * additionVisibility is the visibility set on the view when the animation ends.
     */
    VisibilityAnimationListener(ViewAnimator viewAnimator, View v, int additionVisibility) {
        this.animator = viewAnimator;
        this.visibility = additionVisibility;
        this.view = v;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Visibility is applied before the animator's listener runs, so that listener already sees
        // the final state.
        if (view != null) {
            view.setVisibility(visibility);
        }
        //if the listener isn't null,execute callback method
        if (animator.listener != null) {
            animator.listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // animator.listener is read at each callback, so a listener set during the animation still
        // gets the later events.
        if (animator.listener != null) {
            animator.listener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animator.listener != null) {
            animator.listener.onAnimationStart(animation);
        }
    }
}
