package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Slides the StandardDialog card from top fromY by distance. A slide that ends at the rest place
 * ends with the dialog's closeListener; a slide out of the dialog ends with its openListener,
 * which hides the dialog.
 */
class DialogSlideAnimation extends Animation {

	final StandardDialog dialog;

	private final int distance;

	private final int fromY;

	DialogSlideAnimation(StandardDialog dialog, int distance, int fromY) {
		this.dialog = dialog;
		this.distance = distance;
		this.fromY = fromY;
		setDuration(250);
		setInterpolator(new DecelerateInterpolator());
		setAnimationListener(fromY + distance == dialog.restY ? dialog.closeListener : dialog.openListener);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		View child = dialog.getChildAt(0);
		if (child != null) {
			int top = fromY + (int) (distance * interpolatedTime);
			child.layout(child.getLeft(), top, child.getRight(), top + child.getHeight());
		}
	}
}
