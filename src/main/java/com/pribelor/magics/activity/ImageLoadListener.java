/*
 * Records the loaded thumbnail's pixel size on VideoReleaseActivity. Only a completed load with a
 * bitmap changes videoWidth and videoHeight, so a failed or cancelled load leaves the earlier
 * values.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The video's thumbnail gives the size sent with the video messages.
 */
class ImageLoadListener implements ImageLoadingListener {
	final VideoReleaseActivity activity;

	ImageLoadListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// For example, a 480x640 thumbnail sets a width of 480 and a height of 640.
			activity.videoWidth = loadedImage.getWidth();
			activity.videoHeight = loadedImage.getHeight();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
