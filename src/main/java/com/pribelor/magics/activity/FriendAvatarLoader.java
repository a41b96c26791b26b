/*
 * Image request for friend avatars. It decodes the cached file at the request's width and returns
 * a circular copy of the bitmap.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.ImageRequest;

class FriendAvatarLoader extends ImageRequest {

	final MyFriendsFragment host;
	
	FriendAvatarLoader(MyFriendsFragment host, String url, String id, View img, String dir, int size) {
		super(url, id, img, dir, size);
		this.host = host;
	}

	@Override
	public Bitmap decode(String filePath, BitmapUtils bitmapUtils) {
		// The uncropped decoded bitmap is also kept in the inherited bitmap field before rounding.
		bitmap = bitmapUtils.decodeFileFixed(filePath, width);
		return bitmapUtils.makeCircular(bitmap);
	}
}
