package com.evvarex.facemagices.activity;

import android.view.MotionEvent;
import android.view.View;

/** A tap on the preview closes the sticker panel when it is open. */
final class CameraTouchListener implements View.OnTouchListener {
	private final FaceMagicCameraActivity activity;

	CameraTouchListener(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && activity.panelState == 2) {
			activity.toggleMagicsPanel();
		}
		return true;
	}
}
