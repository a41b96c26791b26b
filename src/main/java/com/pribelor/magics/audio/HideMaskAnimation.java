package com.pribelor.magics.audio;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideMaskAnimation extends DelayedAnimation {
	final ProgressMask mask;

	HideMaskAnimation(ProgressMask progressMask, long delay) {
		super(delay);
		mask = progressMask;
	}

	@Override
	public void onEnd() {
		// Hides the mask once its fade-out finishes, so it stops taking touches, unless it was
		// shown again meanwhile.
		if (!mask.shown)
			mask.maskView.setVisibility(View.GONE);
	}
}
