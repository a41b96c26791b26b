package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.c.a.a.a.b.f_2;
import com.pribelor.magics.R;

/**
 * The emoticon's picture for sharing has loaded: it goes through the presenter to
 * EmojiDetailActivity.onBitmapLoaded, which shares it in the mode chosen.
 */
class DetailLoadCallback extends f_2.a {
	final EmojiDetailActivity activity;

	DetailLoadCallback(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		Bitmap bitmap = data instanceof Bitmap ? (Bitmap) data : BitmapFactory.decodeFile(String.valueOf(data));
		if (bitmap != null && activity.presenter != null) {
			activity.presenter.loadShareImage(activity.getImageUrl(), bitmap);
		}
	}

	@Override
	public void onFailure(Throwable error, String message) {
		activity.showShort(activity.getString(R.string.load_image_error_text));
	}
}
