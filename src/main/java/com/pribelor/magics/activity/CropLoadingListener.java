package com.pribelor.magics.activity;

import com.dratatec.basic.AsyncCallback;

/**
 * Task 1 of CustomCropImageActivity (its save button): saves the cut picture and goes on to the
 * face adjusting screen, off the main thread.
 */
class CropLoadingListener implements AsyncCallback {
	final CustomCropImageActivity activity;

	CropLoadingListener(CustomCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		if (what == 1) {
			activity.saveBitmap();
		}
		return null;
	}
}
