/*
 * When the animation it listens to ends, the activity's audio node is set to GONE, so it also
 * stops taking layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class PhotoEditAnimEndListener extends AnimationEndListener {
    final PhotoEditActivity activity;

    PhotoEditAnimEndListener(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.audioNode.setVisibility(View.GONE);
    }
}
