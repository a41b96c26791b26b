package com.pribelor.magics.activity;

import android.graphics.Bitmap;

import com.c.a.a.a.b.f_2;
import com.pribelor.magics.R;

/**
 * The picture to cut has loaded: it goes to CustomCropImageActivity as its picture. A picture that
 * cannot be loaded shows the load error.
 */
class ClipLoadCallback extends f_2.a {
	final CustomCropImageActivity activity;

	ClipLoadCallback(CustomCropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		if (data instanceof Bitmap) {
			activity.onBitmapLoaded((Bitmap) data);
		} else {
			onFailure(null, null);
		}
	}

	@Override
	public void onFailure(Throwable error, String message) {
		activity.showShort(activity.getString(R.string.load_image_error_text));
	}
}
