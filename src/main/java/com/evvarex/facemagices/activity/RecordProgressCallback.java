/*
 * Ends the recording when the progress view runs out, moving state 1 to 2. If the button was
 * already let go, the state is not 1 and nothing happens.
 */
package com.evvarex.facemagices.activity;

import com.evvarex.facemagices.widget.RecordProgressView;

/** The longest recording time has passed: the recording ends. */
final class RecordProgressCallback implements RecordProgressView.OnProgressListener {
	private final FaceMagicCameraActivity activity;

	RecordProgressCallback(FaceMagicCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressEnd() {
		if (activity.recordState == 1) {
			activity.recordState = 2;
			FaceMagicCameraActivity.finishRecording(activity);
		}
	}
}
