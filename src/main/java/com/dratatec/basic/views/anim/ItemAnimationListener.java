package com.dratatec.basic.views.anim;

import android.view.View;
import android.view.animation.Animation;

/**
 * Finishes one row's exit animation by hiding the row and clearing its animation. For the
 * last-index row it also clears and refreshes the adapter's data, ends the animator's run and
 * calls the callback.
 */
class ItemAnimationListener implements Animation.AnimationListener {
    final ListItemAnimator listItemAnimator;
    /**
     * isLast is set for the row whose index equals last.
     */
    public ItemAnimationListener(ListItemAnimator listItemAnimator,View view, boolean isLast){
        this.listItemAnimator=listItemAnimator;
        this.view=view;
        this.isLast=isLast;
    }
    private View view;
    private boolean isLast;

    @Override
    public void onAnimationEnd(Animation animation) {
        if (isLast) {
            if (listItemAnimator.adapter != null) {
                listItemAnimator.adapter.clearData();
                listItemAnimator.adapter.notifyDataSetChanged();
                // Reset only inside the adapter check, so with no adapter isAnimating stays true
                // and later animateItems calls return false.
                listItemAnimator.isAnimating = false;
            }
            if (listItemAnimator.callback != null) {
                listItemAnimator.callback.onAnimationsEnd();
            }
        }
        // Hidden at the end so the row does not show again at full opacity once its animation is
        // gone.
        view.setVisibility(View.INVISIBLE);
        view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
