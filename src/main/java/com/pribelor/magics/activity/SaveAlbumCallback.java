package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.c.a.a.a.b.f_2;
import com.pribelor.magics.R;
import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.db.DaoSharedPreferences;
import com.pribelor.magics.utils.BitmapUtils;

/**
 * The emoticon's picture has loaded for saving: it is saved as PNG into the album folder, with the
 * logo when the setting asks for it, and made known to the gallery.
 */
class SaveAlbumCallback extends f_2.a {
	final EmojiDetailActivity activity;

	SaveAlbumCallback(EmojiDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Object data) {
		Bitmap bitmap = data instanceof Bitmap ? (Bitmap) data : BitmapFactory.decodeFile(String.valueOf(data));
		if (bitmap == null) {
			onFailure(null, null);
			return;
		}
		if (DaoSharedPreferences.getInstance().isSettingsAddEmojiLogo()) {
			bitmap = BitmapUtils.drawLogo(activity, bitmap);
		}
		String path = BitmapUtils.saveBitmap(activity, bitmap, 0, FileCommon.getInstance().getSavePath(),
				FileCommon.getInstance().createPngFileName(), true);
		activity.showShort(activity.getString(TextUtils.isEmpty(path) ? R.string.save_error : R.string.save_success));
	}

	@Override
	public void onFailure(Throwable error, String message) {
		activity.showShort(activity.getString(R.string.save_error));
	}
}
