package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.utils.BitmapUtils;
import com.dratatec.basic.AsyncCallback;

/**
 * The background work of EmojiEditActivity's tasks: 2 draws the sticker area into a still preview,
 * saves it as PNG and answers { preview, path } (or null when it cannot be saved); 3 saves the
 * emoticon to the server with the publish state given as arg (saveEmoji).
 */
class EmojiEditAsyncCallback implements AsyncCallback {
	final EmojiEditActivity activity;

	EmojiEditAsyncCallback(EmojiEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object async(int what, Object arg) {
		switch (what) {
			case 2:
				if (activity.stickerContainer == null || activity.stickerContainer.getWidth() <= 0
						|| activity.stickerContainer.getHeight() <= 0) {
					return null;
				}
				Bitmap preview = Bitmap.createBitmap(activity.stickerContainer.getWidth(),
						activity.stickerContainer.getHeight(), Bitmap.Config.ARGB_8888);
				activity.stickerContainer.draw(new Canvas(preview));
				String path = FileCommon.getInstance().getPngPathAndName();
				if (!BitmapUtils.save(preview, path)) {
					preview.recycle();
					return null;
				}
				return new Object[] { preview, path };
			case 3:
				activity.saveEmoji(arg instanceof Integer ? (Integer) arg : 0);
				return null;
			default:
				return null;
		}
	}
}
