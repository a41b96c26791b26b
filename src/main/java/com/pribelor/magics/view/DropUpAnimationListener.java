package com.pribelor.magics.view;

import android.view.animation.Animation;

/**
 * When the content has reached its place, caching stops and the listener hears of a changed
 * state.
 */
class DropUpAnimationListener implements Animation.AnimationListener {

	final DropUpLayoutView view;

	DropUpAnimationListener(DropUpLayoutView view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.contentView.clearAnimation();
		view.disableDrawingCache();
		if (view.stateListener != null && view.lastState != view.state) {
			view.stateListener.onHeightChanged(view.state);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
