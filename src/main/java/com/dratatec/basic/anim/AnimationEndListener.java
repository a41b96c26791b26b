package com.dratatec.basic.anim;

import android.view.animation.Animation;

/**
 * Animation listener of which only the end matters.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
