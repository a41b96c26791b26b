/*
 * Shows the downloaded profile background in MeCenterActivity's zoom view and keeps the bitmap in
 * loadedBitmap. A failed load, or one that gives a null bitmap, starts async task 3 instead. Start
 * and cancel events do nothing.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the downloaded profile background; a failed download falls back to the default image
 * (task 3).
 */
class ProfileBackgroundLoadListener implements ImageLoadingListener {
	final MeCenterActivity activity;

	ProfileBackgroundLoadListener(MeCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		activity.startAsyncTask(3);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// loadedBitmap is set before display, so the activity holds the same bitmap the view
			// shows.
			activity.loadedBitmap = loadedImage;
			activity.zoomImageView.setImageBitmap(loadedImage);
		} else {
			activity.startAsyncTask(3);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
