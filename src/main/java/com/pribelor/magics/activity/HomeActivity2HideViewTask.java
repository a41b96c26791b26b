/*
 * A delayed task that hides the home screen's camera button once the delay given to its
 * constructor ends.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HomeActivity2HideViewTask extends DelayedAnimation {
    final HomeActivity2 homeActivity;
    HomeActivity2HideViewTask(HomeActivity2 p,long dt){
        super(dt);
        homeActivity=p;
    }
    @Override
    public void onDelayEnd() {
        homeActivity.cameraButton.setVisibility(View.GONE);
    }
}
