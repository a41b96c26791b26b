/*
 * Animation listener for OfficialActivitiesDetailsActivity that sets moreNode to GONE once the
 * animation it is attached to ends, so the node stops taking layout space afterwards.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class HideDetailsAnimationListener extends AnimationEndListener {
	final OfficialActivitiesDetailsActivity activity;
	
	HideDetailsAnimationListener(OfficialActivitiesDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.moreNode.setVisibility(View.GONE);
	}
}
