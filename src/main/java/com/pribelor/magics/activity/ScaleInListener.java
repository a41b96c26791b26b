package com.pribelor.magics.activity;

import android.view.animation.Animation;

/**
 * EmojiDetailActivity's scale-in: at its end the content drops the animation and shows at its
 * normal size.
 */
class ScaleInListener implements Animation.AnimationListener {
	final EmojiDetailActivity activity;

	ScaleInListener(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.contentView.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
