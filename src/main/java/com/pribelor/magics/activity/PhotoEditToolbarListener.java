/*
 * Shows the undo button while the selection index is positive and hides it at zero or below.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.view.SelectListener;
import com.dratatec.basic.anim.DelayedAnimation;
import com.dratatec.basic.views.anim.ViewAnimator;

import android.view.View;
class PhotoEditToolbarListener implements SelectListener {
    final PhotoEditActivity activity;

    PhotoEditToolbarListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onSelect(int i) {
        if (i <= 0) {
            // Comparing against the current visibility makes each transition run once. For
            // example, selecting 2 while the button is already visible changes nothing.
            if (this.activity.revocationBtn.getVisibility() == View.VISIBLE) {
                this.activity.revocationBtn.setVisibility(View.GONE);
            }
        } else if (this.activity.revocationBtn.getVisibility() != View.VISIBLE) {
            this.activity.revocationBtn.setVisibility(View.VISIBLE);
            // The fade from 0 to 1 runs only when the button goes from hidden to visible.
            ViewAnimator.alpha(this.activity.revocationBtn, 0.0f, 1.0f, new DelayedAnimation(180L));
        }
    }
}
