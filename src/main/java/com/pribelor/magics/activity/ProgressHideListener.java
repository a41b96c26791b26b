/*
 * Sets the view given at construction to GONE when onDelayEnd runs, after the delay passed to the
 * constructor.
 */
package com.pribelor.magics.activity;

import android.view.View;

import com.dratatec.basic.anim.AnimationDelay;

/**
 * Hides the progress view once its fade-out has run.
 */
class ProgressHideListener extends AnimationDelay {
	final VideoReleaseActivity activity;
	final View view;

	ProgressHideListener(VideoReleaseActivity activity, long duration, View view) {
		super(duration);
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onDelayEnd() {
		view.setVisibility(View.GONE);
	}
}
