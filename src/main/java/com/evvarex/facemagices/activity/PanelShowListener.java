package com.evvarex.facemagices.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** When the panel has slid in, its fragment shows the groups loaded by then. */
final class PanelShowListener extends AnimatorListenerAdapter {
	private final FaceMagicCameraActivity activity;

	PanelShowListener(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (activity.magicsFragment != null) {
			activity.magicsFragment.setData(activity.magicItems);
		}
	}
}
