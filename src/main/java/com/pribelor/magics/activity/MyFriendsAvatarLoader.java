package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

/**
 * Loads a friend avatar for the friends list, decoding the file to a fixed width and cropping it
 * to a circle.
 */
class MyFriendsAvatarLoader extends ImageRequest {

	final MyFriendsActivity activity;

	MyFriendsAvatarLoader(MyFriendsActivity activity, String filePath,
			String fileName, View view, String identify, int size) {
		super(filePath, fileName, view, identify, size);
		this.activity = activity;
	}

	@Override
	public Bitmap loadBitmap(String file, BitmapUtils utils) {
		// bitmap and width come from the base request; the field keeps the uncropped bitmap.
		bitmap = utils.decodeFileFixed(file, width);
		return utils.makeCircular(bitmap);
	}
}
