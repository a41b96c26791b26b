package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.AnimationDelay;

/**
 * Hides HomeActivity's camera button once its fade-out has run.
 */
class CameraHideAnimation extends AnimationDelay {
	final HomeActivity homeActivity;

	CameraHideAnimation(HomeActivity homeActivity, long duration) {
		super(duration);
		this.homeActivity = homeActivity;
	}

	@Override
	public void onDelayEnd() {
		homeActivity.cameraButton.setVisibility(View.GONE);
	}
}
