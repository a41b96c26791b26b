/*
 * Passes each animation callback on to the overview's own animationListener when one is set. At
 * the end it also sets the view to GONE if hideOnEnd is set, marks animationEnded, and frees the
 * overview's bitmap.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.Animation;

class OverViewAnimListener implements Animation.AnimationListener {
	final ImageOverView overView;

	OverViewAnimListener(ImageOverView overView) {
		this.overView = overView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (overView.hideOnEnd) {
			overView.setVisibility(View.GONE);
		}
		overView.animationEnded = true;
		if (overView.animationListener != null) {
			overView.animationListener.onAnimationEnd(animation);
		}
		// Freeing runs after the outer listener, so that listener still sees a usable bitmap; the
		// isRecycled check skips a bitmap that is already freed.
		if (overView.bitmap != null && !overView.bitmap.isRecycled()) {
			overView.bitmap.recycle();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (overView.animationListener != null) {
			overView.animationListener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (overView.animationListener != null) {
			overView.animationListener.onAnimationStart(animation);
		}
	}

}
