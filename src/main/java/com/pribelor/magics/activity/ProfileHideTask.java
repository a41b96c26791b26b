/*
 * After the delay given to the constructor, sets the view it was given to GONE.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class ProfileHideTask extends DelayedAnimation {
    final ProfileEditorActivity activity;
    final View view;

    ProfileHideTask(ProfileEditorActivity profileEditorActivity, long j, View view) {
        super(j);
        this.activity = profileEditorActivity;
        this.view = view;
    }

    @Override
    public void onEnd() {
        this.view.setVisibility(View.GONE);
    }
}
