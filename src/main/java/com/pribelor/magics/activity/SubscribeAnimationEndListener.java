/*
 * Animation listener for MySubscribeLiveActivity that sets menuView to GONE once the animation
 * ends, so the menu is hidden only after the animation has finished playing.
 */
package com.pribelor.magics.activity;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class SubscribeAnimationEndListener extends AnimationEndListener {
	final MySubscribeLiveActivity activity;
	
	SubscribeAnimationEndListener(MySubscribeLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.menuView.setVisibility(View.GONE);
	}
}
