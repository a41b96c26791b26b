/*
 * Animation listener that sets the official activity's share panel to GONE once the attached
 * animation ends. GONE, unlike INVISIBLE, stops the panel from taking layout space.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class HideViewAnimationListener2 extends AnimationEndListener {
    final OfficialActivitiesDetailsActivity activity;

    HideViewAnimationListener2(OfficialActivitiesDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.shareNode.setVisibility(View.GONE);
    }
}
