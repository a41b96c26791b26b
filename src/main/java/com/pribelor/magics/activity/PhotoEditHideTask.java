/*
 * Runs after a delay given in the constructor and then sets the graffiti controls to GONE.
 */
package com.pribelor.magics.activity;

import com.dratatec.basic.anim.DelayedAnimation;

import android.view.View;
class PhotoEditHideTask extends DelayedAnimation {
    final PhotoEditActivity activity;

    PhotoEditHideTask(PhotoEditActivity photoEditActivity, long j) {
        super(j);
        this.activity = photoEditActivity;
    }

    @Override
    public void onEnd() {
        this.activity.graffitiCtrl.setVisibility(View.GONE);
    }
}
