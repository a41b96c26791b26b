/*
 * Hides the standard dialog when its animation ends; start and repeat events are ignored.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;

class StandardDialogAnimationListener implements Animation.AnimationListener {

	final StandardDialog view;
	
	StandardDialogAnimationListener (StandardDialog view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.hide();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
