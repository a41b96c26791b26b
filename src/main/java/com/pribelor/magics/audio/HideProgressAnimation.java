package com.pribelor.magics.audio;

import android.view.View;

import com.dratatec.basic.anim.DelayedAnimation;

class HideProgressAnimation extends DelayedAnimation {
	final ProgressMask mask;

	HideProgressAnimation(ProgressMask progressMask, long delay) {
		super(delay);
		mask = progressMask;
	}

	@Override
	public void onEnd() {
		// Hides the progress view once its fade-out finishes, after it has become invisible,
		// unless it was shown again meanwhile.
		if (!mask.shown)
			mask.progressView.setVisibility(View.GONE);
	}
}
