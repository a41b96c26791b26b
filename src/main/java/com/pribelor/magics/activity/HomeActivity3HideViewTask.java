/*
 * A delayed task that hides the home screen's camera button once the delay given to its
 * constructor ends.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HomeActivity3HideViewTask extends DelayedAnimation {
    final HomeActivity3 homeActivity;
    HomeActivity3HideViewTask(HomeActivity3 p,long dt){
        super(dt);
        homeActivity=p;
    }
    @Override
    public void onDelayEnd() {
        homeActivity.cameraBtn.setVisibility(View.GONE);
    }
}
