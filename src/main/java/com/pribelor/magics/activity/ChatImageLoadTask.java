package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class ChatImageLoadTask extends ImageRequest {

	final ChatListActivity activity;

	ChatImageLoadTask(ChatListActivity activity, String defaultKey,
			String urlKey, View target, String localPath, int type) {
		super(defaultKey, urlKey, target, localPath, type);
		this.activity = activity;
	}

	@Override
	public Bitmap decodeBitmap(String localPath, BitmapUtils bitmapUtils) {
		// Decodes to the target width, then crops from the top-left to the target height. A
		// shorter decoded bitmap is kept as is, and the source is recycled after the copy.
		Bitmap bmp = bitmapUtils.decodeFileFixed(localPath, this.width);
		// crop to the requested height
		if (bmp.getHeight() > this.height) {
			this.bitmap = Bitmap.createBitmap(bmp, 0, 0, this.width,
					this.height);

			bmp.recycle();
		} else {
			this.bitmap = bmp;
		}

		return this.bitmap;
	}

	@Override
	public void onLoaded() {
		// The progress view is hidden only while the activity is active.
		if (this.activity.THIS_ACTIVITY_STATE)
			this.activity.progressView.setVisibility(View.GONE);
	}
}
