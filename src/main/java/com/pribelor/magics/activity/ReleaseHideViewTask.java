/*
 * Once the delay given to DelayedAnimation has passed, removes the activity's done button from the
 * layout by setting it to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class ReleaseHideViewTask extends DelayedAnimation {
    final ReleaseActivity activity;

    ReleaseHideViewTask(ReleaseActivity activity, long delay) {
        super(delay);
        this.activity = activity;
    }

    @Override
    public void onDelayEnd() {
        activity.doneButton.setVisibility(View.GONE);
    }
}
