/*
 * For 300 ms with deceleration, each frame passes an interpolated scroll Y to
 * FoldViewGroup.moveFoldTo; no animation listener is set here.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Moves the fold of a FoldViewGroup from one scroll Y to another.
 */
class FoldAnimation extends Animation {

	final FoldViewGroup view;

	private final int fromY;

	private final int toY;

	FoldAnimation(FoldViewGroup view, int fromY, int toY) {
		this.view = view;
		this.fromY = fromY;
		this.toY = toY;
		setDuration(300);
		setInterpolator(new DecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 0 to 400 at interpolated time 0.25 gives 100; the cast truncates.
		view.moveFoldTo(fromY + (int) ((toY - fromY) * interpolatedTime));
	}
}
