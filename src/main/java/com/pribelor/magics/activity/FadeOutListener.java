package com.pribelor.magics.activity;

import android.view.animation.Animation;

/**
 * EmojiDetailActivity's fade-out: clicks are ignored while it runs, and at its end the screen
 * closes without a transition.
 */
class FadeOutListener implements Animation.AnimationListener {
	final EmojiDetailActivity activity;

	FadeOutListener(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.busy = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
