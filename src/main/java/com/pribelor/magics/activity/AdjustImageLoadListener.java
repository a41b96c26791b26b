package com.pribelor.magics.activity;

import android.graphics.Bitmap;

import com.c.a.a.a.b.f_2;
import com.pribelor.magics.R;

/**
 * The picture to adjust has loaded: it becomes AdjustActivity's source picture and the handler
 * places it (message 1). A picture that cannot be loaded shows the load error.
 */
class AdjustImageLoadListener extends f_2.a {
	final AdjustActivity activity;

	AdjustImageLoadListener(AdjustActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		if (data instanceof Bitmap) {
			AdjustActivity.sourceBitmap = (Bitmap) data;
			activity.isFirstLoad = true;
			activity.handler.sendEmptyMessage(1);
		} else {
			onFailure(null, null);
		}
	}

	@Override
	public void onFailure(Throwable error, String message) {
		activity.showShort(activity.getString(R.string.load_image_error_text));
	}
}
