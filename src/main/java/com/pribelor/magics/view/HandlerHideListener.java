/*
 * When a hide animation ends, makes the panel's camera button invisible and sends message 3 to the
 * panel's handler 50 ms later; PanelHandler turns that message into dismissNow.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.Animation;

class HandlerHideListener implements Animation.AnimationListener {
	final ChatPopup panel;

	HandlerHideListener(ChatPopup panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.cameraButton.setVisibility(View.INVISIBLE);
		panel.handler.sendEmptyMessageDelayed(3, 50);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
