package com.pribelor.magics.activity;

import android.view.animation.Animation;

/**
 * Lets HomeChooseActivity take taps again once its content has dropped in.
 */
class ChooseAnimationListener implements Animation.AnimationListener {
	final HomeChooseActivity activity;

	ChooseAnimationListener(HomeChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.animationRunning = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
