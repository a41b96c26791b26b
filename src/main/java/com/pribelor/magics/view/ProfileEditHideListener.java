/*
 * When a hide animation ends, disables the profile editor's fading view and makes it invisible, so
 * it keeps its layout space but gets no touches.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.Animation;

import com.dratatec.basic.anim.AnimationEndListener;

class ProfileEditHideListener extends AnimationEndListener {

	final ProfileEditView view;
	
	ProfileEditHideListener (ProfileEditView view) {
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.fadingView.setEnabled(false);
		view.fadingView.setVisibility(View.INVISIBLE); 
	}

}
