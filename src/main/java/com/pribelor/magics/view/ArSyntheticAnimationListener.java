/*
 * Runs when an AR show or hide animation ends. It reports open or close to the owning view's
 * callback, copies the horizontal scale of the view's matrix into the photo zoom and the AR
 * image's maximum scale, and then clears the animation. It reads these fields directly from the
 * view.
 */
package com.pribelor.magics.view;

import android.graphics.Matrix;
import android.view.animation.Animation;

class ArSyntheticAnimationListener implements Animation.AnimationListener {

	final ArSyntheticView view;
	
	ArSyntheticAnimationListener(ArSyntheticView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view.callback != null) {
			// animationState 0 (hideAr) reports a close; every other value (showAr) reports an open.
			if (view.animationState == 0) {
				view.callback.onClose();
			} else {
				view.callback.onOpen();
			}
		}
		if (view.userPhotoView != null) {
			// MSCALE_X indexes the horizontal scale inside the nine matrix values. It sets both
			// the current photo zoom and the upper limit for the AR image.
			float[] matrixValues = new float[9];
			view.matrix.getValues(matrixValues);
			view.userPhotoView.setZoomScale(matrixValues[Matrix.MSCALE_X]);
			view.arImageView.setMaxScale(matrixValues[Matrix.MSCALE_X]);
		}
		view.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

}
