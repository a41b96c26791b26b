package com.pribelor.magics.activity;

import com.dratatec.basic.AsyncCallback;

/**
 * Task 1 of AdjustActivity (its OK button for handler type 1): saves the face with its feature
 * points to the server, off the main thread.
 */
class AdjustAsyncCallback implements AsyncCallback {
	final AdjustActivity activity;

	AdjustAsyncCallback(AdjustActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		if (what == 1) {
			activity.saveFaceElement();
		}
		return null;
	}
}
