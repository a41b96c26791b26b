package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.c.a.a.a.b.b_2;
import com.c.a.a.a.b.c_2;

/**
 * The video's thumbnail gives the size sent with the video messages.
 */
class ImageLoadListener implements c_2.a {
	final VideoReleaseActivity activity;

	ImageLoadListener(VideoReleaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			activity.videoWidth = loadedImage.getWidth();
			activity.videoHeight = loadedImage.getHeight();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
