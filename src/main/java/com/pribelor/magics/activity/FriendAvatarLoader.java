package com.pribelor.magics.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.GifRequest;

class FriendAvatarLoader extends GifRequest {

	final MyFriendsFragment host;
	
	FriendAvatarLoader(MyFriendsFragment host, String url, String id, View img, String dir, int size) {
		super(url, id, img, dir, size);
		this.host = host;
	}

	/**
	 * Decodes at the fixed size and keeps that bitmap in the inherited field. Returns the circular
	 * result.
	 */
	@Override
	public Bitmap decode(String filePath, BitmapUtils bitmapUtils) {
		bitmap = bitmapUtils.decodeFileFixed(filePath, size);
		return bitmapUtils.makeCircular(bitmap);
	}
}
