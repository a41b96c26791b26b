package com.pribelor.magics.view;

import android.view.animation.Animation;

/**
 * Ends a slide of the StandardDialog card back to its rest place: the slide is cleared and the
 * card laid out at rest again.
 */
class CloseEndListener implements Animation.AnimationListener {

	final StandardDialog view;

	CloseEndListener(StandardDialog view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		view.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
