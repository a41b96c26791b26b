/*
 * When a hide animation ends, makes the panel's message button invisible, which keeps its layout
 * space, unlike GONE. The start and repeat callbacks do nothing.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.Animation;

class ViewHideListener implements Animation.AnimationListener {
	final ChatPopup panel;

	ViewHideListener(ChatPopup panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.messageButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
