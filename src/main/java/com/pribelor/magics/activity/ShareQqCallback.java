/*
 * Receives the loaded GIF emoticon and shares its picture to Qzone. If loading fails, it shows a
 * load-error toast instead.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.c.a.a.a.b.f_2;
import com.pribelor.magics.R;
import com.pribelor.magics.utils.ShareUtil;

/**
 * A GIF emoticon has loaded for QQ: its picture is shared to Qzone.
 */
class ShareQqCallback extends f_2.a {
	final EmojiDetailActivity activity;

	ShareQqCallback(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		// Any result that is not a Bitmap is taken as a file path. decodeFile gives null for an
		// unreadable file, and then nothing is shared.
		Bitmap bitmap = data instanceof Bitmap ? (Bitmap) data : BitmapFactory.decodeFile(String.valueOf(data));
		if (bitmap != null) {
			ShareUtil.shareImageToQzone(activity, bitmap);
		}
	}

	@Override
	public void onFailure(Throwable error, String message) {
		activity.showShort(activity.getString(R.string.load_image_error_text));
	}
}
