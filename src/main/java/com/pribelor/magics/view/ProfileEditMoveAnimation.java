/*
 * Moves the profile editor's sliding and anchor views over a fixed 220 ms. Each view's translation
 * goes from zero to its delta in proportion to the interpolated time.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.view.ViewHelper;

class ProfileEditMoveAnimation extends Animation {

	final ProfileEditView view;
	
	int deltaX;
	int deltaY;
	
	public ProfileEditMoveAnimation(ProfileEditView view, float fromX, float toX, float fromY, float toY) {
		this.view = view;
		// The deltas are truncated to whole pixels, so moving from 0 to 99.8 gives 99.
		deltaX = (int) (toX - fromX); 
		deltaY = (int) (toY - fromY);
		setDuration(220);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float translationX = deltaX * interpolatedTime;
		ViewHelper.setTranslationY(view.slidingView, translationX);
		
		float translationY = deltaY * interpolatedTime;
		ViewHelper.setTranslationY(view.anchorView, translationY);
	}
}
