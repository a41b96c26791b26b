package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.c.a.a.a.b.b_2;
import com.c.a.a.a.b.c_2;

/**
 * Shows the downloaded profile background; a failed download falls back to the default image
 * (task 3).
 */
class ProfileBackgroundLoadListener implements c_2.b {
	final MeCenterActivity activity;

	ProfileBackgroundLoadListener(MeCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
		activity.startAsyncTask(3);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			activity.loadedBitmap = loadedImage;
			activity.zoomImageView.setImageBitmap(loadedImage);
		} else {
			activity.startAsyncTask(3);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
	}
}
