/*
 * Turns the children's drawing cache on at animation start and off at the end, then clears the
 * group's animation.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;

/**
 * Children draw from their drawing cache while a FoldAnimation runs.
 */
class FoldListener implements Animation.AnimationListener {

	final FoldViewGroup view;

	FoldListener(FoldViewGroup view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		view.setChildrenCache(true);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Caching is switched off here, so children draw directly again once the fold stops.
		view.setChildrenCache(false);
		view.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
