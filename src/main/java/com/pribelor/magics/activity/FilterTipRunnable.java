/*
 * Runnable that PhotoEditFilterListener posts to the UI thread. It shows the filter name at index
 * and fades that label from alpha 1 to 0, driven by a DelayedAnimation given 1000 ms.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;

class FilterTipRunnable implements Runnable {
    final int index;
    final PhotoEditFilterListener parent;

    FilterTipRunnable(PhotoEditFilterListener parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void run() {
        // index must be a valid position in filterNames, or this lookup throws.
        this.parent.activity.filterNameView.setText(PhotoEditActivity.filterNames[this.index]);
        ViewAnimator.alpha(this.parent.activity.filterNameView, 1.0F, 0.0F, new DelayedAnimation(1000L));
    }
}
