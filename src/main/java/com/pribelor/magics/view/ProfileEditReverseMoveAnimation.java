/*
 * Plays the profile editor's move in reverse over 220 ms. Both views start shifted by the negated
 * delta and return to zero translation.
 */
package com.pribelor.magics.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.view.ViewHelper;

class ProfileEditReverseMoveAnimation extends Animation {

	final ProfileEditView view;
	
	int deltaX;
	int deltaY;
	
	public ProfileEditReverseMoveAnimation(ProfileEditView view, float fromX, float toX, float fromY, float toY) {
		this.view = view;
		deltaX = -(int) (toX - fromX); 
		deltaY = -(int) (toY - fromY);
		setDuration(220);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// With fromY 0 and toY 100, deltaY is -100, so the translation goes from -100 at time 0 to
		// 0 at time 1.
		float translationX = deltaX * (1f - interpolatedTime);
		ViewHelper.setTranslationY(view.slidingView, translationX);
		
		float translationY = deltaY * (1f - interpolatedTime);
		ViewHelper.setTranslationY(view.anchorView, translationY);
	}

}
