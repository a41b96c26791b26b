package com.pribelor.magics.presenter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pribelor.magics.callback.BitmapCallback;

/**
 * Hands the picture that is to be shared or saved to the emoji screen's bitmap callback.
 */
public class EmojiPresenter {
	private final Activity activity;
	private BitmapCallback callback;

	public EmojiPresenter(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(BitmapCallback callback) {
		this.callback = callback;
	}

	public void setBitmapCallback(BitmapCallback callback) {
		this.callback = callback;
	}

	/**
	 * The picture loaded from the link goes to the callback.
	 */
	public void loadShareImage(String uri, Bitmap bitmap) {
		if (callback != null) {
			callback.onBitmapLoaded(bitmap);
		}
	}

	public void release() {
		callback = null;
	}
}
