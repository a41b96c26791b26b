package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.AnimationDelay;

/**
 * Hides the done button once its fade-out has run.
 */
class HideAnimationListener extends AnimationDelay {
	final VideoReleaseActivity activity;

	HideAnimationListener(VideoReleaseActivity activity, long duration) {
		super(duration);
		this.activity = activity;
	}

	@Override
	public void onDelayEnd() {
		activity.doneButton.setVisibility(View.GONE);
	}
}
