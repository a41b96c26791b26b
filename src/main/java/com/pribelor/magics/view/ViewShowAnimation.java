package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the AR layer of an ArSyntheticView in 3D: with animationState 1 (showAr) from where it is
 * to the set depths, with animationState 0 (hideAr) back to no shift.
 */
class ViewShowAnimation extends Animation {

	final ArSyntheticView view;

	private final boolean show;

	private final float fromX;

	private final float fromY;

	private final float fromZ;

	ViewShowAnimation(ArSyntheticView view) {
		this.view = view;
		this.show = view.animationState == 1;
		this.fromX = view.translateX;
		this.fromY = view.translateY;
		this.fromZ = view.translateZ;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float toX = show ? view.depthX : 0f;
		float toY = show ? view.depthY : 0f;
		float toZ = show ? view.maxDepthZ : 0f;
		view.translateX = fromX + (toX - fromX) * interpolatedTime;
		view.translateY = fromY + (toY - fromY) * interpolatedTime;
		view.translateZ = fromZ + (toZ - fromZ) * interpolatedTime;
		view.invalidate();
	}
}
