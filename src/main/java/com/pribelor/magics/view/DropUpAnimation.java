/*
 * Each frame sets the content's translationY by linear interpolation over the decelerated time and
 * reports the content's measured height and the current offset to stateListener.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.nineoldandroids.view.ViewHelper;

/**
 * Moves the content of a DropUpLayoutView from one translationY to another; the end is handled
 * by the view's animationListener.
 */
class DropUpAnimation extends Animation {

	final DropUpLayoutView view;

	private final float fromY;

	private final float toY;

	DropUpAnimation(DropUpLayoutView view, float fromY, float toY) {
		this.view = view;
		this.fromY = fromY;
		this.toY = toY;
		setDuration(250);
		setInterpolator(new DecelerateInterpolator());
		setAnimationListener(view.animationListener);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With fromY 0 and toY -300, interpolated time 0.5 gives -150.
		float y = fromY + (toY - fromY) * interpolatedTime;
		ViewHelper.setTranslationY(view.contentView, y);
		if (view.stateListener != null) {
			// The offset is truncated toward zero by the int cast.
			view.stateListener.onSizeChanged(view.contentView.getMeasuredHeight(), (int) y);
		}
	}
}
